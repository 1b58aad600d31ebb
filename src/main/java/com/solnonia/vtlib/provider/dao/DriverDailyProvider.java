/*
 * Maps driver daily log rows to IDriverDaily objects and back. Related co-drivers, trailers and
 * vehicles are stored as comma-joined id lists. fromCursor resolves each id through UserProvider
 * or AssetProvider and drops any id that no longer resolves. Afterwards restoreRelations fills
 * lists that are still empty from older name-based columns. Custom field values live in a separate
 * daily field table keyed by daily_id: they are queried on read, and replaced or inserted next to
 * the daily's own operation on save. insert turns a constraint failure into an update of the
 * existing row for the same user and log date.
 */
package com.solnonia.vtlib.provider.dao;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.solnonia.hos.model.IAsset;
import com.solnonia.hos.model.IDriverDaily;
import com.solnonia.hos.model.IModel;
import com.solnonia.hos.model.impl.Cargo;
import com.solnonia.hos.model.impl.Cycle;
import com.solnonia.hos.model.impl.HosException;
import com.solnonia.vtlib.exceptions.VtSqlException;
import com.solnonia.vtlib.model.impl.DriverDaily;
import com.solnonia.vtlib.model.impl.User;
import com.solnonia.vtlib.provider.VtContract;
import com.solnonia.vtlib.util.EnumParser;

import java.util.ArrayList;
import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.sequences.SequencesKt;
import kotlin.text.StringsKt;

import org.joda.time.DateTimeZone;
import org.joda.time.LocalDate;
import org.joda.time.LocalTime;
import org.json.JSONArray;
import org.json.JSONException;

/**
 * The write side reads IDriverDaily getters and the read side calls DriverDaily setters. The
 * column name is the only link between the two, so a column added or renamed in toContentValues
 * must be mirrored in fromCursor.
 */
public final class DriverDailyProvider extends BaseDao<IDriverDaily> {
    /**
     * Created once per DAO in the constructor and used to turn stored asset ids and names back
     * into IAsset objects.
     */
    private final AssetProvider assetProvider;
    /**
     * Resolves co-driver ids by findById, and by full name in restoreRelations.
     */
    private final UserProvider userProvider;
    private final String tag;
    private final Context context;

    public DriverDailyProvider(Context context) {
        super(context, VtContract.DriverDailyTable.getDriverDailyUri(), VtContract.DriverDailyTable.getColumns());
        this.context = context;
        this.tag = DriverDailyProvider.class.getSimpleName();
        this.assetProvider = new AssetProvider(this.context);
        this.userProvider = new UserProvider(this.context);
    }

    @Override
    public ContentValues toContentValues(IDriverDaily model) {
        ContentValues values = createContentValues(model);
        putValue(values, "android_os_version", model.getGroupName());
        putValue(values, "android_software_version", model.getMark());
        putValue(values, "can_off_duty_deferral", model.getDate());
        // Cargo must be non-null here because name() is called on it. On read, a NULL or unknown
        // name falls back to PROPERTY.
        values.put("cargo", model.getCargo().name());
        values.put("carrier", model.getDeviceName());
        values.put("carrier_us_dot_num", model.getTrailer());
        // Booleans are stored as 1 or 0 and read back as non-zero equals true.
        values.put("certified", model.isLocked() ? 1 : 0);
        putValue(values, "certify_timestamp", model.getEndTime());
        // Ids are joined with commas, with no prefix or suffix and a limit of -1 so nothing is
        // truncated. For example, co-drivers with ids 4 and 9 become "4,9", and an empty list
        // becomes "".
        values.put("co_driver_history", CollectionsKt.joinToString(model.getCoDrivers(), ",", "", "", -1, "...", coDriver -> String.valueOf(coDriver.getId())));
        values.put("co_drivers", CollectionsKt.joinToString(model.getCoDriverList(), ",", "", "", -1, "...", coDriver -> String.valueOf(coDriver.getId())));
        values.put("cycle_ca", model.getCycleType().name());
        values.put("cycle_usa", model.getOriginCycle().name());
        values.put("driver_name", model.getFirmware());
        String exceptions;
        // An empty exception list is written as NULL rather than as a serialized empty value.
        if (model.getExceptions().isEmpty()) {
            values.putNull("exceptions");
        } else {
            exceptions = HosException.Companion.serialize(model.getExceptions());
            values.put("exceptions", exceptions);
        }

        // TextUtils.isEmpty treats null and "" alike, so both are stored as NULL.
        if (TextUtils.isEmpty(model.getOrigin())) {
            values.putNull("exception_remarks");
        } else {
            values.put("exception_remarks", model.getOrigin());
        }

        // DateTimeZone.toString yields the zone id, which DateTimeZone.forID parses back in
        // fromCursor.
        values.put("time_zone", model.getTimeZone().toString());
        values.put("home_terminal_address", model.getDeviceSerial());
        putValue(values, "ios_os_version", model.getShipment());
        putValue(values, "ios_software_version", model.getLocation());
        // LocalDate.toString gives the ISO form, for example 2020-03-05. findByUserAndDate
        // compares against the same form, so the equality match in its query works.
        values.put("log_date", model.getLocalDate().toString());
        values.put("main_office_address", model.getRemarks());
        values.put("manual_log", model.isExempt() ? 1 : 0);
        values.put("pdf_token", model.getGroup());
        values.put("shipping_docs_manifest_no", model.getLocationName());
        values.put("shipping_docs_shipper_commodity", model.getDailyNotes());
        // The start time is stored as milliseconds since midnight: 06:30 becomes 6.5 × 3,600,000 =
        // 23,400,000, and LocalTime.fromMillisOfDay reverses it.
        values.put("start_time_of_day", model.getStartTime().getMillisOfDay());
        values.put("trailers_attached", CollectionsKt.joinToString(model.getAttachedTrailers(), ",", "", "", -1, "...", trailer -> String.valueOf(trailer.getId())));
        values.put("trailer_history", CollectionsKt.joinToString(model.getAssetsAll(), ",", "", "", -1, "...", trailer -> String.valueOf(trailer.getId())));
        values.put("vehicle_history", CollectionsKt.joinToString(model.getAssets(), ",", "", "", -1, "...", vehicle -> String.valueOf(vehicle.getId())));
        IModel selectedVehicle = model.getAsset();
        // Only the selected vehicle's id is kept, or NULL when there is none.
        putValue(values, "vehicle_selected", selectedVehicle != null ? Long.valueOf(selectedVehicle.getId()) : null);
        values.put("use_gps_odometer", model.isExempted() ? 1 : 0);
        values.put("username", model.getUsername());
        // The user_id column is filled from getDailyId. insert's recovery path looks the row up by
        // that same value.
        values.put("user_id", model.getDailyId());
        putValue(values, "total_driving_hours", model.getRestDuration());
        putValue(values, "total_on_duty_nd_hours", model.getDutyDuration());
        putValue(values, "total_off_duty_hours", model.getBreakDuration());
        putValue(values, "total_sleeper_hours", model.getOnDutyDuration());
        putValue(values, "total_waiting_well_site", model.getCycleDuration());
        return values;
    }

    @Override
    public IDriverDaily fromCursor(Cursor cursor) {
        DriverDaily daily = new DriverDaily();
        // Base fields are filled first because the field-value query near the end uses
        // daily.getId().
        super.fromCursor(cursor, daily);
        daily.setAndroidOsVersion(this.getStringOrNull(cursor, "android_os_version"));
        daily.setAndroidSoftwareVersion(this.getStringOrNull(cursor, "android_software_version"));
        daily.setCanOffDutyDeferral(this.getNullableDateTime(cursor, "can_off_duty_deferral"));
        int cargoIndex = cursor.getColumnIndex("cargo");
        Cargo cargo;
        if (!cursor.isNull(cargoIndex)) {
            cargo = EnumParser.valueOfOrDefault(Cargo.class, cursor.getString(cargoIndex), null);
        } else {
            cargo = null;
        }

        daily.setCargo(cargo == null ? Cargo.PROPERTY : cargo);
        String carrier = cursor.getString(cursor.getColumnIndex("carrier"));
        daily.setCarrier(carrier);
        String carrierDotNum = cursor.getString(cursor.getColumnIndex("carrier_us_dot_num"));
        daily.setCarrierUsDotNum(carrierDotNum);
        daily.setEdited(super.getBoolean(cursor, "certified", false));
        daily.setCertifyTimestamp(this.getNullableDateTime(cursor, "certify_timestamp"));
        List<User> coDrivers = new ArrayList<>();
        // Each stored id costs one findById call. Ids whose user no longer exists are skipped
        // silently, so the list can come back shorter than the stored one.
        for (Number coDriverId : (Iterable<? extends Number>) this.getLongList(cursor, "co_drivers")) {
            long userId = coDriverId.longValue();
            User user = this.userProvider.findById(Long.valueOf(userId));
            if (user != null) {
                coDrivers.add(user);
            }
        }

        daily.setCoDriverList(coDrivers);
        List<User> coDriverHistory = new ArrayList<>();
        for (Number coDriverId : (Iterable<? extends Number>) this.getLongList(cursor, "co_driver_history")) {
            long userId = coDriverId.longValue();
            User user = this.userProvider.findById(Long.valueOf(userId));
            if (user != null) {
                coDriverHistory.add(user);
            }
        }

        daily.setCoDriverHistory(coDriverHistory);
        int cycleCaIndex = cursor.getColumnIndex("cycle_ca");
        Cycle cycleCa;
        if (!cursor.isNull(cycleCaIndex)) {
            cycleCa = EnumParser.valueOfOrDefault(Cycle.class, cursor.getString(cycleCaIndex), null);
        } else {
            cycleCa = null;
        }

        // A NULL or unparseable CA cycle falls back to Can70hr7daysSouth.
        daily.setCycleCa(cycleCa == null ? Cycle.Can70hr7daysSouth : cycleCa);
        String cycleUsaName = this.getStringOrNull(cursor, "cycle_usa");
        // The fallback is computed from the raw stored name before parsing. For example, a stored
        // name that does not parse but equals "NorthDakota60hr7days" becomes NorthDakota70hr7days,
        // while any other unparseable name becomes US70hr8days.
        Cycle cycleUsa = EnumParser.valueOfOrDefault(Cycle.class, cycleUsaName, this.findDefaultCycleUsa(cycleUsaName));
        daily.setCycleUsa(cycleUsa);
        String driverName = cursor.getString(cursor.getColumnIndex("driver_name"));
        daily.setDriverName(driverName);
        // A NULL here corresponds to an empty exception list on the write side.
        daily.setExceptions(HosException.Companion.deserialize(this.getStringOrNull(cursor, "exceptions")));
        daily.setExceptionRemarks(this.getStringOrNull(cursor, "exception_remarks"));
        DateTimeZone timeZone = DateTimeZone.forID(cursor.getString(cursor.getColumnIndex("time_zone")));
        daily.setTimeZone(timeZone);
        String homeTerminalAddress = cursor.getString(cursor.getColumnIndex("home_terminal_address"));
        daily.setHomeTerminalAddress(homeTerminalAddress);
        daily.setIosOsVersion(this.getStringOrNull(cursor, "ios_os_version"));
        daily.setIosSoftwareVersion(this.getStringOrNull(cursor, "ios_software_version"));
        // This expects the ISO date string that toContentValues writes.
        LocalDate logDate = LocalDate.parse(cursor.getString(cursor.getColumnIndex("log_date")));
        daily.setLogDate(logDate);
        boolean manualLog;
        if (cursor.getInt(cursor.getColumnIndex("manual_log")) != 0) {
            manualLog = true;
        } else {
            manualLog = false;
        }

        daily.setManualLog(manualLog);
        String mainOfficeAddress = cursor.getString(cursor.getColumnIndex("main_office_address"));
        daily.setMainOfficeAddress(mainOfficeAddress);
        daily.setPdfToken(cursor.getString(cursor.getColumnIndex("pdf_token")));
        String manifestNo = cursor.getString(cursor.getColumnIndex("shipping_docs_manifest_no"));
        daily.setShippingDocsManifestNo(manifestNo);
        String shipperCommodity = cursor.getString(cursor.getColumnIndex("shipping_docs_shipper_commodity"));
        daily.setShippingDocsShipperCommodity(shipperCommodity);
        LocalTime startTime = LocalTime.fromMillisOfDay(cursor.getLong(cursor.getColumnIndex("start_time_of_day")));
        daily.setStartTimeOfDay(startTime);
        // The same id-to-asset resolution as the loops below, written with a sequence. mapNotNull
        // drops trailer ids that findById cannot resolve.
        daily.setAttachedTrailers(SequencesKt.toMutableList(SequencesKt.mapNotNull(
                CollectionsKt.asSequence(this.getLongList(cursor, "trailers_attached")),
                trailerId -> this.assetProvider.findById(trailerId))));
        List<IAsset> trailerHistory = new ArrayList<>();
        for (Number trailerId : (Iterable<? extends Number>) this.getLongList(cursor, "trailer_history")) {
            long assetId = trailerId.longValue();
            IAsset asset = this.assetProvider.findById(Long.valueOf(assetId));
            if (asset != null) {
                trailerHistory.add(asset);
            }
        }

        daily.setTrailerHistory(trailerHistory);
        daily.setSelectedVehicle(this.assetProvider.findById(this.getLongOrNull(cursor, "vehicle_selected")));
        List<IAsset> vehicleHistory = new ArrayList<>();
        for (Number vehicleId : (Iterable<? extends Number>) this.getLongList(cursor, "vehicle_history")) {
            long assetId = vehicleId.longValue();
            IAsset asset = this.assetProvider.findById(Long.valueOf(assetId));
            if (asset != null) {
                vehicleHistory.add(asset);
            }
        }

        daily.setVehicleHistory(vehicleHistory);
        daily.setUseGpsOdometer(super.getBoolean(cursor, "use_gps_odometer", false));
        String username = cursor.getString(cursor.getColumnIndex("username"));
        daily.setUsername(username);
        daily.setUserId(cursor.getLong(cursor.getColumnIndex("user_id")));
        daily.setTotalDrivingHours(super.getDuration(cursor, "total_driving_hours"));
        daily.setTotalOnDutyNotDrivingHours(super.getDuration(cursor, "total_on_duty_nd_hours"));
        daily.setTotalOffDutyHours(super.getDuration(cursor, "total_off_duty_hours"));
        daily.setTotalSleeperHours(super.getDuration(cursor, "total_sleeper_hours"));
        daily.setTotalWaitingWellSite(super.getDuration(cursor, "total_waiting_well_site"));
        // Custom fields come from the separate daily field table, matched on daily_id and queried
        // through the non-notifying resolver.
        daily.setFieldValues(FieldValueHelper.INSTANCE.queryFieldMap(this.getDoNotNotify(), VtContract.DriverDailyTable.getDailyFieldUri(), "daily_id", daily.getId()));
        // This runs last because restoreRelations only fills lists that are still empty after the
        // id-based columns have been read.
        this.restoreRelations(cursor, daily);
        return daily;
    }

    @Override
    public Uri insert(IDriverDaily driverDaily) {
        // If the insert fails with a VtSqlException caused by SQLiteConstraintException, the
        // existing row for the same user and log date is looked up. The model takes over that
        // row's id and is saved with update, and null is returned instead of a uri. Any other
        // cause is rethrown unchanged.
        try {
            return super.insert(driverDaily);
        } catch (VtSqlException e) {
            Throwable cause = e.getCause();
            if (cause instanceof SQLiteConstraintException) {
                Log.e(this.tag, "Race condition reached between sync adapter and daily cache.", e);
                // getDailyId is passed as the user id because that is the value toContentValues
                // writes into user_id.
                IModel existing = this.findByUserAndDate(driverDaily.getDailyId(), driverDaily.getLocalDate());
                driverDaily.setId(existing.getId());
                this.update(driverDaily);
                return null;
            } else {
                throw e;
            }
        }
    }

    public final IDriverDaily findByUserAndDate(long userId, LocalDate day) {
        ContentResolver resolver = this.getDoNotNotify();
        Uri uri = VtContract.DriverDailyTable.getDriverDailyUri();
        String[] selectionArgs = new String[]{String.valueOf(userId), day.toString()};
        // The projection is null, so all columns are returned. The limit is appended to the sort
        // clause, so at most one row comes back for the user and date pair.
        Cursor cursor = resolver.query(uri, (String[]) null, "user_id=? and log_date=?", selectionArgs, "log_date ASC limit 1");
        return this.readSingle(cursor);
    }

    @Override
    public void addUpdateOperation(List<ContentProviderOperation> operations, IDriverDaily model, boolean hasDependency, boolean first) {
        super.addUpdateOperation(operations, model, hasDependency, first);
        // Field values are replaced after the base update operation has been added, using the
        // daily model for the daily_id key.
        FieldValueHelper.INSTANCE.replaceFields(operations, this.getDoNotNotify(), VtContract.DriverDailyTable.getDailyFieldUri(), "daily_id", model);
    }

    @Override
    public void addInsertOperation(List<ContentProviderOperation> operations, IDriverDaily model) {
        super.addInsertOperation(operations, model);
        // This is the index of the daily insert operation just added by the base call. The field
        // insert operations receive it alongside the model.
        int lastIndex = operations.size() - 1;
        FieldValueHelper.INSTANCE.insertFields(operations, this.getDoNotNotify(), VtContract.DriverDailyTable.getDailyFieldUri(), "daily_id", model, lastIndex);
    }

    // Fills co-drivers, trailers and vehicles from the legacy name-based columns when the id-based lists are empty.
    private final void restoreRelations(Cursor cursor, IDriverDaily daily) {
        // getColumnIndex returns -1 when a column is not in the cursor. Each block below checks
        // for that and is skipped for cursors without the older columns.
        int attachedTrailersIndex = cursor.getColumnIndex("attached_trailers");
        int coDriverNameIndex = cursor.getColumnIndex("co_driver_name");
        int trailerIndex = cursor.getColumnIndex("trailer");
        int truckIndex = cursor.getColumnIndex("truck");
        String columnValue;
        // This only runs when both co-driver lists are still empty and the old name column holds a
        // value.
        if (coDriverNameIndex != -1 && daily.getCoDriverList().isEmpty() && daily.getCoDrivers().isEmpty() && !cursor.isNull(coDriverNameIndex)) {
            columnValue = cursor.getString(coDriverNameIndex);
            // Names are separated by "; ", so "X; Y" yields two names. Every user's full name is
            // then compared for exact equality, which means one findAll pass covers all names.
            List<String> coDriverNames = StringsKt.split(columnValue, new String[]{"; "}, false, 0);
            List<User> coDrivers = new ArrayList<>();

            for (User user : this.userProvider.findAll()) {
                if (coDriverNames.contains(user.getFullName())) {
                    coDrivers.add(user);
                }
            }

            // The same matched list becomes both the current co-drivers and the co-driver history.
            daily.setCoDriverList(coDrivers);
            daily.setCoDriverHistory(coDrivers);
        }

        int length;
        // The old column holds a JSON array of trailer names. Blank text is skipped before
        // parsing, and a parse error is logged, leaving the list as it was.
        if (attachedTrailersIndex != -1 && daily.getAttachedTrailers().isEmpty() && !cursor.isNull(attachedTrailersIndex)) {
            columnValue = cursor.getString(attachedTrailersIndex);
            if (!StringsKt.isBlank(columnValue)) {
                try {
                    JSONArray trailerNames = new JSONArray(cursor.getString(attachedTrailersIndex));
                    List<IAsset> trailers = new ArrayList<>();
                    length = trailerNames.length();

                    for (int i = 0; i < length; ++i) {
                        String trailerName = trailerNames.optString(i);
                        AssetProvider assets = this.assetProvider;
                        // Names that findByName cannot resolve are dropped, so only found trailers
                        // are kept.
                        IAsset trailer = assets.findByName(trailerName);
                        if (trailer != null) {
                            trailers.add(trailer);
                        }
                    }

                    daily.setAttachedTrailers(trailers);
                } catch (JSONException e) {
                    Log.e(this.tag, "Error parsing attached trailers json", e);
                }
            }
        }

        // The old trailer column refills only the trailer history, and only when that history is
        // empty.
        if (trailerIndex != -1 && daily.getAssetsAll().isEmpty() && !cursor.isNull(trailerIndex)) {
            columnValue = cursor.getString(trailerIndex);
            if (!StringsKt.isBlank(columnValue)) {
                try {
                    JSONArray trailerNames = new JSONArray(cursor.getString(trailerIndex));
                    List<IAsset> trailers = new ArrayList<>();
                    length = trailerNames.length();

                    for (int i = 0; i < length; ++i) {
                        String trailerName = trailerNames.optString(i);
                        AssetProvider assets = this.assetProvider;
                        IAsset trailer = assets.findByName(trailerName);
                        if (trailer != null) {
                            trailers.add(trailer);
                        }
                    }

                    daily.setTrailerHistory(trailers);
                } catch (JSONException e) {
                    Log.e(this.tag, "Error parsing trailer json", e);
                }
            }
        }

        // The old truck column refills the vehicle history, and the first resolved name also
        // becomes the selected vehicle. For example, ["T1","T2"] with both found selects T1.
        if (truckIndex != -1 && daily.getAssets().isEmpty() && !cursor.isNull(truckIndex)) {
            columnValue = cursor.getString(truckIndex);
            if (!StringsKt.isBlank(columnValue)) {
                try {
                    JSONArray vehicleNames = new JSONArray(cursor.getString(truckIndex));
                    List<IAsset> vehicles = new ArrayList<>();
                    length = vehicleNames.length();

                    for (int i = 0; i < length; ++i) {
                        String vehicleName = vehicleNames.optString(i);
                        AssetProvider assets = this.assetProvider;
                        IAsset vehicle = assets.findByName(vehicleName);
                        if (vehicle != null) {
                            vehicles.add(vehicle);
                        }
                    }

                    daily.setVehicleHistory(vehicles);
                    // When no name resolves, the selected vehicle already read from
                    // vehicle_selected is left unchanged.
                    if (!vehicles.isEmpty()) {
                        daily.setSelectedVehicle(vehicles.get(0));
                    }
                } catch (JSONException e) {
                    Log.e(this.tag, "Error parsing truck json", e);
                }
            }
        }

    }

    // North Dakota cycles fall back to NorthDakota70hr7days, anything else to US70hr8days.
    static AssetProvider getAssetProvider(DriverDailyProvider provider) {
        // Static access to the instance's AssetProvider for code in this package.
        return provider.assetProvider;
    }

    private final Cycle findDefaultCycleUsa(String s) {
        // Calling equals on the string literals also handles a null argument, so a null name
        // yields US70hr8days.
        return !"NorthDakota60hr7days".equals(s) && !"NorthDakota70hr8days".equals(s) ? Cycle.US70hr8days : Cycle.NorthDakota70hr7days;
    }

}

/*
 * Reads and writes driver history records through the content provider at the driver history table
 * URI. Each query builds its WHERE clause from an array of conditions joined with " and ", plus a
 * matching array of positional arguments. Every query skips rows whose rest_state is DELETING and
 * rows with a deleted_at time. Result cursors go to the base class's readListAndClose or
 * readSingle, which turn rows into models; fromCursor is the per-row mapping and toContentValues
 * is its reverse for writes.
 */
package com.solnonia.vtlib.provider.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.solnonia.hos.model.IDriverHistory;
import com.solnonia.hos.model.impl.EventType;
import com.solnonia.hos.model.impl.GpsSource;
import com.solnonia.hos.model.impl.OdometerSource;
import com.solnonia.hos.model.impl.RecordOrigin;
import com.solnonia.hos.model.impl.RecordStatus;
import com.solnonia.hos.model.impl.RegulationMode;
import com.solnonia.hos.model.impl.RestState;
import com.solnonia.hos.model.impl.State;
import com.solnonia.vtlib.model.impl.DriverHistory;
import com.solnonia.vtlib.provider.VtContract;
import com.solnonia.vtlib.util.EnumParser;

import java.util.List;
import java.util.UUID;

import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;

import org.joda.time.DateTime;
import org.joda.time.Duration;

/**
 * Data access for IDriverHistory rows, built on BaseDao. It supplies the table's queries and the
 * column mapping in both directions.
 */
public final class DriverHistoryDao extends BaseDao<IDriverHistory> {

    /**
     * Returns every row for the user that is not being deleted and has no deleted_at time. There
     * is no filter on record_status or valid_end_time, so inactive and closed versions are
     * included as well.
     */
    @Override
    public List<IDriverHistory> getActiveByUser(long userId) {
        // The arguments follow the order of the ? marks: the rest_state value first, then the user
        // id.
        String[] selArgs = new String[]{RestState.DELETING.name(), String.valueOf(userId)};

        Cursor query = getContentResolver().query(VtContract.DriverHistoryTable.accessor.getUri(),
                null, "rest_state!=? AND user_id==? AND deleted_at is null", selArgs, null);

        return readListAndClose(query);
    }

    /**
     * Gives the base class the table URI and column list; getUri() in the queries below returns
     * this same URI.
     */
    public DriverHistoryDao(Context context) {
        super(context, VtContract.DriverHistoryTable.accessor.getUri(), VtContract.DriverHistoryTable.accessor.getColumns());
    }

    /**
     * @param assetId
     * @param userId
     * @param coDriverServerId user id of co-driver; records rejected by this user are skipped
     * @param startTime        look for records on or after this time
     * @return number of driving and on-duty records for the asset,user,co-driver specified and after the start time specified
     */
    public final int countDrivingRecords(long assetId, long userId, long coDriverServerId,
                                         DateTime startTime) {
        // Positional arguments must stay in step with the ? marks in the selection below: asset,
        // status, rest state, rejection pattern, user. Conditions without a ? do not use an
        // argument.
        String[] selectionArgs = new String[]{String.valueOf(assetId),
                RecordStatus.Active.name(), RestState.DELETING.name(),
                "%," + String.valueOf(coDriverServerId) + ",%",
                String.valueOf(userId)};

        // The rejection test wraps the stored comma list in commas so that whole ids are compared.
        // For co-driver 5, the stored value "5,7" becomes ",5,7,", which matches "%,5,%", so the
        // row is dropped. The value "3,15" becomes ",3,15,", which does not match, so that row is
        // kept.
        String[] selection = new String[]{"asset_id==?", "deleted_at is null",
                "event_type in ('" + EventType.Driving + "','"
                        + EventType.OnDuty + "')",
                "record_status==?", "rest_state!=?",
                "(',' || rejected_by_user_server_ids || ',') NOT LIKE ?",
                "user_id==?", "valid_end_time is null"};

        // The time condition and its argument are added together at the end of both arrays, which
        // keeps the ? marks and the arguments in the same order. With a null start time, records
        // from any time are counted.
        if (startTime != null) {
            selection = ArraysKt.plus(selection, "event_time>=?");
            selectionArgs = ArraysKt.plus(selectionArgs, String.valueOf(startTime.getMillis()));
        }

        // Only count(*) is projected, so the database returns a single number and no rows are read
        // into models.
        Cursor cursor = getContentResolver().query(getUri(), new String[]{"count(*) as count"},
                TextUtils.join(" and ", selection),
                selectionArgs, null);

        int recordCount = 0;

        // An aggregate query returns one row, so the first column is the count. A null cursor
        // leaves the result at 0.
        if (cursor != null) {
            cursor.moveToFirst();
            recordCount = cursor.getInt(0);
            cursor.close();
        }

        return recordCount;
    }

    /**
     * Picks the newest Active, non-deleted row for the user by event_time, whatever its event
     * type. There is no valid_end_time filter, so a closed version can be returned.
     */
    public final IDriverHistory getLatestActive(long userServerId) {
        String[] selection = new String[]{"record_status==?", "rest_state!=?", "user_id==?", "deleted_at is null"};

        String[] selectionArgs = new String[]{RecordStatus.Active.name(), RestState.DELETING.name(), String.valueOf(userServerId)};

        String where = TextUtils.join(" and ", selection);

        // "LIMIT 1" is added to the sort order string, so at most one row comes back for
        // readSingle.
        Cursor query = getContentResolver().query(VtContract.DriverHistoryTable.accessor.getUri(),
                null, where, selectionArgs, "event_time DESC LIMIT 1");

        return readSingle(query);
    }

    /**
     * @param mAssetServerId
     * @return the latest open PowerOff, PowerOffRP, PowerOn or PowerOnRP record
     * for the asset, or null if none exist
     */
    public final IDriverHistory getLatestPowerForAsset(long mAssetServerId) {
        // Builds an IN list of the four power event names, taken from the enum's string form, and
        // puts them into the SQL as quoted literals.
        StringBuilder builder = new StringBuilder("event_type in ('")
                .append(EventType.PowerOff)
                .append("','")
                .append(EventType.PowerOffRP)
                .append("','")
                .append(EventType.PowerOn)
                .append("','")
                .append(EventType.PowerOnRP)
                .append("')");


        // "valid_end_time is null" keeps only the current version of each record; closed versions
        // are left out.
        String[] whereList = new String[]{
                builder.toString(),
                "asset_id==?", "rest_state!=?",
                "valid_end_time is null", "deleted_at is null"};

        String[] selectionArgs = new String[]{String.valueOf(mAssetServerId), RestState.DELETING.name()};

        // The Kotlin joinToString has the same effect as the TextUtils.join calls elsewhere: the
        // conditions are joined with " and ", with no prefix or suffix and no limit.
        Cursor cursor = getContentResolver().query(getUri(),
                null, ArraysKt.joinToString(whereList, " and ", "", "", -1, "...", null), selectionArgs, "event_time DESC LIMIT 1");

        return readSingle(cursor);
    }

    /**
     * Get driver history records in the given time range.
     */
    public final List<IDriverHistory> getForAssetsInRange(final List<Long> assetIds, final long userId, DateTime start, DateTime end, long coDriverId) {
        // The asset ids are written into the SQL text instead of being passed as arguments. For
        // example, [4, 9] becomes "asset_id in (4,9)". The remaining ? marks are filled from
        // whereArgs in the order listed.
        String where = TextUtils.join(" and ", new String[]{
                "asset_id in (" + TextUtils.join(",", assetIds) + ")",
                "user_id==?",
                "rest_state!=?",
                "(',' || rejected_by_user_server_ids || ',') NOT LIKE ?",
                "event_time>=?",
                "event_time<?",
                "deleted_at is null"
        });

        // The time window is half-open: rows with event_time equal to start are included, and rows
        // equal to end are not. A start of midnight and an end of the next midnight therefore
        // cover exactly one day. Both times must be non-null because getMillis is called on them.
        String[] whereArgs = new String[]{
                String.valueOf(userId),
                RestState.DELETING.name(),
                "%," + String.valueOf(coDriverId) + ",%",
                String.valueOf(start.getMillis()),
                String.valueOf(end.getMillis())
        };

        Cursor query = getContentResolver().query(VtContract.DriverHistoryTable.accessor.getUri(),
                null, where, whereArgs, null);

        return readListAndClose(query);
    }

    /**
     * Get driver history records in the given time range.
     */
    public final List<IDriverHistory> getForAssetInRange(long vehicleAssetId, DateTime start, DateTime end) {
        // Has no user, record status or co-driver filter, so it returns all users' rows for the
        // one asset within the half-open range [start, end).
        String where = TextUtils.join(" and ", new String[]{
                "asset_id==?",
                "event_time>=?",
                "event_time<?",
                "rest_state!=?",
                "deleted_at is null"
        });

        String[] whereArgs = new String[]{
                String.valueOf(vehicleAssetId),
                String.valueOf(start.getMillis()),
                String.valueOf(end.getMillis()),
                RestState.DELETING.name()
        };

        // Groups rows by user and then by event time. Among versions with the same begin time,
        // "valid_end_time is null ASC" puts closed versions (0) before the open one (1), so the
        // current version comes last.
        String sortOrder = "user_id ASC, event_time ASC, valid_begin_time ASC, valid_end_time is null ASC, valid_end_time ASC";

        Cursor query = getContentResolver().query(getUri(), null, where, whereArgs, sortOrder);

        return readListAndClose(query);
    }

    /**
     * @param assetId
     * @param userId
     * @param coDriverId user ID of the co-driver
     * @param startTime  the start time
     * @return a list of driving and on-duty records from the start time
     */
    public final List<IDriverHistory> getDrivingRecords(long assetId, long userId, long coDriverId,
                                                        DateTime startTime) {
        // Uses the same conditions as countDrivingRecords, so this method's list size matches that
        // count for the same inputs.
        String[] whereList = new String[]{"asset_id==?", "deleted_at is null",
                "event_type in ('" + EventType.Driving + "','"
                        + EventType.OnDuty + "')", "record_status==?",
                "rest_state!=?",
                "(',' || rejected_by_user_server_ids || ',') NOT LIKE ?", "user_id==?",
                "valid_end_time is null"};

        // The argument order follows the ? marks above: asset, Active, DELETING, rejection
        // pattern, user.
        String[] whereArgs = new String[]{String.valueOf(assetId), RecordStatus.Active.name(),
                RestState.DELETING.name(),
                "%," + String.valueOf(coDriverId) + ",%",
                String.valueOf(userId)};

        // A null start time returns matching records from any time. Otherwise only records on or
        // after that time are kept.
        if (startTime != null) {
            whereList = ArraysKt.plus(whereList, "event_time>=?");
            whereArgs = ArraysKt.plus(whereArgs, String.valueOf(startTime.getMillis()));
        }

        Cursor query = getContentResolver().query(VtContract.DriverHistoryTable.accessor.getUri(),
                null,
                TextUtils.join(" and ", whereList), whereArgs, null);

        return readListAndClose(query);
    }

    /**
     * @return List of Inactive Change Requested DriverHistories for the given user.
     */
    public final List<IDriverHistory> getInactiveChangeRequested(long mUserServerId) {
        // Does not filter by valid_end_time, so every matching version of a record is returned,
        // not only the current one.
        String[] whereList = new String[]{"record_status==?", "rest_state!=?", "user_id==?", "deleted_at IS NULL"};

        String[] whereArgs = new String[]{RecordStatus.InactiveChangeRequested.name(), RestState.DELETING.name(), String.valueOf(mUserServerId)};

        // Oldest events come first. Within an event, versions are ordered by begin time, with the
        // open version after the closed ones.
        Cursor query = getContentResolver().query(getUri(),
                null, TextUtils.join(" and ", whereList), whereArgs,
                "event_time ASC, valid_begin_time ASC, valid_end_time is null ASC, valid_end_time ASC");

        return readListAndClose(query);
    }

    /**
     * Gets the latest open duty status record (off duty, sleeper, driving,
     * on duty or waiting at site) for the user and asset.
     *
     * @param mUserServerId
     * @param mAssetServerId
     * @return null if none
     */
    public final IDriverHistory getLatestStatusForAsset(long mUserServerId, long mAssetServerId) {


        // Only duty status event types are considered. Power and other event types are ignored,
        // even when they are newer.
        StringBuilder statusBuilder = new StringBuilder("event_type in ('");
        statusBuilder.append(EventType.OffDuty)
                .append("','")
                .append(EventType.Sleeper)
                .append("','")
                .append(EventType.Driving)
                .append("','")
                .append(EventType.OnDuty)
                .append("','")
                .append(EventType.WaitingAtSite)
                .append("')");

        // The record must be current (open) and belong to both the given user and the given asset.
        String[] whereList = new String[]{statusBuilder.toString(), "asset_id==?", "rest_state!=?",
                "user_id==?", "valid_end_time is null", "deleted_at is null"};

        String[] whereArgs = new String[]{String.valueOf(mAssetServerId), RestState.DELETING.name(), String.valueOf(mUserServerId)};

        Cursor cursor = getContentResolver().query(VtContract.DriverHistoryTable.accessor.getUri(),
                null, TextUtils.join(" and ", whereList), whereArgs, "event_time DESC LIMIT 1");

        return readSingle(cursor);
    }

    /**
     * Many versions can share one uuid. This picks the one with the latest valid_begin_time,
     * whether or not it is closed. A null uuid is passed as the string "null".
     */
    public final IDriverHistory getLatestByUuid(long mUserServerId, UUID mUuid) {
        String[] whereList = new String[]{"rest_state!=?", "user_id==?", "uuid==?", "deleted_at IS NULL"};

        // String.valueOf on the UUID gives its standard hyphenated form. That form has to match
        // how putValue stores the uuid column.
        String[] whereArgs = new String[]{RestState.DELETING.name(), String.valueOf(mUserServerId), String.valueOf(mUuid)};

        Cursor cursor = getContentResolver().query(VtContract.DriverHistoryTable.accessor.getUri(),
                null, TextUtils.join(" and ", whereList), whereArgs, "valid_begin_time DESC LIMIT 1");

        return readSingle(cursor);
    }

    /**
     * Starts from the base class's shared columns, then adds this table's columns. Nullable values
     * go through putValue, and required ones are written directly.
     */
    @Override
    public ContentValues toContentValues(IDriverHistory mod) {
        ContentValues contentValues = toBaseContentValues(mod);

        putValue(contentValues, "auto_event_end_timestamp", mod.getAutoEventEndTimestamp());
        // An asset id of 0 means "no asset" and is stored as NULL; fromCursor maps NULL back to 0.
        putValue(contentValues, "asset_id", mod.getVehicleAssetId() != 0L ? Long.valueOf(mod.getVehicleAssetId()) : null);
        contentValues.put("certification_count", mod.getCertificationCount());
        putValue(contentValues, "certification_date", mod.getCertificationDate());
        // Lists are stored as comma-joined strings with no spaces, for example [12, 30] becomes
        // "12,30". getLongList and getStringList read them back.
        contentValues.put("co_driver_user_ids", CollectionsKt.joinToString(mod.getCoDriverUserIds(), ",", "", "", -1, "...", null));
        contentValues.put("co_driver_usernames", CollectionsKt.joinToString(mod.getCoDriverUsernames(), ",", "", "", -1, "...", null));
        contentValues.put("data_check", mod.getDataCheck());
        contentValues.put("diagnostic_indicator", mod.isDiagnosticIndicator());
        contentValues.put("distance_last_gps_km", mod.getDistanceLastGpsKm());
        contentValues.put("edit_reason_code", mod.getEditReason());
        putValue(contentValues, "engine_hours", mod.getEngineHours());
        putValue(contentValues, "event_sequence_identifier", mod.getEventSequenceIdentifier());
        // Event time and valid begin time are always written as epoch milliseconds, which is what
        // the range queries compare against. Both getters must return non-null values.
        contentValues.put("event_time", Long.valueOf(mod.getEventTime().getMillis()));
        contentValues.put("event_type", mod.getEventType().name());
        putValue(contentValues, "state", mod.getState());
        putValue(contentValues, "gps_source", mod.getGpsSource());
        contentValues.put("location", mod.getLocation());
        // NaN coordinates are stored as NULL. On read, a NULL coordinate becomes 0.0, not NaN.
        if (Double.isNaN(mod.getLatitude())) {
            contentValues.putNull("latitude");
        } else {
            contentValues.put("latitude", mod.getLatitude());
        }

        if (Double.isNaN(mod.getLongitude())) {
            contentValues.putNull("longitude");
        } else {
            contentValues.put("longitude", mod.getLongitude());
        }
        contentValues.put("malfunction_indicator", mod.isMalfunctionIndicator());
        contentValues.put("note", mod.getNote());
        contentValues.put("odometer_km", mod.getOdometerKm());
        putValue(contentValues, "odometer_source", mod.getOdometerSource());
        // These enum columns are written by name, so the getters must not return null. fromCursor
        // parses the same names back.
        contentValues.put("record_origin", mod.getRecordOrigin().name());
        contentValues.put("record_status", mod.getRecordStatus().name());
        contentValues.put("regulation_mode", mod.getRegulationMode().name());
        putValue(contentValues, "related_uuid", mod.getRelatedUuid());
        contentValues.put("shipping_docs_manifest_no", mod.getShippingDocsManifestNo());
        contentValues.put("speed_kph", mod.getSpeedKph());
        contentValues.put("trailer_numbers", mod.getTrailerNumbers());
        contentValues.put("user_id", mod.getUserServerId());
        contentValues.put("username", mod.getUsername());
        contentValues.put("vin", mod.getVin());
        // Booleans are stored as 1 or 0, and the read side treats any non-zero value as true.
        contentValues.put("use_cycle_reset", Integer.valueOf(mod.isUseCycleReset() ? 1 : 0));
        putValue(contentValues, "change_requested_by", Long.valueOf(mod.getChangeRequestedBy()));
        putValue(contentValues, "change_requested_by_name", mod.getChangeRequestedByName());
        putValue(contentValues, "deleted_at", mod.getDeletedAt());
        contentValues.put("driver_edit", Integer.valueOf(mod.isDriverEdit() ? 1 : 0));
        putValue(contentValues, "uuid", mod.getUuid());
        contentValues.put("valid_begin_time", Long.valueOf(mod.getValidBeginTime().getMillis()));
        putValue(contentValues, "valid_end_time", mod.getValidEndTime());
        // The rejected ids are written as a plain comma list, for example "5,7". The queries' NOT
        // LIKE test wraps this value in commas to match whole ids.
        contentValues.put("rejected_by_user_server_ids", CollectionsKt.joinToString(mod.getRejectedByUserServerIds(), ",", "", "", -1, "...", null));

        return contentValues;


    }

    /**
     * Builds a DriverHistory from the cursor's current row. Base fields are filled first, then
     * each column is looked up by name; the cursor must already be positioned on a row.
     */
    @Override
    public IDriverHistory fromCursor(Cursor mCur) {
        IDriverHistory dh = new DriverHistory();
        fillModel(mCur, dh);

        dh.setAutoEventEndTimestamp(getNullableDateTime(mCur, "auto_event_end_timestamp"));
        Long nullableLong = getLong2(mCur, "asset_id");
        // A NULL asset id becomes 0, the same "no asset" value that toContentValues writes as
        // NULL.
        dh.setVehicleAssetId(nullableLong != null ? nullableLong.longValue() : 0L);
        dh.setCertificationCount(mCur.getInt(mCur.getColumnIndex("certification_count")));
        dh.setCertificationDate(getLocalDate(mCur, "certification_date"));
        dh.setCoDriverUserIds(getLongList(mCur, "co_driver_user_ids"));
        dh.setCoDriverUsernames(getStringList(mCur, "co_driver_usernames"));
        dh.setDataCheck(mCur.getInt(mCur.getColumnIndex("data_check")));
        dh.setDiagnosticIndicator(mCur.getInt(mCur.getColumnIndex("diagnostic_indicator")) != 0);
        dh.setDistanceLastGpsKm(mCur.getDouble(mCur.getColumnIndex("distance_last_gps_km")));
        String editReason = getString2(mCur, "edit_reason_code");
        // A NULL edit reason is normalised to an empty string, so callers never receive null here.
        if (editReason == null) {
            editReason = "";
        }

        dh.setEditReason(editReason);
        Duration engineHours = getDuration(mCur, "engine_hours");
        // A missing engine hours value becomes a zero-length Duration instead of null.
        if (engineHours == null) {
            engineHours = new Duration(0L);
        }

        dh.setEngineHours(engineHours);
        dh.setEventSequenceIdentifier(getLong2(mCur, "event_sequence_identifier"));
        dh.setEventTime(getDateTime(mCur, "event_time"));
        String text = mCur.getString(mCur.getColumnIndex("event_type"));
        // Unlike the other enum columns, event_type uses valueOf directly. A NULL or unknown name
        // throws instead of falling back to a default.
        dh.setEventType(EventType.valueOf(text));
        int columnIndex = mCur.getColumnIndex("state");
        // For optional enums, a NULL column or an unrecognised name both give null, because
        // valueOfOrDefault is given null as its default.
        dh.setState(!mCur.isNull(columnIndex) ? EnumParser.valueOfOrDefault(State.class, mCur.getString(columnIndex), null) : null);
        columnIndex = mCur.getColumnIndex("gps_source");
        dh.setGpsSource(!mCur.isNull(columnIndex) ? EnumParser.valueOfOrDefault(GpsSource.class, mCur.getString(columnIndex), null) : null);
        text = mCur.getString(mCur.getColumnIndex("location"));
        dh.setLocation(text);
        Double latitude = getDouble(mCur, "latitude");
        // A NULL coordinate is set as 0.0.
        dh.setLatitude(latitude != null ? latitude.doubleValue() : 0.0);
        Double longitude = getDouble(mCur, "longitude");
        dh.setLongitude(longitude != null ? longitude.doubleValue() : 0.0);
        dh.setMalfunctionIndicator(mCur.getInt(mCur.getColumnIndex("malfunction_indicator")) != 0);
        text = mCur.getString(mCur.getColumnIndex("note"));
        dh.setNote(text);
        dh.setOdometerKm(mCur.getDouble(mCur.getColumnIndex("odometer_km")));
        columnIndex = mCur.getColumnIndex("odometer_source");
        dh.setOdometerSource(!mCur.isNull(columnIndex) ? EnumParser.valueOfOrDefault(OdometerSource.class, mCur.getString(columnIndex), null) : null);
        columnIndex = mCur.getColumnIndex("record_origin");
        // A missing or unrecognised origin defaults to Driver.
        RecordOrigin origin = !mCur.isNull(columnIndex) ? EnumParser.valueOfOrDefault(RecordOrigin.class, mCur.getString(columnIndex), null) : null;
        if (origin == null) {
            origin = RecordOrigin.Driver;
        }

        dh.setRecordOrigin(origin);
        columnIndex = mCur.getColumnIndex("record_status");
        // A missing or unrecognised status defaults to Active.
        RecordStatus status = !mCur.isNull(columnIndex) ? EnumParser.valueOfOrDefault(RecordStatus.class, mCur.getString(columnIndex), null) : null;
        if (status == null) {
            status = RecordStatus.Active;
        }

        dh.setRecordStatus(status);
        columnIndex = mCur.getColumnIndex("regulation_mode");
        // A missing or unrecognised mode defaults to AOBRD.
        RegulationMode mode = !mCur.isNull(columnIndex) ? EnumParser.valueOfOrDefault(RegulationMode.class, mCur.getString(columnIndex), null) : null;
        if (mode == null) {
            mode = RegulationMode.AOBRD;
        }

        dh.setRegulationMode(mode);
        dh.setRelatedUuid(getUuid(mCur, "related_uuid"));
        dh.setShippingDocsManifestNo(mCur.getString(mCur.getColumnIndex("shipping_docs_manifest_no")));
        dh.setSpeedKph(mCur.getDouble(mCur.getColumnIndex("speed_kph")));
        dh.setTrailerNumbers(mCur.getString(mCur.getColumnIndex("trailer_numbers")));
        dh.setUserServerId(mCur.getLong(mCur.getColumnIndex("user_id")));
        text = mCur.getString(mCur.getColumnIndex("username"));
        dh.setUsername(text);
        text = mCur.getString(mCur.getColumnIndex("vin"));
        dh.setVin(text);
        dh.setUseCycleReset(mCur.getInt(mCur.getColumnIndex("use_cycle_reset")) != 0);
        nullableLong = getLong2(mCur, "change_requested_by");
        // A NULL change_requested_by becomes 0, matching the primitive long the model holds.
        dh.setChangeRequestedBy(nullableLong != null ? nullableLong.longValue() : 0L);
        dh.setChangeRequestedByName(getString2(mCur, "change_requested_by_name"));
        dh.setDeletedAt(getNullableDateTime(mCur, "deleted_at"));
        // The driver_edit column falls back to false when no value is read.
        dh.setDriverEdit(getBoolean(mCur, "driver_edit", false));
        dh.setUuid(getUuid(mCur, "uuid"));
        dh.setValidBeginTime(getDateTime(mCur, "valid_begin_time"));
        // A NULL valid_end_time marks the current (open) version, which the "valid_end_time is
        // null" queries select.
        dh.setValidEndTime(getNullableDateTime(mCur, "valid_end_time"));
        // The parsed ids are added to the list the model already holds, not set as a new list.
        dh.getRejectedByUserServerIds().addAll(getLongList(mCur, "rejected_by_user_server_ids"));

        return dh;
    }

}

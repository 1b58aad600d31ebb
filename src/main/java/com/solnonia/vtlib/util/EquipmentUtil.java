/*
 * Wraps the asset and DVIR form providers to look up, create and save equipment, and holds shared
 * "None" vehicle and trailer placeholder assets. Lookups pass straight to AssetProvider, and every
 * save path (saveAsset, updateAsset, updateTimestampAndSave, createAsset) marks the asset
 * RestState.DIRTY before writing. The constructor reads the application context from the global
 * VtApplication instance, so that instance must exist first. It then rewrites the static
 * noneTrailer with the localized "none" string. handleSessionSwitch copies a foreground driver's
 * vehicle and trailers onto a linked co-driver: it assigns changed assets to the co-driver's
 * daily, copies preference ids, requests a preference sync, copies the daily and saves a remark
 * describing the change.
 */
package com.solnonia.vtlib.util;

import android.content.Context;
import android.content.res.Resources;

import app.StringRes;
import app.event.VbusDataEvent;
import app.driverhistory.EventFactory;
import app.request.ServerRequestType;
import app.request.SyncObjectType;

import com.solnonia.hos.model.IAsset;
import com.solnonia.hos.model.IDriverDaily;
import com.solnonia.hos.model.impl.AssetType;
import com.solnonia.hos.model.impl.GpsSource;
import com.solnonia.hos.model.impl.RegulationMode;
import com.solnonia.hos.model.impl.RestState;
import com.solnonia.hos.model.impl.State;
import com.solnonia.vtlib.app.VtApplication;
import com.solnonia.vtlib.model.IHosAlgorithm;
import com.solnonia.vtlib.model.IUserSession;
import com.solnonia.vtlib.model.impl.Asset;
import com.solnonia.vtlib.model.impl.DvirForm;
import com.solnonia.vtlib.model.impl.VbusData;
import com.solnonia.vtlib.provider.dao.AssetProvider;
import com.solnonia.vtlib.provider.dvir.DvirFormProvider;
import com.solnonia.vtlib.services.service_vbus.VbusDeviceType;
import com.solnonia.vtlib.sync.syncadapter.SyncRequestManager;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.inject.Provider;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.sequences.Sequence;

import org.greenrobot.eventbus.EventBus;
import org.joda.time.DateTime;

final public class EquipmentUtil {
    /**
     * Application context; read only by resetNoneTrailer to fetch string resources.
     */
    private final Context context;

    /**
     * Shared Helper giving static-style access to the placeholder assets and the vbus device
     * mapping.
     */
    public static final Helper defaults = new Helper(null);

    private final AssetProvider assetDbHelper;
    private final DvirFormProvider dvirFormDbHelper;
    private final EventFactory eventFactory;
    /**
     * Held as a Provider, so a DriverDailyUtil is obtained only when handleSessionSwitch calls
     * get().
     */
    private final Provider<DriverDailyUtil> driverDailyUtil;

    /**
     * Used to request an incremental USER_PREFERENCE sync for the co-driver after a switch.
     */
    private final SyncRequestManager syncHelper;

    final static public class Helper {
        /**
         * Returns the same static instance on every call, so any change made to it is seen by all
         * callers.
         */
        public final Asset getNoneVehicle() {
            return EquipmentUtil.noneVehicle;
        }

        /**
         * The same static instance on every call; its notes and serial number are rewritten with
         * the localized "none" string whenever an EquipmentUtil is constructed.
         */
        public final Asset getNoneTrailer() {
            return EquipmentUtil.noneTrailer;
        }

        /**
         * Maps the asset's stored vbus device value through VbusDeviceType.fromNameOrLabel.
         */
        public final VbusDeviceType getVbusService(IAsset selectedVehicle) {
            Intrinsics.checkParameterIsNotNull(selectedVehicle, "selectedVehicle");
            return VbusDeviceType.Companion.fromNameOrLabel(selectedVehicle.getVbusDevice());
        }

        private Helper() {
        }

        /**
         * The marker argument is ignored; this public constructor lets the outer class build a
         * Helper despite the private no-argument constructor.
         */
        public Helper(DefaultConstructorMarker marker) {
            this();
        }
    }

    /**
     * Display value holding name, id and asset type. Equality and hash cover all three, so two
     * wrappers with the same id but different names are not equal.
     */
    public static final class AssetDisplayWrapper {
        public boolean equals(Object other) {
            if (this != other) {
                if (other instanceof AssetDisplayWrapper) {
                    AssetDisplayWrapper that = (AssetDisplayWrapper) other;
                    // Name and type use null-tolerant areEqual; the id is compared as a primitive.
                    if (Intrinsics.areEqual(this.name, that.name)
                            && this.id == that.id
                            && Intrinsics.areEqual(this.assetType, that.assetType)) {
                        return true;
                    }
                }

                return false;
            } else {
                return true;
            }
        }

        public int hashCode() {
            String name = this.name;
            int result = (name != null ? name.hashCode() : 0) * 31;
            long id = this.id;
            // Folds the 64-bit id into an int by XORing its high half into its low half, as
            // Long.hashCode does. For example, id 1 gives (nameHash*31 + 1)*31 + typeHash.
            result = (result + (int) (id ^ id >>> 32)) * 31;
            AssetType assetType = this.assetType;
            return result + (assetType != null ? assetType.hashCode() : 0);
        }

        public String toString() {
            return "AssetDisplayWrapper(name=" + this.name + ", id=" + this.id + ", assetType=" + this.assetType + ")";
        }

        public final String getName() {
            return this.name;
        }

        public final long getId() {
            return this.id;
        }

        public final AssetType getAssetType() {
            return this.assetType;
        }

        /**
         * A null name or assetType makes the Intrinsics checks throw before any field is set.
         */
        public AssetDisplayWrapper(String name, long id, AssetType assetType) {
            Intrinsics.checkParameterIsNotNull(name, "name");
            Intrinsics.checkParameterIsNotNull(assetType, "assetType");
            this.name = name;
            this.id = id;
            this.assetType = assetType;
        }

        private final String name;
        private final long id;
        private final AssetType assetType;
    }

    public EquipmentUtil(AssetProvider assetDbHelper, DvirFormProvider dvirFormDbHelper,
            EventFactory eventFactory, SyncRequestManager syncHelper,
            Provider<DriverDailyUtil> driverDailyUtil) {
        Intrinsics.checkParameterIsNotNull(assetDbHelper, "assetDbHelper");
        Intrinsics.checkParameterIsNotNull(dvirFormDbHelper, "dvirFormDbHelper");
        Intrinsics.checkParameterIsNotNull(eventFactory, "eventFactory");
        Intrinsics.checkParameterIsNotNull(syncHelper, "syncHelper");
        Intrinsics.checkParameterIsNotNull(driverDailyUtil, "driverDailyUtil");
        this.assetDbHelper = assetDbHelper;
        this.dvirFormDbHelper = dvirFormDbHelper;
        this.eventFactory = eventFactory;
        this.syncHelper = syncHelper;
        this.driverDailyUtil = driverDailyUtil;
        // The context comes from the global application instance, not from a parameter, so
        // VtApplication must be initialized before this class is built.
        Context applicationContext = VtApplication.Companion.getInstance().getApplicationContext();
        Intrinsics.checkExpressionValueIsNotNull(applicationContext, "VtApplication.instance.applicationContext");
        this.context = applicationContext;
        // noneTrailer is static, so each construction re-applies the localized strings to the one
        // placeholder shared by every instance.
        this.resetNoneTrailer();
    }

    /**
     * Static accessor that lets DvirFormLookup reach the private form provider.
     */
    public static final DvirFormProvider getDvirFormDbHelper(EquipmentUtil equipmentUtil) {
        return equipmentUtil.dvirFormDbHelper;
    }

    public final List<AssetDisplayWrapper> getAssetDisplayList(int page, int pageSize, long[] visibilitySetIds) {
        Intrinsics.checkParameterIsNotNull(visibilitySetIds, "visibilitySetIds");
        return this.assetDbHelper.findSummariesPage(page, pageSize, visibilitySetIds);
    }

    /**
     * Uses the provider's findById; findAssetById looks up by server id instead.
     */
    public final IAsset getAssetById(Long id) {
        return this.assetDbHelper.findById(id);
    }

    public final List<IAsset> getAssetsByIds(List<Long> assetIds) {
        Intrinsics.checkParameterIsNotNull(assetIds, "assetIds");
        return this.assetDbHelper.findByIds(assetIds);
    }

    /** The VIN of the asset with this id, or "" when there is none. */
    public final String getVinFor(long assetId) {
        // The VIN is read as the asset's serial number, and the asset is found by server id.
        IAsset asset = findAssetById(assetId);
        String vin = asset != null ? asset.getSerialNumber() : null;
        return vin != null ? vin : "";
    }

    /**
     * Despite the name, this lookup goes through findByServerId, so the id must be the server-side
     * id.
     */
    public final IAsset findAssetById(long id) {
        return this.assetDbHelper.findByServerId(id);
    }

    public final List<IAsset> getAssetsByVisibilitySets(long[] visibilitySetIds)  {
        Intrinsics.checkParameterIsNotNull(visibilitySetIds, "visibilitySetIds");
        return  assetDbHelper.findByVisibilitySetIds(visibilitySetIds);
    }

    public final int countAssetsInVisibilitySets(long[] visibilitySetIds) {
        Intrinsics.checkParameterIsNotNull(visibilitySetIds, "visibilitySetIds");
        return this.assetDbHelper.countByVisibilitySetIds(visibilitySetIds);
    }

    public final void updateTimestampAndSave(IAsset equipment) {
        Intrinsics.checkParameterIsNotNull(equipment, "equipment");
        // Differs from saveAsset only by stamping the current time first. Both mark the asset
        // DIRTY and return nothing from the provider here.
        equipment.setTimestamp(DateTime.now());
        equipment.setRestState(RestState.DIRTY);
        this.assetDbHelper.update(equipment);
    }

    public final DvirForm getDvirFormForAsset(IAsset asset) {
        if (asset != null) {
            List<Long> formIds = asset.getHistoryIds();
            if (formIds != null) {
                // Ids are mapped lazily and firstOrNull stops after the first one. Only the first
                // history id is ever looked up, and its result (form or null) is returned even if
                // later ids have forms. A null asset, a null id list or an empty list gives null.
                Sequence idSequence = CollectionsKt.asSequence(formIds);
                if (idSequence != null) {
                    Sequence formSequence = kotlin.sequences.SequencesKt.map(idSequence, new DvirFormLookup(this));
                    if (formSequence != null) {
                        return (DvirForm) kotlin.sequences.SequencesKt.firstOrNull(formSequence);
                    }
                }
            }
        }

        return null;
    }

    /**
     * Same as saveAsset; the timestamp is left unchanged.
     */
    public final int updateAsset(IAsset equipment) {
        return saveAsset(equipment);
    }

    public final int saveAsset(IAsset equipment) {
        Intrinsics.checkParameterIsNotNull(equipment, "equipment");
        // The provider's update result is returned as is.
        equipment.setRestState(RestState.DIRTY);
        return this.assetDbHelper.update(equipment);
    }

    public final IAsset getAssetForSession(IUserSession userSession) {
        Intrinsics.checkParameterIsNotNull(userSession, "userSession");
        // Reads the session's stored vehicle asset id and looks it up with findById, the same
        // lookup handleSessionSwitch uses for the new vehicle.
        return this.assetDbHelper.findById(Long.valueOf(userSession.getUserPreferenceUtil().getVehicleAssetId()));
    }

    public final boolean createAsset(AssetType assetType, String equipmentName, Map<String, String> eldFields, String plate, List<Long> formIds, GpsSource gpsSource, long homeTerminalId, String licensePlate, State state,
            RegulationMode regulationMode, boolean enabled, double odometer, boolean active, boolean deleted, String vin, long[] visibilitySets) {
        Intrinsics.checkParameterIsNotNull(assetType, "assetType");
        Intrinsics.checkParameterIsNotNull(equipmentName, "equipmentName");
        Intrinsics.checkParameterIsNotNull(eldFields, "eldFields");
        Intrinsics.checkParameterIsNotNull(formIds, "formIds");
        Intrinsics.checkParameterIsNotNull(gpsSource, "gpsSource");
        Intrinsics.checkParameterIsNotNull(licensePlate, "licensePlate");
        Intrinsics.checkParameterIsNotNull(regulationMode, "regulationMode");
        Intrinsics.checkParameterIsNotNull(vin, "vin");
        Intrinsics.checkParameterIsNotNull(visibilitySets, "visibilitySets");
        Asset asset = new Asset();
        asset.setAssetType(assetType);
        // Field mapping: equipmentName goes to notes, licensePlate to description, plate to plate,
        // and vin to serial number. plate and state are not null-checked.
        asset.setNotes(equipmentName);
        asset.setPlate(plate);
        // Clearing first leaves the history holding exactly formIds, in their order.
        asset.getHistoryIds().clear();
        asset.getHistoryIds().addAll(formIds);
        asset.setGpsSource(gpsSource);
        asset.setHomeTerminalId(homeTerminalId);
        asset.setDescription(licensePlate);
        asset.setState(state);
        asset.setOdometer(odometer);
        asset.withFields(eldFields);
        asset.setRegulationMode(regulationMode);
        asset.setEnabled(enabled);
        asset.setActive(active);
        asset.setDeleted(deleted);
        asset.setSerialNumber(vin);
        asset.setVisibilitySetIds(visibilitySets);
        asset.setRestState(RestState.DIRTY);
        this.assetDbHelper.insert(asset);
        // Reports success only when the asset's id is positive after the insert.
        return asset.getId() > 0L;
    }

    public final boolean hasAssetNamed(String equipmentName) {
        Intrinsics.checkParameterIsNotNull(equipmentName, "equipmentName");
        // True for any asset found by name, whatever its type.
        return this.getAssetByName(equipmentName) != null;
    }

    public final IAsset getAssetByNameAndType(String equipmentName, AssetType equipmentType) {
        Intrinsics.checkParameterIsNotNull(equipmentName, "equipmentName");
        Intrinsics.checkParameterIsNotNull(equipmentType, "equipmentType");
        IAsset asset = this.getAssetByName(equipmentName);
        IAsset result;
        // A name match of the wrong type gives null. For example, a Trailer found under that name
        // when Vehicle was requested returns null.
        if (asset != null && asset.getAssetType() == equipmentType) {
            result = asset;
        } else {
            result = null;
        }

        return result;
    }

    public final IAsset getAssetByName(String equipmentName) {
        Intrinsics.checkParameterIsNotNull(equipmentName, "equipmentName");
        return this.assetDbHelper.findByName(equipmentName);
    }

    public final void switchCoDriverSessions(IUserSession foregroundSession) {
        Intrinsics.checkParameterIsNotNull(foregroundSession, "foregroundSession");
        // Each linked session is switched in turn; with no linked sessions nothing happens.
        Iterator<IUserSession> sessions = foregroundSession.getLinkedSessions().iterator();

        while (sessions.hasNext()) {
            IUserSession coDriverSession = sessions.next();
            handleSessionSwitch(foregroundSession, coDriverSession);
        }

    }

    private final void resetNoneTrailer() {
        // Only the trailer placeholder is localized here; noneVehicle keeps the literal notes set
        // in the static block.
        Resources resources = this.context.getResources();
        Asset noneAsset = noneTrailer;
        String name = resources.getString(StringRes.none);
        Intrinsics.checkExpressionValueIsNotNull(name, "resources.getString(R.string.none)");
        noneAsset.setNotes(name);
        String serialNumber = resources.getString(StringRes.none);
        Intrinsics.checkExpressionValueIsNotNull(serialNumber, "resources.getString(R.string.none)");
        noneAsset.setSerialNumber(serialNumber);
    }

    // Copies the foreground driver's vehicle and trailers to the co-driver and records a remark when they change.
    public final void handleSessionSwitch(IUserSession foregroundSession, IUserSession coDriverSession) {
        Intrinsics.checkParameterIsNotNull(foregroundSession, "foregroundSession");
        Intrinsics.checkParameterIsNotNull(coDriverSession, "coDriverSession");
        // One instant serves both the co-driver's daily lookup and the foreground daily copied
        // later, so both refer to the same moment.
        DateTime instant = DateTime.now();
        IHosAlgorithm algorithm = coDriverSession.getHosAlgorithm();
        Intrinsics.checkExpressionValueIsNotNull(instant, "instant");
        // The co-driver's daily for its own local date under its own HOS algorithm supplies the
        // current vehicle and trailers.
        IDriverDaily daily = algorithm.getDaily(algorithm.getLocalDate(instant));
        IAsset currentVehicle = daily.getAsset();
        List currentTrailers = daily.getTrailers();
        // The new vehicle and trailers come from the foreground driver's saved preference ids.
        IAsset newVehicle = this.assetDbHelper.findById(Long.valueOf(foregroundSession.getUserPreferenceUtil().getVehicleAssetId()));
        List newTrailers = this.assetDbHelper.findByIds(foregroundSession.getUserPreferenceUtil().getTrailerAssetIds());
        StringBuilder remarkNote = new StringBuilder("Switched ");
        // Boxed ids are compared with areEqual: two absent vehicles count as the same, while a
        // vehicle on only one side counts as a change.
        boolean sameVehicle = Intrinsics.areEqual(newVehicle != null ? Long.valueOf(newVehicle.getId()) : null,
                currentVehicle != null ? Long.valueOf(currentVehicle.getId()) : null);
        // Starts true and is cleared only when the trailer lists match below.
        boolean trailersChanged = true;
        boolean vehicleChanged;

        if (!sameVehicle) {
            DriverDailyUtil dailyUtil = this.driverDailyUtil.get();
            // If the co-driver had a vehicle and the foreground driver has none, the ids differ
            // and no vehicle is assigned to the daily.
            if (newVehicle != null) {
                dailyUtil.assignAssetToDaily(newVehicle, daily);
            }
            String previousName = null;
            if (currentVehicle != null) {
                previousName = currentVehicle.getName();
            }

            if (previousName == null) {
                previousName = "";
            }

            // A missing name becomes "", e.g. "Switched vehicle 12 to vehicle 40", or "Switched
            // vehicle 12 to vehicle " when the foreground driver has none.
            remarkNote.append("vehicle " + previousName + " to vehicle " + (newVehicle != null ? newVehicle.getName() : ""));
            vehicleChanged = true;
        } else {
            vehicleChanged = false;
        }

        // Trailers are unchanged only when both lists are equal in order and content. For example,
        // [A, B] against [B, A] is a change, so both are reassigned and named in the remark.
        if (Intrinsics.areEqual(newTrailers, currentTrailers) && currentTrailers.containsAll(newTrailers)) {
            trailersChanged = false;
        } else {
            // Only trailers in the new list are assigned to the daily; current trailers are not
            // touched here.
            for (IAsset trailer : (List<IAsset>) newTrailers) {
                this.driverDailyUtil.get().assignAssetToDaily(trailer, daily);
            }

            // The comma appears only after a vehicle part, e.g. "Switched vehicle A to vehicle B,
            // trailer T1 to trailer T2".
            remarkNote.append(vehicleChanged ? ", " : "");
            // Separator ", ", no prefix or postfix, and limit -1, so lists are never truncated and
            // "..." never appears. Both mappers print asset names.
            remarkNote.append("trailer " + CollectionsKt.joinToString(currentTrailers, ", ", "", "", -1, "...", VehicleNameMapper.instance) + " to trailer " + CollectionsKt.joinToString(newTrailers, ", ", "", "", -1, "...", TrailerNameMapper.instance));
        }

        // Preference ids are copied and a sync requested on every call, even when nothing changed.
        coDriverSession.getUserPreferenceUtil().setVehicleAssetId(foregroundSession.getUserPreferenceUtil().getVehicleAssetId());
        coDriverSession.getUserPreferenceUtil().setTrailerAssetIds(foregroundSession.getUserPreferenceUtil().getTrailerAssetIds());
        this.syncHelper.requestSync(coDriverSession.getAccount(), SyncObjectType.USER_PREFERENCE, ServerRequestType.INCREMENTAL_SYNC);
        DriverDailyUtil dailyUtil = this.driverDailyUtil.get();
        // The foreground daily is copied only after the assignments above have run.
        dailyUtil.copyPrimaryToCoDriver(coDriverSession, foregroundSession.getHosAlgorithm().getDailyAt(instant));
        if (vehicleChanged || trailersChanged) {
            // A sticky VbusDataEvent must already be posted on the default EventBus; otherwise
            // getStickyEvent returns null and this line throws.
            VbusData vbusData = EventBus.getDefault().getStickyEvent(VbusDataEvent.class).getVbusData();
            EventFactory factory = this.eventFactory;
            String note = remarkNote.toString();
            Intrinsics.checkExpressionValueIsNotNull(note, "remarkNote.toString()");
            DateTime now = DateTime.now();
            Intrinsics.checkExpressionValueIsNotNull(now, "DateTime.now()");
            // The remark uses a fresh timestamp rather than instant, so it can be slightly later
            // than the daily lookups.
            factory.createRemarkEvent(coDriverSession, vbusData, note, null,
                    now).save();
        }
    }

    static {
        // Both placeholders are built once per class load with notes "None" and their type;
        // resetNoneTrailer later replaces the trailer's strings.
        Asset vehicle = new Asset();
        vehicle.setNotes("None");
        vehicle.setAssetType(AssetType.Vehicle);
        noneVehicle = vehicle;
        Asset trailer = new Asset();
        trailer.setNotes("None");
        trailer.setAssetType(AssetType.Trailer);
        noneTrailer = trailer;

    }

    /**
     * Shared by all EquipmentUtil instances and exposed through Helper.
     */
    private static final Asset noneVehicle;
    private static final Asset noneTrailer;
}

/*
 * Builds, stores and follows up driver history records for one event type that a subclass names,
 * at a fixed event time, for one user session and one snapshot of vehicle bus data. The
 * constructor reads its collaborators from the application component once. It also fixes the
 * regulation mode and odometer source from the asset selected at that moment. createEvent and its
 * aliases ask createDriverHistoryBuilder for a populated builder, run the missing-data compliance
 * check and store the record. They may then start the background pre-trip DVIR check, publish the
 * record, update the cached asset status and end automatic driving. The pre-trip helpers in this
 * package reach back into the instance through the static accessors and protected getters.
 */
package app.driverhistory;

import android.content.Context;

import app.di.component.AppComponent;
import app.event.ConnectionStatusEvent;
import app.geo.StateLocation;
import app.geo.StateLocator;
import app.StringRes;

import com.solnonia.hos.model.IAsset;
import com.solnonia.hos.model.IDriverHistory;
import com.solnonia.hos.model.impl.Country;
import com.solnonia.hos.model.impl.EventType;
import com.solnonia.hos.model.impl.OdometerSource;
import com.solnonia.hos.model.impl.RecordStatus;
import com.solnonia.hos.model.impl.RegulationMode;
import com.solnonia.hos_integration.util.IntegrationPointsPublisher;
import com.solnonia.vtlib.app.UserSessionManager;
import com.solnonia.vtlib.app.VtApplication;
import com.solnonia.vtlib.compliance_tests.MissingDataCheck;
import com.solnonia.vtlib.form.model.InspectionType;
import com.solnonia.vtlib.model.IHosAlgUpdateManager;
import com.solnonia.vtlib.model.IHosAlgorithm;
import com.solnonia.vtlib.model.IUserPreferenceUtil;
import com.solnonia.vtlib.model.IUserSession;
import com.solnonia.vtlib.model.impl.AssetStatus;
import com.solnonia.vtlib.model.impl.DriverHistory;
import com.solnonia.vtlib.model.impl.VbusData;
import com.solnonia.vtlib.preferences.VtDevicePreferences;
import com.solnonia.vtlib.provider.dao.AssetStatusDbHelper;
import com.solnonia.vtlib.provider.dao.EldMalfunctionDao;
import com.solnonia.vtlib.services.gps.ReverseGeocoder;
import com.solnonia.vtlib.sync.syncadapter.SyncRequestManager;
import com.solnonia.vtlib.util.EquipmentUtil;
import com.solnonia.vtlib.util.DvirManager;
import com.solnonia.vtlib.util.HistoryUtils;
import com.solnonia.vtlib.util.HosAccountProperties;
import com.solnonia.vtlib.util.UserPermissionChecker;
import com.solnonia.vtlib.util.VinValidator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.UUID;

import kotlin.collections.CollectionsKt;
import kotlin.collections.SetsKt;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.StringCompanionObject;

import org.greenrobot.eventbus.EventBus;
import org.joda.time.DateTime;
import org.joda.time.Duration;

public abstract class DriverHistoryFactory {
    private final DateTime eventTime;
    /**
     * VIN written to the record when VinValidator accepts neither the bus VIN nor the asset serial
     * number.
     */
    private final String UNKNOWN_VIN = "unknown_vin";
    private final HosAccountProperties accountPropertyUtil;
    private final Context appContext;
    private final UserSessionManager appState;
    private final AssetStatusDbHelper assetStatusDbHelper;
    private final VtDevicePreferences devicePrefs;
    private final DvirManager dvirUtil;
    private final DriverHistoryService eldEventActions;
    private final EldMalfunctionDao eldMalfunctionDbHelper;
    private final EquipmentUtil equipmentUtil;
    private final IntegrationPointsPublisher integrationPointsPublisher;
    private final StateLocator stateBoundariesUtil;
    private final SyncRequestManager syncHelper;
    /**
     * Taken from the asset selected at construction, or ELD when there is none or it has no mode.
     * createEvent filters on it, and createDriverHistoryBuilder uses it to choose the location
     * text.
     */
    private final RegulationMode regulationMode;
    /**
     * True only when an asset was selected at construction and reports isSynced. It makes records
     * carry GPS rather than ECU as the odometer source, while the odometer value itself still
     * comes from the bus data.
     */
    private final boolean useGpsOdometer;
    private final IUserSession userSession;
    private final UserPermissionChecker userUtils;
    private final VbusData vbusData;

    /**
     * Mutable holder for the assets that the pre-trip check found without a DVIR. As a HashSet it
     * keeps an asset added twice only once, judged by its equals and hashCode, and its iteration
     * order is not fixed.
     */
    static final class EquipmentSet {
        private final HashSet<IAsset> equipment;

        public EquipmentSet(HashSet<IAsset> hashSet) {
            Intrinsics.checkParameterIsNotNull(hashSet, "equipmentList");
            this.equipment = hashSet;
        }

        public final HashSet<IAsset> getEquipment() {
            return this.equipment;
        }

        public final void addEquipment(IAsset iAsset) {
            Intrinsics.checkParameterIsNotNull(iAsset, "equipment");
            this.equipment.add(iAsset);
        }

        /**
         * When bit 1 of the mask is set, the given set is ignored and a new empty HashSet is used,
         * so EquipmentSet(null, 1, null) yields an empty set.
         */
        public EquipmentSet(HashSet hashSet, int i2, DefaultConstructorMarker marker) {
            this((i2 & 1) != 0 ? new HashSet() : hashSet);
        }

        public EquipmentSet() {
            this(null, 1, null);
        }
    }

    /**
     * Throws on a null session, bus data or event time. Collaborators come from the application
     * instance, so that instance must be set up before any factory is created.
     */
    public DriverHistoryFactory(IUserSession iUserSession, VbusData vbusData2, DateTime dateTime) {
        Intrinsics.checkParameterIsNotNull(iUserSession, "userSession");
        Intrinsics.checkParameterIsNotNull(vbusData2, "vbusData");
        Intrinsics.checkParameterIsNotNull(dateTime, "eventTime");
        this.userSession = iUserSession;
        this.vbusData = vbusData2;
        this.eventTime = dateTime;
        // The component is fetched once, and each getter result is checked for null, so a
        // component missing any of them makes construction throw.
        AppComponent component = VtApplication.Companion.getInstance().getAppComponent();
        HosAccountProperties accountPropertyUtil2 = component.getAccountPropertyUtil();
        Intrinsics.checkExpressionValueIsNotNull(accountPropertyUtil2, "appComp.accountPropertyUtil");
        this.accountPropertyUtil = accountPropertyUtil2;
        Context applicationContext = component.getApplicationContext();
        Intrinsics.checkExpressionValueIsNotNull(applicationContext, "appComp.applicationContext");
        this.appContext = applicationContext;
        UserSessionManager applicationState = component.getApplicationState();
        Intrinsics.checkExpressionValueIsNotNull(applicationState, "appComp.applicationState");
        this.appState = applicationState;
        AssetStatusDbHelper assetStatusDbHelper2 = component.getAssetStatusDbHelper();
        Intrinsics.checkExpressionValueIsNotNull(assetStatusDbHelper2, "appComp.assetStatusDbHelper");
        this.assetStatusDbHelper = assetStatusDbHelper2;
        VtDevicePreferences devicePrefs2 = component.getDevicePrefs();
        Intrinsics.checkExpressionValueIsNotNull(devicePrefs2, "appComp.devicePrefs");
        this.devicePrefs = devicePrefs2;
        DvirManager dvirUtil2 = component.getDvirUtil();
        Intrinsics.checkExpressionValueIsNotNull(dvirUtil2, "appComp.dvirUtil");
        this.dvirUtil = dvirUtil2;
        // Each factory gets its own DriverHistoryManager bound to the same session; it stores
        // records and ends automatic driving.
        this.eldEventActions = new DriverHistoryManager(this.userSession);
        EldMalfunctionDao eldMalfunctionDbHelper2 = component.getEldMalfunctionDbHelper();
        Intrinsics.checkExpressionValueIsNotNull(eldMalfunctionDbHelper2, "appComp.eldMalfunctionDbHelper");
        this.eldMalfunctionDbHelper = eldMalfunctionDbHelper2;
        EquipmentUtil equipmentUtil2 = component.getEquipmentUtil();
        Intrinsics.checkExpressionValueIsNotNull(equipmentUtil2, "appComp.equipmentUtil");
        this.equipmentUtil = equipmentUtil2;
        IntegrationPointsPublisher integrationPointsPublisher2 = component.getIntegrationPointsPublisher();
        Intrinsics.checkExpressionValueIsNotNull(integrationPointsPublisher2, "appComp.integrationPointsPublisher");
        this.integrationPointsPublisher = integrationPointsPublisher2;
        StateLocator stateBoundariesUtil2 = component.getStateBoundariesUtil();
        Intrinsics.checkExpressionValueIsNotNull(stateBoundariesUtil2, "appComp.stateBoundariesUtil");
        this.stateBoundariesUtil = stateBoundariesUtil2;
        SyncRequestManager syncHelper2 = component.getSyncHelper();
        Intrinsics.checkExpressionValueIsNotNull(syncHelper2, "appComp.syncHelper");
        this.syncHelper = syncHelper2;
        // The selected asset is read once, so regulationMode and useGpsOdometer stay fixed for the
        // life of this factory even if the selection changes later.
        IAsset selectedAsset = component.getApplicationState().getSelectedAsset();
        RegulationMode regulationMode2;
        // Falls back to ELD both when no asset is selected and when the selected asset reports no
        // regulation mode.
        if (selectedAsset == null || (regulationMode2 = selectedAsset.getRegulationMode()) == null) {
            regulationMode2 = RegulationMode.ELD;
        }
        this.regulationMode = regulationMode2;
        this.useGpsOdometer = selectedAsset != null ? selectedAsset.isSynced() : false;
        UserPermissionChecker userUtils2 = component.getUserUtils();
        Intrinsics.checkExpressionValueIsNotNull(userUtils2, "appComp.userUtils");
        this.userUtils = userUtils2;
    }

    /**
     * Static accessor that lets MissingPreTripDvirAssets reach the private DVIR manager.
     */
    public static final DvirManager getDvirUtil(DriverHistoryFactory driverHistoryFactory) {
        return driverHistoryFactory.dvirUtil;
    }

    /**
     * Collects one last sync id per linked session, in iteration order; no linked sessions gives
     * an empty list. The list is pre-sized to the collection size, or to 10 when the iterable is
     * not a Collection.
     */
    private final List<Long> getUserSessionIds() {
        Iterable linkedSessions = this.userSession.getLinkedSessions();
        ArrayList arrayList = new ArrayList(CollectionsKt.collectionSizeOrDefault(linkedSessions, 10));
        for (IUserSession userSession2 : (Iterable<IUserSession>) linkedSessions) {
            arrayList.add(userSession2.getUserPreferenceUtil().getLastSyncId());
        }
        return arrayList;
    }

    /**
     * Walks the linked sessions in the same order as getUserSessionIds, so the two lists line up
     * index by index.
     */
    private final List<String> getUsernames() {
        Iterable linkedSessions = this.userSession.getLinkedSessions();
        ArrayList arrayList = new ArrayList(CollectionsKt.collectionSizeOrDefault(linkedSessions, 10));
        for (IUserSession userSession2 : (Iterable<IUserSession>) linkedSessions) {
            arrayList.add(userSession2.getUsername());
        }
        return arrayList;
    }

    protected final Context getAppContext() {
        return this.appContext;
    }

    protected final UserSessionManager getAppState() {
        return this.appState;
    }

    protected final VtDevicePreferences getDevicePrefs() {
        return this.devicePrefs;
    }

    protected final DriverHistoryService getEldEventActions() {
        return this.eldEventActions;
    }

    protected final EldMalfunctionDao getEldMalfunctionDbHelper() {
        return this.eldMalfunctionDbHelper;
    }

    protected final EquipmentUtil getEquipmentUtil() {
        return this.equipmentUtil;
    }

    /**
     * Each subclass names the event type it records. createEvent checks its numeric type code and
     * passes it to the builder.
     */
    protected abstract EventType getEventType();

    protected final DateTime getEventTime() {
        return this.eventTime;
    }

    /**
     * Read from the session on each call, so it returns whatever algorithm the update manager
     * holds at that moment.
     */
    protected final IHosAlgorithm getHosAlgorithm() {
        return this.userSession.getHosAlgUpdateManager().getHosAlgorithm();
    }

    protected final IHosAlgUpdateManager getHosAlgUpdateManager() {
        return this.userSession.getHosAlgUpdateManager();
    }

    protected final IntegrationPointsPublisher getIntegrationPointsPublisher() {
        return this.integrationPointsPublisher;
    }

    protected final RegulationMode getRegulationMode() {
        return this.regulationMode;
    }

    protected final StateLocator getStateBoundariesUtil() {
        return this.stateBoundariesUtil;
    }

    protected final SyncRequestManager getSyncHelper() {
        return this.syncHelper;
    }

    protected final IUserPreferenceUtil getUserPreferenceUtil() {
        return this.userSession.getUserPreferenceUtil();
    }

    protected final IUserSession getUserSession() {
        return this.userSession;
    }

    protected final UserPermissionChecker getUserUtils() {
        return this.userUtils;
    }

    protected final VbusData getVbusData() {
        return this.vbusData;
    }

    /**
     * Static bridge through which MissingPreTripDvirAssets calls the private check below.
     */
    public static final boolean hasDvirCompletionNote(DriverHistoryFactory driverHistoryFactory, DateTime startTime, DateTime endTime, String assetName) {
        return driverHistoryFactory.hasDvirCompletionNote(startTime, endTime, assetName);
    }

    /**
     * Returns true when an active Remark record in the window has a note exactly equal to the DVIR
     * completion text, formatted with the pre-trip label and assetName. Any other event type, an
     * inactive status or a note differing in any character does not count.
     */
    private final boolean hasDvirCompletionNote(DateTime startTime, DateTime endTime, String assetName) {
        StringCompanionObject stringCompanionObject = StringCompanionObject.INSTANCE;
        String noteFormat = this.appContext.getString(StringRes.dvir_completion_note);
        Intrinsics.checkExpressionValueIsNotNull(noteFormat, "appContext.getString(R.s…ing.dvir_completion_note)");
        Object[] objArr = {InspectionType.PRE_TRIP.getLabel(this.appContext), assetName};
        String format = String.format(noteFormat, Arrays.copyOf(objArr, objArr.length));
        Intrinsics.checkExpressionValueIsNotNull(format, "java.lang.String.format(format, *args)");
        // Only histories inside the start and end window are searched; an empty result falls
        // through to false.
        List<IDriverHistory> historiesBetween$default = HistoryUtils.Companion.getHistoriesBetween$default(HistoryUtils.Companion, getHosAlgorithm().getHistory(), startTime, endTime, false, false, 24, null);
        if (!(historiesBetween$default instanceof Collection) || !historiesBetween$default.isEmpty()) {
            for (IDriverHistory iDriverHistory : historiesBetween$default) {
                if (iDriverHistory.getEventType() == EventType.Remark && iDriverHistory.getRecordStatus() == RecordStatus.Active
                        && Intrinsics.areEqual(iDriverHistory.getNote(), format)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Both steps receive this factory and the stored record, so the warning can later check
     * whether that record is still the latest.
     */
    private final void processDriverHistoryAsync(IDriverHistory iDriverHistory) {
        // Look up missing pre-trip DVIRs in the background, then warn on the main thread
        io.reactivex.Observable.fromCallable(new MissingPreTripDvirAssets(this, iDriverHistory)).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new PreTripDvirWarningHandler(this, iDriverHistory));
    }

    /**
     * Copies time, position, engine hours and odometer from the record into the cached status of
     * its vehicle, writes it to the database and puts it back in the application state. A null
     * record, or a vehicle with no cached status, changes nothing.
     */
    protected void updateAssetStatus(IDriverHistory iDriverHistory) {
        if (iDriverHistory != null) {
            AssetStatus assetStatus = this.appState.getAssetStatus(Long.valueOf(iDriverHistory.getVehicleAssetId()));
            if (assetStatus != null) {
                // A stored status with a strictly later time is kept as is; an equal event time is
                // still overwritten.
                if (assetStatus.getEventTime().compareTo(iDriverHistory.getEventTime()) > 0) {
                    return;
                }
                assetStatus.setEventTime(iDriverHistory.getEventTime());
                assetStatus.setLatitude(iDriverHistory.getLatitude());
                assetStatus.setLongitude(iDriverHistory.getLongitude());
                assetStatus.setTotalEngineHours(iDriverHistory.getEngineHours());
                assetStatus.setTotalOdometerKm(iDriverHistory.getOdometerKm());
                this.assetStatusDbHelper.update(assetStatus);
                this.appState.setAssetStatus(assetStatus);
            }
        }
    }

    /**
     * Fills a builder from the bus data snapshot, the reverse geocoder's current fix, the selected
     * asset and the session, and leaves the build to the caller. Missing engine hours or odometer
     * become 0.
     */
    protected DriverHistory.Builder createDriverHistoryBuilder(EventType eventType) {
        Intrinsics.checkParameterIsNotNull(eventType, "eventType");
        Double engineHours = this.vbusData.getEngineHours();
        double accumulatedOdometerKm = 0.0d;
        double engineHoursOrZero = engineHours != null ? engineHours.doubleValue() : 0.0d;
        Double odometerKm = this.vbusData.getOdometerKm();
        double odometerKmOrZero = odometerKm != null ? odometerKm.doubleValue() : 0.0d;
        OdometerSource odometerSource = this.useGpsOdometer ? OdometerSource.GPS : OdometerSource.ECU;
        // Accumulated distance is taken only while the sticky connection status reports connected.
        // Otherwise it stays 0, even if the bus data holds a value.
        if (EventBus.getDefault().getStickyEvent(ConnectionStatusEvent.class).getConnectionStatus().isConnected()) {
            Double accumulatedDistance = this.vbusData.getAccumulatedDistance();
            if (accumulatedDistance != null) {
                accumulatedOdometerKm = accumulatedDistance.doubleValue();
            }
        }
        ReverseGeocoder reverseGeocoder = this.appState.getReverseGeocoder();
        IAsset iAsset = null;
        String locationDescription;
        // The full geocoded address is used in AOBRD mode when the account asks for it. Otherwise
        // it is used for duty-status events when the user's country is Canada, and every other
        // case gets the shorter formatted location. The full-address paths call blockingFirst, so
        // the calling thread waits until the geocoder emits.
        if (this.regulationMode != RegulationMode.AOBRD || !this.accountPropertyUtil.useFullAddressForAobrd()) {
            if (getUserPreferenceUtil().getCountry() == Country.Canada && eventType.getAffectsDutyStatus()) {
                locationDescription = reverseGeocoder.getReverseGeocode(getUserPreferenceUtil().getOdometerUnits()).blockingFirst().getFullAddress();
            } else {
                locationDescription = reverseGeocoder.formatLocation(getUserPreferenceUtil().isYardMoveAllowed(), getUserPreferenceUtil().getOdometerUnits());
            }
        } else {
            locationDescription = reverseGeocoder.getReverseGeocode(getUserPreferenceUtil().getOdometerUnits()).blockingFirst().getFullAddress();
        }
        // The state comes from the geocoder's current coordinates and is left null when no state
        // boundary matches them.
        StateLocation stateLocation = this.stateBoundariesUtil.findLocation(reverseGeocoder.getLatitude(), reverseGeocoder.getLongitude());
        Long assetId = this.appState.getSelectedAssetId();
        if (assetId != null) {
            iAsset = this.equipmentUtil.getAssetById(assetId);
        }
        String vehicleVin = getVehicleVin(iAsset);
        boolean diagnosticIndicator = false;
        // The malfunction flag reflects any active malfunction on the asset. The diagnostic flag
        // here checks only stored diagnostic events for this user, and applyComplianceTest may
        // still set it later.
        boolean malfunctionIndicator = assetId != null && this.eldMalfunctionDbHelper.hasActiveMalfunction(assetId);
        if (assetId != null && this.eldMalfunctionDbHelper.hasDiagnosticEvent(getUserPreferenceUtil().getLastSyncId(), assetId.longValue())) {
            diagnosticIndicator = true;
        }
        // vehicleAssetId is 0 when no asset is selected. userIds and usernames list every linked
        // session, while userId and username further down describe this session alone.
        DriverHistory.Builder builder = new DriverHistory.Builder().vehicleAssetId(assetId != null ? assetId.longValue() : 0L).userIds(getUserSessionIds()).usernames(getUsernames()).diagnosticIndicator(diagnosticIndicator).locationSource(reverseGeocoder.getGpsSource());
        // Hours become whole seconds with the fraction truncated: 1.5 hours gives 5400 seconds,
        // and 0.0001 hours (0.36 s) gives 0.
        Duration standardSeconds = Duration.standardSeconds((long) (engineHoursOrZero * 3600.0d));
        Intrinsics.checkExpressionValueIsNotNull(standardSeconds, "Duration.standardSeconds… * engineHours).toLong())");
        DriverHistory.Builder locatedBuilder = builder.engineHours(standardSeconds).eventType(eventType).eventTime(this.eventTime).state(stateLocation != null ? stateLocation.getState() : null).withDistanceLastGpsKm(reverseGeocoder.getDistanceOffset()).latitude(reverseGeocoder.getLatitude()).longitude(reverseGeocoder.getLongitude()).locationDescription(locationDescription).malfunctionIndicator(malfunctionIndicator).odometerKm(odometerKmOrZero).odometerSource(odometerSource).recordStatus(RecordStatus.Active);
        // The record's regulation mode comes from the asset looked up here and defaults to AOBRD
        // when there is none. It is set apart from the factory's own mode field, which defaults to
        // ELD.
        RegulationMode regulationMode2 = iAsset != null ? iAsset.getRegulationMode() : null;
        if (regulationMode2 == null) {
            regulationMode2 = RegulationMode.AOBRD;
        }
        DriverHistory.Builder finalBuilder = locatedBuilder.regulationMode(regulationMode2).accumulatedDistance(accumulatedOdometerKm).userId(getUserPreferenceUtil().getLastSyncId()).username(this.userSession.getUsername());
        // Each call draws a new random UUID, so building twice yields two distinct records.
        return finalBuilder.uuid(UUID.randomUUID()).vin(vehicleVin);
    }

    /**
     * When checkAndRecord reports true, the record's diagnostic indicator is set; it is never
     * cleared here.
     */
    protected void applyComplianceTest(IDriverHistory iDriverHistory) {
        Intrinsics.checkParameterIsNotNull(iDriverHistory, "h");
        if (new MissingDataCheck(iDriverHistory, this.userSession, this.eldMalfunctionDbHelper, this.devicePrefs).checkAndRecord()) {
            iDriverHistory.setDiagnosticIndicator(true);
        }
    }

    /**
     * Returns null without storing anything when the factory is in AOBRD mode and the event type
     * code is not 1, 2 or 3. For example, a type 4 event under AOBRD yields null, while in any
     * other mode every type proceeds.
     */
    public IDriverHistory createEvent() {
        HashSet aobrdEventTypes = SetsKt.hashSetOf(new Integer[]{Integer.valueOf(1), Integer.valueOf(2), Integer.valueOf(3)});
        if (this.regulationMode == RegulationMode.AOBRD && !aobrdEventTypes.contains(Integer.valueOf(getEventType().getType()))) {
            return null;
        }
        IDriverHistory history = createDriverHistoryBuilder(getEventType()).build();
        // The compliance check runs before this call, so the diagnostic flag it sets is stored
        // with the record.
        applyComplianceTest(history);
        this.eldEventActions.createHistory(history);
        // The background pre-trip check starts only for Driving events, with DVIR and the pre-trip
        // check both enabled on the account and the session not reporting ready.
        if (!this.userSession.isReady() && this.accountPropertyUtil.isDvirEnabled() && getEventType() == EventType.Driving && this.accountPropertyUtil.isPreTripDvirCheckEnabled()) {
            processDriverHistoryAsync(history);
        }
        // Only records whose type code is 1 are pushed to integration points.
        if (history.getEventType().getType() == 1) {
            this.integrationPointsPublisher.sendDriverHistoryUpdate(history);
        }
        updateAssetStatus(history);
        // Any record that affects duty status ends automatic driving at that record's own event
        // time.
        if (history.isAffectingDutyStatus()) {
            this.eldEventActions.endAutoDriving(history.getEventTime());
        }
        return history;
    }

    /**
     * Records the event through createEvent and returns its history, or null when none was made.
     */
    public final IDriverHistory save() {
        return createEvent();
    }

    // Other names the callers use for save.
    public final IDriverHistory record() { return createEvent(); }
    public final IDriverHistory execute() { return createEvent(); }
    public final IDriverHistory send() { return createEvent(); }

    // Builds the record without storing it.
    public final IDriverHistory build() { return createDriverHistoryBuilder(getEventType()).build(); }

    /**
     * Prefers the bus VIN, then the asset serial number, each only when VinValidator accepts it,
     * and otherwise returns UNKNOWN_VIN. With no asset and an invalid bus VIN, the result is
     * unknown_vin.
     */
    private final String getVehicleVin(IAsset iAsset) {
        String fallbackVin;
        if (VinValidator.INSTANCE.isValidVin(this.vbusData.getVin())) {
            String vin = this.vbusData.getVin();
            if (vin != null) {
                return vin;
            }
            Intrinsics.throwNpe();
            throw null;
        } else if (VinValidator.INSTANCE.isValidVin(iAsset != null ? iAsset.getSerialNumber() : null)) {
            if (iAsset != null) {
                fallbackVin = iAsset.getSerialNumber();
            } else {
                Intrinsics.throwNpe();
                throw null;
            }
        } else {
            fallbackVin = this.UNKNOWN_VIN;
        }
        return fallbackVin;
    }
}

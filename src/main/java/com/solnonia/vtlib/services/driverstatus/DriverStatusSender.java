/*
 * Builds driver-status snapshots from hours-of-service calculations, vehicle-bus data and
 * location, stores them locally and uploads them. updateDriverStatuses holds a shared lock while
 * it walks the given sessions. For each qualifying session it derives the remaining cycle, shift,
 * drive and break times, fills a DriverStatus, saves it under a five-minute spacing rule, and
 * publishes integration updates for refreshing sessions. Uploads run as DriverStatusSendTask on
 * AsyncTask's executor, and only while the network is available. The constructor registers a
 * connectivity receiver that retries uploads and a content observer that keeps driverStatusLimit
 * in step with the account properties.
 */
package com.solnonia.vtlib.services.driverstatus;

import android.accounts.Account;
import android.content.ContentResolver;
import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import app.api.DriverStatusSync;
import app.event.VbusDataEvent;
import app.event.ConnectionStatusEvent;
import app.history.summary.GainTimeCalculator;
import hos.rules.exemptions.HosExceptionChecks;

import com.solnonia.hos.model.IAsset;
import com.solnonia.hos.model.IDriverDaily;
import com.solnonia.hos.model.IDriverHistory;
import com.solnonia.hos.model.IDriverViolation;
import com.solnonia.hos_integration.util.IntegrationPointsPublisher;
import com.solnonia.vtlib.app.UserSessionManager;
import com.solnonia.vtlib.app.VtApplication;
import com.solnonia.vtlib.model.IHosAlgorithm;
import com.solnonia.vtlib.model.IUserPreferenceUtil;
import com.solnonia.vtlib.model.IUserSession;
import com.solnonia.vtlib.model.impl.DriverStatus;
import com.solnonia.vtlib.model.impl.TriSpan;
import com.solnonia.vtlib.model.impl.User;
import com.solnonia.vtlib.model.impl.VbusData;
import com.solnonia.vtlib.preferences.VtDevicePreferences;
import com.solnonia.vtlib.provider.VtContract;
import com.solnonia.vtlib.provider.dao.AssetProvider;
import com.solnonia.vtlib.provider.dao.DriverStatusProvider;
import com.solnonia.vtlib.provider.dao.UserProvider;
import com.solnonia.vtlib.services.gps.ReverseGeocoder;
import com.solnonia.vtlib.util.AppHelper;
import com.solnonia.vtlib.util.HosAccountProperties;
import com.solnonia.vtlib.util.NetworkUtil;
import com.solnonia.vtlib.util.extensions.DateTimeUtils;

import java.util.List;
import java.util.Locale;
import java.util.Set;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import org.greenrobot.eventbus.EventBus;
import org.joda.time.DateTime;
import org.joda.time.Duration;
import org.joda.time.base.BaseDateTime;
import org.joda.time.base.BaseDuration;

public final class DriverStatusSender {

    public static final Companion Companion = new Companion(null);

    /**
     * Log tag taken from the simple class name.
     */
    private static final String TAG = DriverStatusSender.class.getSimpleName();

    private final HosAccountProperties accountPropertyUtil;
    private final AssetProvider assetDbHelper;
    private final Context context;
    private final DriverStatusSync driverStatusApiRequest;
    private final DriverStatusProvider driverStatusDbHelper;
    /**
     * Passed to insertAndTrim on each save; it is set once at construction and then replaced by
     * DriverStatusProviderObserver whenever the account-property table changes.
     */
    private int driverStatusLimit;
    private final VtDevicePreferences devicePrefs;
    private final NetworkUtil networkUtils;
    private final UserProvider userDbHelper;
    private final IntegrationPointsPublisher integrationPointsPublisher;
    private final ConnectivityReceiver connectivityReceiver;
    private final DriverStatusProviderObserver driverStatusObserver;
    /**
     * Minimum gap between stored statuses for one user unless bypassed: five minutes, that is
     * 300000 ms; it is set once and never re-read from settings.
     */
    private final long statusIntervalMillis;

    /**
     * Guards updateDriverStatuses; lockOf exposes it to other classes that must coordinate with
     * it.
     */
    private final Object lock;
    /**
     * Fixed at 20 and exposed through batchSizeOf; this class does not use it itself.
     */
    private final int batchSize;

    public DriverStatusSender(Context context, HosAccountProperties acctPropUtil, DriverStatusSync driverStatusApiRequest,
            VtDevicePreferences devicePrefs, AssetProvider assetDbHelper, NetworkUtil networkUtils, DriverStatusProvider driverStatusDbHelper,
            UserProvider userDbHelper, IntegrationPointsPublisher integrationPointsPublisher) {

        Intrinsics.checkParameterIsNotNull(context, "context");
        Intrinsics.checkParameterIsNotNull(acctPropUtil, "acctPropUtil");
        Intrinsics.checkParameterIsNotNull(driverStatusApiRequest, "driverStatusApiRequest");
        Intrinsics.checkParameterIsNotNull(devicePrefs, "devicePrefs");
        Intrinsics.checkParameterIsNotNull(assetDbHelper, "assetDbHelper");
        Intrinsics.checkParameterIsNotNull(networkUtils, "networkUtils");
        Intrinsics.checkParameterIsNotNull(driverStatusDbHelper, "driverStatusDbHelper");
        Intrinsics.checkParameterIsNotNull(userDbHelper, "userDbHelper");
        Intrinsics.checkParameterIsNotNull(integrationPointsPublisher, "integrationPointsPublisher");

        accountPropertyUtil = acctPropUtil;
        this.driverStatusApiRequest = driverStatusApiRequest;
        this.devicePrefs = devicePrefs;
        this.assetDbHelper = assetDbHelper;
        this.networkUtils = networkUtils;
        this.driverStatusDbHelper = driverStatusDbHelper;
        this.userDbHelper = userDbHelper;
        this.integrationPointsPublisher = integrationPointsPublisher;
        lock = new Object();
        batchSize = 20;

        BaseDuration fiveMinutesDuration = Duration.standardMinutes(5);
        Intrinsics.checkExpressionValueIsNotNull(fiveMinutesDuration, "Duration.standardMinutes(5)");
        statusIntervalMillis = fiveMinutesDuration.getMillis();

        // Only the application context is kept for later lookups of the session manager, labels
        // and the version name.
        Context applicationContext = context.getApplicationContext();
        Intrinsics.checkExpressionValueIsNotNull(applicationContext, "context.applicationContext");
        this.context = applicationContext;

        connectivityReceiver = new ConnectivityReceiver(this);
        // The observer's callbacks arrive on the main thread, so the limit is written there while
        // saves read it on whatever thread calls updateDriverStatuses.
        driverStatusObserver = new DriverStatusProviderObserver(this, new Handler(Looper.getMainLooper()));

        driverStatusLimit = accountPropertyUtil.getDriverStatusCacheSize();

        ContentResolver cr = context.getContentResolver();
        // Passing false means only notifications for the table URI itself trigger the observer,
        // not ones for URIs below it.
        cr.registerContentObserver(VtContract.AccountPropertyTable.getUri(), false, driverStatusObserver);


        IntentFilter connectivityFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);

        // The receiver is registered on the context passed in, not on the application context
        // stored above.
        context.registerReceiver(connectivityReceiver, connectivityFilter);
    }

    /**
     * These static helpers let other classes, such as ConnectivityReceiver and
     * DriverStatusProviderObserver, reach private state and behavior; each adds no logic of its
     * own.
     */
    public static final void deleteStatuses(DriverStatusSender sender, List<DriverStatus> statuses) {
        sender.deleteAndLogStatuses(statuses);
    }

    public static final Context contextOf(DriverStatusSender sender) {
        return sender.context;
    }

    public static final int batchSizeOf(DriverStatusSender sender) {
        return sender.batchSize;
    }

    public static final int driverStatusLimitOf(DriverStatusSender sender) {
        return sender.driverStatusLimit;
    }

    public static final DriverStatusSync driverStatusApiRequestOf(DriverStatusSender sender) {
        return sender.driverStatusApiRequest;
    }

    public static final DriverStatusProvider driverStatusDbHelperOf(DriverStatusSender sender) {
        return sender.driverStatusDbHelper;
    }

    public static final NetworkUtil networkUtilsOf(DriverStatusSender sender) {
        return sender.networkUtils;
    }

    public static final Object lockOf(DriverStatusSender sender) {
        return sender.lock;
    }

    public static final HosAccountProperties accountPropertyUtilOf(DriverStatusSender sender) {
        return sender.accountPropertyUtil;
    }

    public static final String getTag() {
        return TAG;
    }

    /**
     * Routed through uploadStatusAsync, so nothing is queued while the network is unavailable.
     */
    public static final void uploadStatus(DriverStatusSender sender, Account account, long userServerId) {
        sender.uploadStatusAsync(account, userServerId);
    }

    /**
     * The value is stored as given, with no range check, and applies from the next save on.
     */
    public static final void setDriverStatusLimit(DriverStatusSender sender, int driverStatusLimit) {
        sender.driverStatusLimit = driverStatusLimit;
    }

    /**
     * scheduleSend gates storing and uploading, and bypassInterval skips the five-minute spacing;
     * integration publishing depends on neither.
     */
    public final void updateDriverStatuses(Set<? extends IUserSession> userSessions, boolean scheduleSend, boolean bypassInterval) {

        Intrinsics.checkParameterIsNotNull(userSessions, "userSessions");

        // The whole loop, including database lookups and hours-of-service calculations, runs under
        // the lock, so concurrent callers such as the poller take turns.
        synchronized (lock) {
            // One instant is shared by every span calculation in this call; the event time stored
            // on each status is taken separately, later.
            DateTime now = DateTime.now();

            for (IUserSession userSession : userSessions) {
                IUserPreferenceUtil userPref = userSession.getUserPreferenceUtil();
                long accountId = userPref.getLastSyncId();
                User user = userDbHelper.findByServerId(accountId);

                // A session is processed only when isLoggingOut is true and its user record is
                // either missing or not inactive; every other session is skipped with no status
                // built.
                if (userSession.isLoggingOut() && (user == null || !user.isInactive())) {
                    IHosAlgorithm hosAlg = userSession.getHosAlgUpdateManager().getHosAlgorithm();

                    IDriverHistory currentStatus = hosAlg.getFirstHistory();
                    IDriverDaily today = hosAlg.getDailyAt(now);

                    TriSpan personalSpan = hosAlg.getPersonalUseSpan(now, today);
                    Duration availablePersonal = personalSpan.getLeft();
                    Duration availablePersonalMax = personalSpan.getLimit();
                    TriSpan onDutySpan = hosAlg.getOnDutySpan(now, today);

                    // Each remaining time is capped by the broader ones before it; for example,
                    // with 10h of cycle left and 6h of on-duty left, the shift time becomes 6h.
                    Duration availableOnDuty = DateTimeUtils.minOf(availablePersonal, onDutySpan.getLeft());
                    Duration availableOnDutyMax = DateTimeUtils.minOf(availablePersonalMax, onDutySpan.getLimit());

                    TriSpan drivingSpan = hosAlg.getDrivingSpan(now, today);

                    // Continuing the example with 8h of driving left, the minimum of 10h, 6h and
                    // 8h is 6h; the same capping applies to the max values.
                    Duration availableDriving = DateTimeUtils.minOfAll(availablePersonal, availableOnDuty, drivingSpan.getLeft());
                    Duration availableDrivingMax = DateTimeUtils.minOfAll(availablePersonalMax, availableOnDutyMax, drivingSpan.getLimit());

                    TriSpan sleeperSpan = hosAlg.getSleeperSpan(now, today);
                    // The sleeper time is folded in as well; with 4h of sleeper left the drive
                    // value becomes 4h. Only this result is stored as the available drive, while
                    // availableDriving only feeds this step.
                    Duration availableDrive = DateTimeUtils.minOfAll(availablePersonal, availableOnDuty, availableDriving, sleeperSpan.getLeft());
                    Duration availableDriveMax = DateTimeUtils.minOfAll(availablePersonalMax, availableOnDutyMax, availableDrivingMax, sleeperSpan.getLimit());

                    GainTimeCalculator.GainTime gainTime = GainTimeCalculator.INSTANCE.calculate(hosAlg, now);

                    IDriverViolation nextViolation = currentStatus.getNextViolation();

                    UserSessionManager usm = VtApplication.Companion.getUserSessionManager(context);
                    // Latitude, longitude, GPS source and the formatted location below all come
                    // from this one location state.
                    ReverseGeocoder geocoder = usm.getLocationState();

                    VbusData vbusData = EventBus.getDefault().getStickyEvent(VbusDataEvent.class).getVbusData();

                    DriverStatus.Builder statusBuilder = new DriverStatus.Builder();
                    statusBuilder.setAccountServerId(devicePrefs.getSolnoniaAccountId());
                    // Cycle and shift take the personal-use and on-duty values respectively, not
                    // the driving value.
                    statusBuilder.setAvailableCycle(availablePersonal);
                    statusBuilder.setAvailableDrive(availableDrive);
                    statusBuilder.setAvailableShift(availableOnDuty);
                    statusBuilder.setEventType(currentStatus.getEventType());
                    statusBuilder.setEventTime(DateTime.now());
                    statusBuilder.setVbusConnected(vbusData.isVbusConnected());
                    statusBuilder.setGainTimeHowMuch(gainTime.getHowMuch());
                    statusBuilder.setGainTimeWhen(gainTime.getWhen());
                    // The label is rendered in English whatever the device locale is.
                    statusBuilder.setGainTimeWhich(gainTime.getWhich().getLabel(context, Locale.ENGLISH));
                    statusBuilder.setGainTimeHowMuchNextDay(gainTime.getGainTimeHowMuchNextDay());
                    statusBuilder.setGpsSource(geocoder.getGpsSource());
                    statusBuilder.setFuelLevel(vbusData.getFuelLevel());
                    statusBuilder.setLatitude(geocoder.getLatitude());
                    statusBuilder.setLongitude(geocoder.getLongitude());
                    statusBuilder.setMobileOSVersion(Build.VERSION.RELEASE);
                    // With no upcoming violation, both the title and the timestamp are stored as
                    // null.
                    statusBuilder.setNextViolation(nextViolation != null ? nextViolation.getTitle() : null);
                    statusBuilder.setNextViolationTimestamp(nextViolation != null ? nextViolation.getTimestamp() : null);
                    Double odometerKm = vbusData.getOdometerKm();
                    // A missing odometer or speed reading is stored as 0.0 rather than left unset.
                    statusBuilder.setOdometerKm(odometerKm != null ? odometerKm : 0.0);
                    statusBuilder.setSoftwareVersion(AppHelper.INSTANCE.getVersionName(context));
                    Double speedKph = vbusData.getSpeedKph();
                    statusBuilder.setSpeedKph(speedKph != null ? speedKph : 0.0);
                    statusBuilder.setUserServerId(accountId);

                    IAsset asset;
                    // Ready sessions use the device's selected vehicle, and other sessions fall
                    // back to the session manager's selected asset id.
                    if (userSession.isReady()) {
                        asset = assetDbHelper.findById(devicePrefs.getAssetIdFromSelectedVehicle());
                    } else {
                        asset = assetDbHelper.findById(VtApplication.Companion.getUserSessionManager(context).getSelectedAssetId());
                    }

                    // With no matching asset the id is null, and the save check below then skips
                    // this session.
                    statusBuilder.setAssetId(asset != null ? asset.getId() : null);
                    statusBuilder.setLocation(geocoder.formatLocation(userPref.isYardMoveAllowed(), userPref.getOdometerUnits()));
                    // This overwrites the vehicle-bus flag set earlier, so the stored value
                    // reflects the sticky ConnectionStatusEvent.
                    statusBuilder.setVbusConnected(EventBus.getDefault().getStickyEvent(ConnectionStatusEvent.class).getConnectionStatus().isConnected());
                    statusBuilder.setVehiclePowerOn(VtApplication.Companion.getUserSessionManager(context).getPowerOn());

                    // The available break is filled only when the daily check reports on-duty time
                    // remaining; otherwise the builder keeps whatever default it has.
                    if (new HosExceptionChecks(today, hosAlg.getCountry()).hasOnDutyTimeRemaining()) {
                        TriSpan offDutySpan = hosAlg.getOffDutySpan(now, today);
                        statusBuilder.setAvailableBreak(offDutySpan.getLeft());
                    }

                    // Storing and uploading need both a real asset, with an id above 0, and
                    // scheduleSend.
                    if (asset != null && asset.getId() > 0 && scheduleSend) {
                        saveStatus(userSession.getAccount(), statusBuilder.build(), bypassInterval);
                    }

                    // Refreshing sessions publish to integration points regardless of asset or
                    // scheduleSend, and this publish includes the max values that the stored
                    // status omits.
                    if (userSession.isRefreshing()) {
                        integrationPointsPublisher.sendDriverStatusUpdate(
                                availablePersonal, availableDrive, availableOnDuty, availablePersonalMax,
                                availableDriveMax, availableOnDutyMax, today, gainTime, now, currentStatus, userSession);
                    }
                }
            }

            Unit unit = Unit.INSTANCE;
        }
    }

    /**
     * Stores the new status when the user has no earlier one, when more than five minutes have
     * passed since the most recent one, or when the interval check is bypassed. For example, with
     * the last status at 10:00, a status at 10:04 is dropped unless bypassed, and one at 10:06 is
     * stored. An upload is requested in every case, so previously stored statuses still go out.
     */
    private final void saveStatus(Account account, DriverStatus status, boolean bypassStatusInterval) {
        List<DriverStatus> recentList = driverStatusDbHelper.listRecent(status.getUserServerId(), 1);
        DriverStatus recent = CollectionsKt.firstOrNull(recentList);
        if (recent != null) {
            // Subtracting the earlier instant's epoch millis gives a DateTime whose getMillis is
            // the gap in milliseconds; if the clock went backwards the gap is negative and fails
            // the check.
            BaseDateTime timeBetweenStatuses = status.getEventTime().minus(recent.getEventTime().getMillis());
            Intrinsics.checkExpressionValueIsNotNull(timeBetweenStatuses, "timeBetweenStatuses");
            // The comparison is strict, so a gap of exactly five minutes is not enough.
            if (timeBetweenStatuses.getMillis() > statusIntervalMillis || bypassStatusInterval) {
                driverStatusDbHelper.insertAndTrim(status, driverStatusLimit);
            }
        } else {
            driverStatusDbHelper.insertAndTrim(status, driverStatusLimit);
        }

        uploadStatusAsync(account, status.getUserServerId());
    }

    /**
     * Offline calls are dropped rather than queued; ConnectivityReceiver asks for uploads again
     * when connectivity changes.
     */
    private final void uploadStatusAsync(Account account, long userServerId) {
        if (networkUtils.isNetworkAvailable()) {
            AsyncTask.execute(new DriverStatusSendTask(this, userServerId, account));
        }
    }

    /**
     * Reached through the static deleteStatuses; logs at verbose level the count the provider
     * reports as deleted.
     */
    private final void deleteAndLogStatuses(List<DriverStatus> statuses) {
        int deleted = driverStatusDbHelper.deleteBatch(statuses);
        Log.v(TAG, deleted + " driver statuses deleted");
    }

    /**
     * Holds no members and exists only as the static Companion instance.
     */
    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}

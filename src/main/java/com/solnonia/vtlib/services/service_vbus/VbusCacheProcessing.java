/*
 * Turns the live vbus data stream into automatic duty-status events: power on and off from engine
 * RPM, driving from speed, and on duty once the vehicle stays stationary. The constructor loads
 * the latest stored driver history, computes the speed threshold, subscribes to the connection's
 * stream and registers on the EventBus. dispose() undoes the registration, the subscription and
 * any stationary timer, and has to be called once the instance is done. Each stream item passes an
 * EldModePredicate filter and then a chain of consumers, which reach back through the public
 * static accessors to feed processSpeed and processPower. Each of those feeds its own
 * ThresholdCounter, and the powerOn flag set from RPM gates driving events on the speed side.
 */
package com.solnonia.vtlib.services.service_vbus;

import android.util.Log;

import com.solnonia.hos.model.IDriverHistory;
import com.solnonia.hos.model.impl.EventType;
import com.solnonia.hos.model.impl.HosException;
import com.solnonia.hos.model.impl.RegulationMode;
import com.solnonia.vtlib.app.UserSessionManager;
import com.solnonia.vtlib.app.VtApplication;
import com.solnonia.vtlib.exceptions.VtReportErrorException;
import com.solnonia.vtlib.model.IUserSession;
import com.solnonia.vtlib.model.impl.VbusData;
import com.solnonia.vtlib.preferences.VtDevicePreferences;
import com.solnonia.vtlib.provider.dao.AssetProvider;
import com.solnonia.vtlib.provider.dao.DriverHistoryDao;
import com.solnonia.vtlib.util.AppHelper;
import com.solnonia.vtlib.util.BoundedQueue;
import com.solnonia.vtlib.util.HosAccountProperties;

import java.util.Iterator;
import java.util.concurrent.TimeUnit;

import app.di.component.AppComponent;
import app.driverhistory.EventFactory;
import app.event.VehicleUpdatedEvent;
import app.crash.ErrorLogger;
import app.bluetooth.VehicleConnection;
import hos.rules.exemptions.DistanceUnits;
import com.crashlytics.android.Crashlytics;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.joda.time.DateTime;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;

/**
 * VbusCacheProcessing takes speed and power (RPM) data from the vbus data stream and
 * processes it to trigger automatic on-duty, driving and power events.
 */
public final class VbusCacheProcessing {

    /**
     * Capacity of each of the four debug caches, the RPM ones included.
     */
    private static final int NUM_RECENT_SPEED_VALUES = 15;
    /**
     * Speed samples above this are dropped before they reach the cache or the filter.
     */
    private static final double MAX_SANE_SPEED_MPH = 165.0;
    /**
     * RPM samples above this are dropped the same way in processPower.
     */
    private static final int MAX_SANE_RPM = 10000;

    /**
     * At most one live timer exists: startStationaryTimer leaves a running one alone, and
     * processSpeed disposes it when speed rises above the threshold.
     */
    private Disposable stationaryTimer;
    private Disposable processingSubscription;

    // local mutable driver state
    private boolean powerOn;

    private final AssetProvider assetDbHelper;
    private final VtDevicePreferences devicePrefs;
    private final EventFactory eventFactory;
    private final VehicleConnection vbusManager;
    private VbusVehicle selectedVehicle;

    private final String TAG;

    private final AppComponent appComponent;

    private final UserSessionManager driverSettings;
    private final HosAccountProperties accountPropertyUtil;
    private final DriverHistoryDao driverHistoryDbHelper;

    /**
     * Speed multiplier used for vehicles not in AOBRD mode.
     */
    private final double defaultMultiplier;

    /**
     * hosSession comes from the background session and drives the forced, disabled and paused
     * checks and the driver history cache. userSession supplies the threshold preferences and is
     * the session passed to every created event.
     */
    private final IUserSession hosSession;
    private final IUserSession userSession;

    /**
     * Written by goOnDutyAuto and processSpeed and read through currentEventType; volatile so a
     * write on one thread, such as an RxJava timer callback, is seen on others.
     */
    private volatile IDriverHistory currentDriverHistory;

    /**
     * Product of a multiplier and a distance multiplier; for example, an AOBRD threshold of 10
     * with a distance multiplier of 1.6 gives 16.0.
     */
    private double speedThreshold;

    private final Observable<VbusData> vbusDataStream;

    /**
     * Configurable speed threshold filter
     */
    private final ThresholdCounter speedFilter;

    /**
     * Configurable rpm threshold filter
     */
    private final ThresholdCounter rpmFilter;

    // cache the most recent vbus data in case a driver history needs be created
    private VbusData latestVbusData;

    // cache speeds, rpm values and their timestamps for debugging purposes
    private final BoundedQueue<Double> speedCache;
    private final BoundedQueue<Double> rpmCache;
    /**
     * Timestamps are added only when present, so a timestamp cache can hold fewer entries than its
     * value cache and the two need not line up one to one.
     */
    private final BoundedQueue<DateTime> speedTimestampCache;
    private final BoundedQueue<DateTime> rpmTimestampCache;

    ////////////////  Lifecycle //////////////

    public VbusCacheProcessing(AssetProvider assetDbHelper, VtDevicePreferences devicePrefs,
            EventFactory eventFactory, VehicleConnection vbusManager, VbusVehicle selectedVehicle) {
        this.assetDbHelper = assetDbHelper;
        this.devicePrefs = devicePrefs;
        this.eventFactory = eventFactory;
        this.vbusManager = vbusManager;
        this.selectedVehicle = selectedVehicle;
        TAG = VbusCacheProcessing.class.getSimpleName();
        appComponent = VtApplication.Companion.getInstance().getAppComponent();
        driverSettings = appComponent.getUserSessionManager();
        accountPropertyUtil = appComponent.getAccountPropertyUtil();
        driverHistoryDbHelper = appComponent.getDriverHistoryDbHelper();
        defaultMultiplier = 5.0;

        hosSession = driverSettings.requireBackgroundSession();
        userSession = driverSettings.getUserSession();

        // Loaded before the stream is subscribed so the first status checks already see the stored
        // status; it may be null, which currentEventType handles.
        currentDriverHistory = loadDriverHistory();

        // speed threshold automatically set by account, allow user
        // threshold for aobrd as configured by account settings
        double multiplier;
        double distanceMultiplier;
        // Computed inline rather than through updateSpeedThreshold, because that method also
        // writes to speedFilter, which does not exist yet at this point. Both paths must give the
        // same value.
        if (this.selectedVehicle.getRegulationMode() == RegulationMode.AOBRD) {
            multiplier = userSession.getUserPreferences().hasCustomAobrdSpeedThreshold()
                    ? userSession.getUserPreferences().getAobrdSpeedThreshold()
                    : accountPropertyUtil.getAobrdSpeedThreshold();
            distanceMultiplier = AppHelper.INSTANCE.getDistanceMultiplier(
                    userSession.getUserPreferences().getUnitOfDistance());
        } else {
            multiplier = defaultMultiplier;
            distanceMultiplier = DistanceUnits.DEFAULT.getDistanceMultiplier();
        }
        speedThreshold = multiplier * distanceMultiplier;

        // observe vbus data pumped from the device
        vbusDataStream = this.vbusManager.vbusDataStream();

        // configure vbus speed analyzer with the speed threshold
        speedFilter = new ThresholdCounter(speedThreshold, this.vbusManager.getRetryCount());

        // configure vbus power analyzer with the rpm threshold from account properties
        rpmFilter = new ThresholdCounter(accountPropertyUtil.getRpmThreshold(), this.vbusManager.getRetryCount());

        // Starts as an empty VbusData so goOnDutyAuto has data to pass before any stream item
        // replaces it through setLatestVbusData.
        latestVbusData = new VbusData();

        speedCache = new BoundedQueue<>(NUM_RECENT_SPEED_VALUES);
        rpmCache = new BoundedQueue<>(NUM_RECENT_SPEED_VALUES);
        speedTimestampCache = new BoundedQueue<>(NUM_RECENT_SPEED_VALUES);
        rpmTimestampCache = new BoundedQueue<>(NUM_RECENT_SPEED_VALUES);

        ErrorLogger.log$default(ErrorLogger.INSTANCE, TAG, "VbusCacheProcessing() objectId=" + toString(), null, 4, null);

        // Subscribing comes after every field is set, since items may reach the processing methods
        // as soon as the subscription exists.
        subscribeVbusData();

        // Registration lets onEvent receive VehicleUpdatedEvent until dispose() unregisters.
        EventBus.getDefault().register(this);
    }

    // Accessors used by the stream callbacks of this class
    public static final VtDevicePreferences getDevicePrefs(VbusCacheProcessing processing) {
        return processing.devicePrefs;
    }

    public static final VbusData getLatestVbusData(VbusCacheProcessing processing) {
        return processing.latestVbusData;
    }

    public static final VbusVehicle getSelectedVehicle(VbusCacheProcessing processing) {
        return processing.selectedVehicle;
    }

    public static final void triggerGoOnDuty(VbusCacheProcessing processing, DateTime vbusTimestamp) {
        processing.goOnDutyAuto(vbusTimestamp);
    }

    public static final boolean checkDrivingAt(VbusCacheProcessing processing, DateTime vbusTimestamp) {
        return processing.isDrivingAt(vbusTimestamp);
    }

    public static final void triggerPowerData(VbusCacheProcessing processing, double value, VbusData data) {
        processing.processPower(value, data);
    }

    public static final void triggerSpeedData(VbusCacheProcessing processing, double newSpeed, VbusData data) {
        processing.processSpeed(newSpeed, data);
    }

    public static final void setLatestVbusData(VbusCacheProcessing processing, VbusData data) {
        processing.latestVbusData = data;
    }

    public final void dispose() {

        ErrorLogger.log$default(ErrorLogger.INSTANCE, TAG, "starting dispose VbusCacheProcessing objectId=" + toString(), null, 4, null);

        // Stops vehicle updates, then the data stream, then any pending stationary timer; the
        // fields keep their disposed handles.
        EventBus.getDefault().unregister(this);
        disposeProcessingSubscription();
        disposeStationaryTimer();

        ErrorLogger.log$default(ErrorLogger.INSTANCE, TAG, "ending dispose VbusCacheProcessing objectId=" + toString(), null, 4, null);
    }

    ////////////////  Processing ////////////

    @Subscribe
    public final void onEvent(VehicleUpdatedEvent event) {
        // A null vehicle is reported to Crashlytics and ignored, leaving the previous vehicle and
        // threshold in place.
        if (event.getVehicle() == null) {
            Crashlytics.logException(new VtReportErrorException("VbusCacheProcessing: Unknown vehicle update", null));
            return;
        }

        selectedVehicle = VbusVehicle.Companion.fromAsset(event.getVehicle());  // update selected vehicle
        // The new vehicle may have a different regulation mode, so the threshold and speedFilter
        // are recomputed.
        updateSpeedThreshold();
    }

    private void subscribeVbusData() {
        // Disposing first keeps at most one processing chain attached to the stream.
        disposeProcessingSubscription();
        // Items failing EldModePredicate are dropped; the rest pass through the consumers in the
        // listed order.
        processingSubscription = vbusDataStream
                .filter(new EldModePredicate(this))
                .doOnNext(new StationaryTimeoutConsumer(this))
                .doOnNext(new OdometerPowerDataConsumer(this))
                .doOnNext(new EngineHoursConsumer(this))
                .doOnNext(new VbusDataConsumer(this))
                .subscribe();
    }

    private void disposeStationaryTimer() {
        Disposable timer = this.stationaryTimer;
        if (timer != null) {
            timer.dispose();
        }
    }

    private void disposeProcessingSubscription() {
        Disposable subscription = this.processingSubscription;
        if (subscription != null) {
            subscription.dispose();
        }
    }

    /**
     * Same formula as the constructor, and it also pushes the new value into speedFilter so later
     * samples are judged against it.
     */
    private void updateSpeedThreshold() {
        double multiplier;
        double distanceMultiplier;
        if (selectedVehicle.getRegulationMode() == RegulationMode.AOBRD) {
            multiplier = userSession.getUserPreferences().hasCustomAobrdSpeedThreshold()
                    ? userSession.getUserPreferences().getAobrdSpeedThreshold()
                    : accountPropertyUtil.getAobrdSpeedThreshold();
            distanceMultiplier = AppHelper.INSTANCE.getDistanceMultiplier(
                    userSession.getUserPreferences().getUnitOfDistance());
        } else {
            multiplier = defaultMultiplier;
            distanceMultiplier = DistanceUnits.DEFAULT.getDistanceMultiplier();
        }

        speedThreshold = multiplier * distanceMultiplier;

        speedFilter.setThreshold(speedThreshold);
    }

    /**
     * Resolves the duty status in force at vbusTimestamp. It falls back to OffDuty when neither
     * source has an event or the chosen event has no type.
     */
    private EventType currentEventType(DateTime vbusTimestamp) {
        IDriverHistory cacheCheck = null;

        // When auto duty status is forced, the cache is skipped and only the stored history
        // counts.
        if (!hosSession.isAutoDutyStatusForced()) {
            // get the first cached status at or before the specified time
            Iterator iterator = kotlin.sequences.SequencesKt.filter(
                    kotlin.collections.CollectionsKt.asSequence(kotlin.collections.CollectionsKt.reversed(hosSession.getDriverHistoryCache().getDriverHistories())),
                    DriverHistoryFilter.INSTANCE).iterator();
            // Walks the filtered cache list from its end and stops at the first entry whose time
            // is at or before vbusTimestamp.
            while (iterator.hasNext()) {
                IDriverHistory history = (IDriverHistory) iterator.next();
                if (history.getEventTime().compareTo(vbusTimestamp) <= 0) {
                    cacheCheck = history;
                    break;
                }
            }
        }

        // get most recent history from database
        IDriverHistory dbCheck = this.currentDriverHistory;

        // use the most recent driver history by time
        IDriverHistory currentEvent = cacheCheck;
        if (dbCheck != null) {
            if (cacheCheck != null) {
                // The later event wins, and on equal times the cache entry is kept; a cache entry
                // at 10:00 and a stored one at 10:05 gives the stored one.
                if (cacheCheck.getEventTime().compareTo(dbCheck.getEventTime()) < 0) {
                    currentEvent = dbCheck;
                }
            } else {
                currentEvent = dbCheck;     // cache result is null, use db result
            }
        }

        if (currentEvent != null) {
            EventType eventType = currentEvent.getEventType();
            if (eventType != null) {
                return eventType;
            }
        }
        return EventType.OffDuty;
    }

    private void goOnDutyAuto(DateTime vbusTimestamp) {
        // The checks are skipped when auto duty status is forced; otherwise a disabled or paused
        // setting or a NotCmv exception blocks the event. The same rule guards
        // startStationaryTimer and the driving branch of processSpeed.
        if (!hosSession.isAutoDutyStatusForced() && (hosSession.getUserPreferences().isAutoDutyStatusDisabled()
                || hosSession.getUserPreferences().isAutoDutyStatusPaused()
                || hosSession.getUserPreferences().getHosExceptions().contains(HosException.NotCmv))) {
            return;
        }

        Log.i(TAG, "goOnDutyAuto: " + DateTime.now().toString("hh:mm:ss"));

        // Keeping the saved event lets isDrivingAt see it without a database reload.
        this.currentDriverHistory = eventFactory.createAutoOnDutyEvent(userSession, latestVbusData, vbusTimestamp).save();
    }

    private void startStationaryTimer() {
        // only one active stationary timer may exist
        Disposable timer = this.stationaryTimer;
        // A running timer is left alone, so repeated slow samples do not restart the countdown.
        if (timer != null && !timer.isDisposed()) {
            return;
        }

        if (!hosSession.isAutoDutyStatusForced() && (hosSession.getUserPreferences().isAutoDutyStatusDisabled()
                || hosSession.getUserPreferences().isAutoDutyStatusPaused()
                || hosSession.getUserPreferences().getHosExceptions().contains(HosException.NotCmv))) {
            return;
        }

        DateTime onDutyStartTime = DateTime.now();
        // Counts down only while the current status is Driving, and for AOBRD vehicles only when
        // the account enables auto on duty.
        if (isDrivingAt(onDutyStartTime) && (
                selectedVehicle.getRegulationMode() == RegulationMode.ELD ||
                        accountPropertyUtil.isAobrdAutoOnDutyEnabled())) {

            // Fires after the stationary timeout plus a one-minute delay; a 300-second timeout
            // hands the phone-time onDutyStartTime to OnDutyStartConsumer about 6 minutes later.
            this.stationaryTimer = Observable.timer(devicePrefs.getVehicleStationaryTimeoutSeconds().getMillis(),
                    TimeUnit.MILLISECONDS)
                    .delay(1L, TimeUnit.MINUTES)
                    .subscribe(new OnDutyStartConsumer(this, onDutyStartTime));

            Log.i(TAG, "Stationary Timer: " + DateTime.now().toString("hh:mm:ss"));
        }
    }

    private void processSpeed(double newSpeed, VbusData data) {
        // Rejected samples leave the caches, the filter and the timer untouched.
        if (newSpeed > MAX_SANE_SPEED_MPH) {
            return;
        }

        // cache last n speed samples and timestamps
        speedCache.add(newSpeed);

        DateTime cacheTime = data.getSpeedTimestamp();
        if (cacheTime != null) {
            speedTimestampCache.add(cacheTime);
        }

        // add new speed sample to the speed filter
        speedFilter.addSample(newSpeed);

        // The latest sample alone controls the timer: above the threshold cancels it and below
        // starts it. When neither check holds, the timer is left as it is.
        if (speedFilter.isLatestAboveThreshold()) {
            disposeStationaryTimer();
        } else if (speedFilter.isLatestBelowThreshold()) {
            startStationaryTimer();
        }

        // driving only starts automatically while power is on
        if (speedFilter.isAboveThreshold() && powerOn) {
            if (!hosSession.isAutoDutyStatusForced() && (hosSession.getUserPreferences().isAutoDutyStatusDisabled()
                    || hosSession.getUserPreferences().isAutoDutyStatusPaused()
                    || hosSession.getUserPreferences().getHosExceptions().contains(HosException.NotCmv))) {
                return;
            }

            // Falls back to phone time when the data has no timestamp.
            DateTime eventTimestamp = data.getTimestamp();
            if (eventTimestamp == null) {
                eventTimestamp = DateTime.now();
            }

            // A driving event is created only when the status at that time is not already Driving,
            // so continued speed does not add one event per sample. The cached speeds and
            // timestamps are logged first.
            if (!isDrivingAt(eventTimestamp)) {
                // status doesn't match speed
                ErrorLogger.log$default(ErrorLogger.INSTANCE, "Auto Driving Event, recent cache speed values: ",
                        speedCache.toString(), null, 4, null);
                ErrorLogger.log$default(ErrorLogger.INSTANCE, "Auto Driving Event, recent cache timestamps: ",
                        speedTimestampCache.toString(), null, 4, null);
                // Stored so the next isDrivingAt sees Driving right away.
                currentDriverHistory = eventFactory.createAutoDrivingEvent(userSession, data, eventTimestamp).save();
            }
        }
    }

    private void processPower(double value, VbusData data) {

        if (value > MAX_SANE_RPM) {
            return;
        }

        // cache last n rpm samples and timestamps
        rpmCache.add(value);

        DateTime localTime = data.getRpmTimestamp();
        if (localTime != null) {
            rpmTimestampCache.add(localTime);
        }

        // add rpm to rpm filter
        rpmFilter.addSample(value);

        // cache current power state, if states change at end, then its a power change
        boolean previousPowerState = this.powerOn;

        // capture local state information
        Double currentRpmState = data.getEngineRpm();

        // update power states after applying the filter
        if (rpmFilter.isAboveThreshold()) {
            this.powerOn = true;
        } else if (rpmFilter.isBelowThreshold() && currentRpmState != null && currentRpmState == 0.0) {
            // Power turns off only when the filter is below the threshold and the data's own
            // engine RPM is exactly 0.0; a low but nonzero reading keeps powerOn true.
            this.powerOn = false;
        }

        // if power state has changed, an event has occurred
        if (previousPowerState != this.powerOn) {

            // Reached only on a transition: with powerOn false, the filter rising above its
            // threshold gives one power-on event, and later above-threshold samples give none.
            DateTime vbusTimestamp = data.getTimestamp();
            if (vbusTimestamp == null) {
                vbusTimestamp = DateTime.now();     // otherwise get phone now time
            }

            if (this.powerOn) {
                Log.i(TAG, "cache data PowerOn: " + vbusTimestamp.toString("hh:mm:ss"));
                eventFactory.createPowerOnEvent(userSession, data, assetDbHelper, vbusTimestamp).save();
            } else {
                Log.i(TAG, "cache data PowerOff: " + vbusTimestamp.toString("hh:mm:ss"));
                eventFactory.createPowerOffEvent(userSession, data, assetDbHelper, vbusTimestamp).save();
            }

            // Cached RPM values and timestamps are logged after every power transition.
            ErrorLogger.log$default(ErrorLogger.INSTANCE, "Auto Power Event, recent cache RPM values: ",
                    rpmCache.toString(), null, 4, null);
            ErrorLogger.log$default(ErrorLogger.INSTANCE, "Auto Power Event, recent cache timestamps: ",
                    rpmTimestampCache.toString(), null, 4, null);
        }
    }

    ////////////////  Helpers ///////////////

    private boolean isDrivingAt(DateTime vbusTimestamp) {
        // Driving means the resolved status at that time is exactly EventType.Driving.
        return currentEventType(vbusTimestamp) == EventType.Driving;
    }

    private IDriverHistory loadDriverHistory() {
        // Latest stored status for this user and the selected vehicle; null is allowed.
        long userId = userSession.getUserPreferences().getUserId();
        return driverHistoryDbHelper.getLatestStatusForAsset(userId, selectedVehicle.getVehicleId());
    }
}

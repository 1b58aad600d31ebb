/*
 * Turns a live vehicle-data stream into hours-of-service records and prompts. Speed and RPM
 * readings pass through threshold filters whose crossings create automatic driving, power-on/off
 * and on-duty records, and sampled data is saved for sync. RxJava timers handle stationary,
 * not-logged-in, next-day, intermediate-driving and malfunction-sync work. The constructor wires
 * everything up and starts the connection, and dispose() tears it down in one pass. Helper
 * consumer, receiver and listener classes reach the private state (driving, powerOn, timers,
 * lastOnDutyHistory) through the companion's static accessors, so those accessors are the only way
 * in from outside.
 */
package com.solnonia.vtlib.services.service_vbus

import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.SharedPreferences
import android.location.LocationManager
import android.preference.PreferenceManager
import android.util.Log
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.crashlytics.android.Crashlytics
import com.solnonia.hos.model.IAsset
import com.solnonia.hos.model.IDriverHistory
import com.solnonia.hos.model.IModel
import com.solnonia.hos.model.impl.EventType
import com.solnonia.hos.model.impl.GpsSource
import com.solnonia.hos.model.impl.HosException
import com.solnonia.hos.model.impl.OdometerUnits
import com.solnonia.hos.model.impl.RecordOrigin
import com.solnonia.hos.model.impl.RecordStatus
import com.solnonia.hos.model.impl.RegulationMode
import com.solnonia.hos.model.impl.RestState
import com.solnonia.hos.units.SpeedUnitConverter
import com.solnonia.hos_integration.util.IntegrationPointsPublisher
import com.solnonia.vtlib.R
import com.solnonia.vtlib.activities.OneMinuteConfirmOnDutyActivityDialog
import com.solnonia.vtlib.app.UserSessionManager
import com.solnonia.vtlib.app.VtApplication
import app.bluetooth.VehicleConnection
import app.driverhistory.EventFactory
import com.solnonia.vtlib.exceptions.VtReportErrorException
import app.crash.ErrorLogger
import app.event.EnabledEvent
import app.event.VbusDataEvent
import app.event.VehicleUpdatedEvent
import com.solnonia.vtlib.model.IHosAlgorithm
import com.solnonia.vtlib.model.IUserPreferenceUtil
import com.solnonia.vtlib.model.IUserSession
import com.solnonia.vtlib.model.OnHosAlgChangeListener
import com.solnonia.vtlib.model.OnUserPreferenceChangeListener
import com.solnonia.vtlib.model.impl.EldMalfunction
import com.solnonia.vtlib.model.impl.VbusData
import app.permission.Permission
import app.permission.PermissionHelper
import com.solnonia.vtlib.preferences.VtDevicePreferences
import com.solnonia.vtlib.provider.dao.AssetProvider
import com.solnonia.vtlib.provider.dao.DeviceManagerConnectionDbHelper
import com.solnonia.vtlib.provider.dao.EldMalfunctionDao
import com.solnonia.vtlib.provider.dao.VbusDataProvider
import app.request.ServerRequestType
import com.solnonia.vtlib.sync.syncadapter.SyncRequestManager
import com.solnonia.vtlib.util.AppHelper
import com.solnonia.vtlib.util.EquipmentUtil
import com.solnonia.vtlib.util.BoundedQueue
import com.solnonia.vtlib.util.HosAccountProperties
import com.solnonia.vtlib.util.SystemFeatures
import com.solnonia.vtlib.util.UserPermissionChecker
import com.solnonia.vtlib.util.VbusErrorDialogActivity
import com.solnonia.vtlib.util.VinValidator
import com.solnonia.vtlib.vbus.utils.NotLoggedInDialogActivity
import io.reactivex.disposables.Disposable
import io.reactivex.Observable
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.joda.time.DateTime
import org.joda.time.Duration
import java.util.concurrent.TimeUnit

/**
 * vbusVehicle is a var because onEvent replaces it when the same vehicle is updated; fields
 * derived from it at construction (vehicleId, gpsSource) keep their first values.
 */
class VbusConnectionHandler(
        private val assetDbHelper: AssetProvider,
        private val connStatusDbHelper: DeviceManagerConnectionDbHelper,
        private val devicePrefs: VtDevicePreferences,
        private val eldMalfunctionDbHelper: EldMalfunctionDao,
        private val equipmentUtil: EquipmentUtil,
        private val eventFactory: EventFactory,
        private val integrationPointsPublisher: IntegrationPointsPublisher,
        private val syncHelper: SyncRequestManager,
        private val userSession: IUserSession,
        private val userUtils: UserPermissionChecker,
        private var vbusVehicle: VbusVehicle,
        private val vbusDataDbHelper: VbusDataProvider,
        private val vbusManager: VehicleConnection
) : OnHosAlgChangeListener {

    private val TAG: String = VbusConnectionHandler::class.java.simpleName
    /**
     * These three come from the application component while the object is being built, so
     * VtApplication.instance must already be set up.
     */
    private val accountPropertyUtil: HosAccountProperties = VtApplication.instance.appComponent.accountPropertyUtil
    private val applicationState: UserSessionManager = VtApplication.instance.appComponent.applicationState
    private val appContext: Context = VtApplication.instance.appComponent.applicationContext
    /**
     * Speed threshold used outside AOBRD mode, multiplied by SpeedUnitConverter.defaultFactor() to
     * get distance.
     */
    private val defaultSpeed = 5.0

    private val userPreferenceUtil: IUserPreferenceUtil = userSession.userPreferenceUtil
    /**
     * Captured once here and changed later only through accessSetDistanceUnit;
     * updateDistanceThreshold reads this field, while the initializer below reads the preference
     * directly.
     */
    private var odometerUnits: OdometerUnits = userPreferenceUtil.odometerUnits

    /**
     * Threshold handed to speedFilter. In AOBRD mode it is defaultViewIndex when the user is
     * exempt from personal use, otherwise the account's drivingSpeedThreshold, times the unit
     * multiplier. For example, a threshold of 10 with multiplier m gives 10 × m. Other modes use
     * 5.0 × defaultFactor().
     */
    private var distance: Double = if (vbusVehicle.regulationMode == RegulationMode.AOBRD) {
        (if (userPreferenceUtil.isExemptFromPersonalUse) userPreferenceUtil.defaultViewIndex else accountPropertyUtil.drivingSpeedThreshold).toDouble() *
                AppHelper.INSTANCE.getDistanceMultiplier(userPreferenceUtil.odometerUnits)
    } else {
        defaultSpeed * SpeedUnitConverter.defaultFactor()
    }

    /**
     * Shared source for the processing chain, the next-day timer and the intermediate-event
     * timers. RxJava's sample emits only when an item arrived during the period, so none of these
     * fire while no data is flowing.
     */
    private val vbusDataObservable: Observable<VbusData> = vbusManager.vbusDataStream()
    private val vehicleId: Long = vbusVehicle.vehicleId
    /**
     * Sampling period for saveDataTimer. A new value takes effect only after startProcessing
     * rebuilds the chain.
     */
    private var vbusSaveDataInterval: Duration = Duration.standardSeconds(userPreferenceUtil.vbusSaveIntervalSeconds)

    /**
     * Upper-cased last valid VIN that updateVin acted on; a repeat of the same VIN skips all
     * checks.
     */
    private var lastVin: String? = null
    /**
     * Set from automatic driving and on-duty records this class saves. currentHistory prefers it
     * while it is newer than the algorithm's last history. Marked volatile because timer and
     * stream callbacks write it off the caller's thread.
     */
    @Volatile
    private var lastOnDutyHistory: IDriverHistory? = null
    /**
     * driving follows the speed filter's crossings and powerOn follows the RPM filter. Both are
     * also cleared by resetVbusState.
     */
    private var driving = false
    private var powerOn = false

    /**
     * Non-null means a malfunction-sync timeout was scheduled; endMalfunctionTimer closes the open
     * SyncEngine malfunction only in that case.
     */
    private var malSyncTimer: Disposable? = null
    private var fiveMinuteTimer: Disposable? = null
    private var lastDrivingHistory: IDriverHistory? = null
    private var drivingEventTimer: Disposable? = null
    private var nextDayTimer: Disposable? = null
    private var stationaryTimer: Disposable? = null
    private var saveDataTimer: Disposable? = null
    private var notLoggedInTimer: Disposable? = null
    /**
     * Stops the not-logged-in dialog from being scheduled again until disposeNotLoggedInTimer
     * resets it.
     */
    private var notLoggedInShown = false
    private var oneMinuteTimer: Disposable? = null
    private var warningShown = false
    private var vbusConnected = false
    private var gpsRequired = true
    @Volatile
    private var isDisposed = false

    /**
     * Both filters take the connection's retryCount. The speed threshold can move through
     * setThreshold, but the RPM threshold is fixed at construction.
     */
    private val speedFilter = ThresholdCounter(distance, vbusManager.retryCount)
    private val rpmFilter = ThresholdCounter(accountPropertyUtil.engineRpmThreshold.toDouble(), vbusManager.retryCount)
    private val gpsSource: GpsSource = vbusVehicle.gpsSource
    private var powerOnEnabled = true
    private var syncEnabled: Boolean = userPreferenceUtil.isVbusDataSyncEnabled
    /**
     * When true, this suppresses automatic driving records and the stationary timer.
     */
    private var notCmv: Boolean = userPreferenceUtil.hosExceptions.contains(HosException.NotCmv)

    private val powerReceiver = StopChainReceiver(this)
    private val timeChangeReceiver = TimeChangedReceiver(this)

    /**
     * Fixed-size windows of the last 15 readings and timestamps. They exist only to be logged when
     * an automatic driving or power event is created.
     */
    private val recentSpeeds = BoundedQueue<Double>(15)
    private val recentRpms = BoundedQueue<Double>(15)
    private val recentSpeedTimes = BoundedQueue<DateTime>(15)
    private val recentRpmTimes = BoundedQueue<DateTime>(15)

    /**
     * These three constants are read only by the companion accessors.
     */
    private val minSpeed = 5.0
    private val distanceStep = 0.25
    private val maxSpeedLimit = 160.0

    /**
     * These are assigned inside init and kept so dispose() can unregister the same instances.
     */
    private val hosListener: OnUserPreferenceChangeListener
    private val prefListener: SharedPreferences.OnSharedPreferenceChangeListener
    private val defaultPrefs: SharedPreferences

    /**
     * startProcessing runs before any receiver or listener is registered, so the first stream
     * items can arrive before the rest is wired. The connection listener is installed before
     * start() so callbacks have a target from the start.
     */
    init {
        ErrorLogger.logMessage(TAG, "VbusProcessing() objectId=" + toString())
        startProcessing()

        LocalBroadcastManager.getInstance(appContext).registerReceiver(powerReceiver,
                IntentFilter("STOP_ON_DUTY_CHAIN_AND_INTER_SUBSCRIPTION"))

        appContext.registerReceiver(timeChangeReceiver, IntentFilter().apply {
            addAction(Intent.ACTION_TIMEZONE_CHANGED)
            addAction(Intent.ACTION_TIME_CHANGED)
        })

        // Registration routes VehicleUpdatedEvent to onEvent until dispose() unregisters it.
        EventBus.getDefault().register(this)

        vbusManager.setListener(VbusCallbackAdapter(this))
        vbusManager.start()

        hosListener = VbusPreferenceListener(this)

        prefListener = VbusSharedPreferenceListener(this)

        @Suppress("DEPRECATION")
        defaultPrefs = PreferenceManager.getDefaultSharedPreferences(appContext)
        defaultPrefs.registerOnSharedPreferenceChangeListener(prefListener)

        userSession.userPreferenceUtil.addListener(hosListener)

        userSession.hosAlgUpdateManager.addListener(this)

        // The intermediate-event timer is armed immediately if the current last history is already
        // an active driving record.
        scheduleNextDayTimer()
        scheduleIntermediateEvent(userSession.hosAlgorithm.lastHistory)
    }

    /**
     * Handles four cases. A null vehicle is only reported. A different vehicle id shows an error
     * and stops the service. A vehicle with its data bus disabled stops the service silently.
     * Anything else refreshes vbusVehicle and the speed threshold.
     */
    @Subscribe
    fun onEvent(event: VehicleUpdatedEvent) {
        // The property is declared non-null, but the event can come from Java with a null, hence
        // the suppressed warning.
        @Suppress("SENSELESS_COMPARISON")
        if (event.vehicle == null) {
            Crashlytics.logException(VtReportErrorException("VbusProcessing: Unknown vehicle update", null))
        } else if (vbusVehicle.vehicleId != event.vehicle.id) {
            val title = appContext.getString(
              R.string.error_title_vbus_vehicle_changed)

            val message = appContext.getString(
              R.string.error_message_vbus_vehicle_changed)

            VbusService.showErrorDialog(appContext, title, message)
            VbusService.stopVbusService()
        } else if (!event.vehicle.isVbusEnabled) {
            VbusService.stopVbusService()
        } else {
            // A regulation-mode change on the same vehicle switches between the AOBRD and default
            // threshold formulas here.
            vbusVehicle = VbusVehicle.Companion.fromAsset(event.vehicle)
            updateDistanceThreshold()
        }
    }

    /**
     * Opens the error dialog without a retry button. FLAG_ACTIVITY_NEW_TASK is required because
     * the start comes from the application context, not an activity.
     */
    private fun showVinWarningDialog() {

        val msg = appContext.getString(R.string.warning_vin_mismatch)
        val title = appContext.getString(R.string.warning_vin_title_mismatch)
        ErrorLogger.logMessage(TAG, msg)
        if (VtApplication.instance.appComponent.userPreferenceUtil.isDebugMode) {
            ErrorLogger.logMessage(TAG, "VbusProcessing.showVinWarningDialog " + msg)
        }
        val intent = Intent(appContext, VbusErrorDialogActivity::class.java)
        intent.putExtra("TITLE", title)
        intent.putExtra("MESSAGE", msg)
        intent.putExtra("ARG_SHOW_RETRY_BUTTON", false)
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK)
        appContext.startActivity(intent)
    }

    /**
     * Disposes any previous timer first. With RxJava's doFinally, that disposal also runs the old
     * timer's VbusUpdateTask. In AOBRD mode the timer is skipped unless the account enables it.
     * The delay runs from now to one second past getNextChangeTime(now + 1 day). For example, if
     * that is 00:00:01 and it is now 22:00, the delay is 7,201,000 ms.
     */
    private fun scheduleNextDayTimer() {
        disposeNextDayTimer()

        if (vbusVehicle.regulationMode == RegulationMode.AOBRD &&
        !accountPropertyUtil.isAobrdNextDayTimerEnabled) {
            return
        }

        val instant = DateTime.now()
        val endOfToday = userSession.hosAlgorithm.getNextChangeTime(instant.plusDays(1)).plus(Duration.standardSeconds(1))
        val millisUntilTomorrow = Duration(instant, endOfToday).millis

        // take(1) completes after the first sample, which is the first period end that saw data.
        // doFinally then runs VbusUpdateTask on completion or on disposal.
        nextDayTimer = vbusDataObservable
                .sample(millisUntilTomorrow, TimeUnit.MILLISECONDS)
                .take(1)
                .doOnNext(NextDayTimerConsumer(this))
                .doFinally(VbusUpdateTask(this))
                .subscribe()
    }

    /**
     * One-shot: after one minute ResetVbusFlagConsumer runs once. startProcessing creates a new
     * one each time it runs.
     */
    private fun startOneMinuteTimer() {
        oneMinuteTimer = Observable.timer(1, TimeUnit.MINUTES)
                .subscribe(ResetVbusFlagConsumer(this))
    }

    /**
     * Its start time is captured now and given to the consumer so it can refer back to when the
     * wait began.
     */
    private fun startFiveMinuteTimer() {
        disposeFiveMinuteTimer()
        val subscriptionStartTime = DateTime.now()
        fiveMinuteTimer = Observable.timer(5, TimeUnit.MINUTES)
                .subscribe(NoVbusDataTimerConsumer(this, subscriptionStartTime))
    }

    /**
     * Leaves a live timer alone. Otherwise it arms only when auto sync is off, the user is not
     * logged in, notCmv is false, the current history is driving, and the mode is ELD or AOBRD
     * with the stationary timer enabled. After the stationary timeout StoppedTimerConsumer runs,
     * and one minute later OnDutyTimerConsumer runs, both with the same start time.
     */
    private fun startStationaryTimer() {
        val timerRunning = stationaryTimer != null && !stationaryTimer!!.isDisposed()
        if (timerRunning) {
            return
        }
        if (!userPreferenceUtil.isAutoSync
                && !userPreferenceUtil.isLoggedIn
                && !notCmv && isDriving()
                && (vbusVehicle.regulationMode == RegulationMode.ELD || accountPropertyUtil.isAobrdStationaryTimerEnabled)) {

            val stationarySubscriptionTime = DateTime.now()
            stationaryTimer = Observable.timer(devicePrefs.getVehicleStationaryTimeoutSeconds().millis, TimeUnit.MILLISECONDS)
                    .doOnNext(StoppedTimerConsumer(this, stationarySubscriptionTime))
                    .delay(1, TimeUnit.MINUTES)
                    .subscribe(OnDutyTimerConsumer(this, stationarySubscriptionTime))
            Log.i(TAG, "Stationary Timer: " + DateTime.now().toString("hh:mm:ss"))
        }
    }
    /**
     * Nothing happens until the connection has been started before, per the device preferences.
     */
    private fun startNotLoggedInTimer() {
        if (!devicePrefs.isVbusPreviouslyStarted())
            return
        // This runs only when the session is ready and the dialog is not showing. An existing
        // live timer is left running rather than restarted.
        if (userSession.isReady
                && !notLoggedInShown
                && (notLoggedInTimer == null || notLoggedInTimer!!.isDisposed())) {
            // driving is checked when the minute ends, not when the timer is set, so a drop below
            // the threshold in between suppresses the dialog.
            notLoggedInTimer = Observable.timer(1, TimeUnit.MINUTES)
                    .subscribe { if (driving) showNotLoggedInDialog() }
        }
    }

    /**
     * Every upstream item passes through the doOnNext consumers in the listed order. Only items
     * accepted by GpsAcquiredPredicate reach the sampler. The chain is subscribed only through
     * saveDataTimer, so disposing that timer stops all of these consumers too.
     */
    private fun startProcessing() {
        disposeSaveDataTimer()

        startOneMinuteTimer()
        startFiveMinuteTimer()

        val observable = vbusDataObservable
                .doOnNext(SerialNumberConsumer(this))
                .doOnNext(RpmConsumer(this))
                .doOnNext(FuelLevelConsumer(this))
                .doOnNext(IntegrationPublishConsumer(this))
                .doOnNext(VbusDataUpdateConsumer(this))

                .doOnNext(VbusDataProcessConsumer(this))
                .doOnNext(VbusConnectedConsumer(this))
                .filter(GpsAcquiredPredicate(this))

        // At each interval the latest item that passed the filter goes to VbusDataEventConsumer;
        // an interval with no item emits nothing.
        saveDataTimer = observable
                .sample(vbusSaveDataInterval.millis, TimeUnit.MILLISECONDS)
                .subscribe(VbusDataEventConsumer(this))
    }

    private fun disposeNextDayTimer() {
        nextDayTimer?.dispose()
        nextDayTimer = null
    }

    /**
     * When a sync timeout was pending, this cancels it and closes any still-open SyncEngine
     * malfunction at the current time.
     */
    private fun endMalfunctionTimer() {
        if (malSyncTimer != null) {
            malSyncTimer!!.dispose()

            val endTimerTime = DateTime.now()
            saveMalfunctionEnd(endTimerTime)
        }
        malSyncTimer = null
    }

    private fun disposeOneMinuteTimer() {
        if (oneMinuteTimer != null) {
            oneMinuteTimer!!.dispose()
        }
        oneMinuteTimer = null
    }

    private fun disposeFiveMinuteTimer() {
        if (fiveMinuteTimer != null) {
            fiveMinuteTimer!!.dispose()
        }
    }

    /**
     * Clearing lastDrivingHistory lifts scheduleIntermediateEvent's same-record guard, so the same
     * driving record can be rescheduled.
     */
    private fun disposeDrivingEventTimer() {
        if (drivingEventTimer != null) {
            drivingEventTimer!!.dispose()
        }
        lastDrivingHistory = null
    }

    private fun disposeStationaryTimer() {
        if (stationaryTimer != null) {
            stationaryTimer!!.dispose()
        }
    }

    /**
     * Also broadcasts the kill action so a showing not-logged-in dialog closes, and clears
     * notLoggedInShown so it can be shown again later.
     */
    private fun disposeNotLoggedInTimer() {
        if (notLoggedInTimer != null) {
            notLoggedInTimer!!.dispose()
        }
        broadcastNotLoggedIn()
        notLoggedInShown = false
    }

    private fun disposeSaveDataTimer() {
        if (saveDataTimer != null) {
            saveDataTimer!!.dispose()
        }
    }

    /**
     * Same formula as the field initializer but with the odometerUnits field. Pushing the result
     * into speedFilter makes later readings use the new threshold.
     */
    private fun updateDistanceThreshold() {
        distance = if (vbusVehicle.regulationMode == RegulationMode.AOBRD) {
            (if (userPreferenceUtil.isExemptFromPersonalUse) userPreferenceUtil.defaultViewIndex else accountPropertyUtil.drivingSpeedThreshold).toDouble() *
                    AppHelper.INSTANCE.getDistanceMultiplier(odometerUnits)
        } else {
            defaultSpeed * SpeedUnitConverter.defaultFactor()
        }
        speedFilter.setThreshold(distance)
    }

    /**
     * Returns true unless the GPS speed check is on, location is enabled and permitted, and the
     * last known GPS fix reports a speed above 9. A missing fix or location service counts as low
     * speed.
     */
    private fun isLowSpeed(): Boolean {
        var lowSpeed = true
        val useGps = accountPropertyUtil.isGpsSpeedCheckEnabled
        if (useGps) {
            if (SystemFeatures.isLocationEnabled(appContext) && PermissionHelper.hasPermission(appContext, Permission.Location)) {
                val speed : Float?
                val locMgr = appContext.getSystemService(Context.LOCATION_SERVICE) as LocationManager?
                val l = locMgr?.getLastKnownLocation(LocationManager.GPS_PROVIDER)

                if (l != null)
                {
                    speed = l.speed
                } else speed = null

                if (speed != null && speed.toDouble() > 9) {
                    lowSpeed = false
                }
            }
        }
        return lowSpeed
    }

    /**
     * Example: if the algorithm's last history is 10:00 and this class saved an on-duty record at
     * 10:05, the 10:05 record is used. Once the algorithm's last history is equal or later, that
     * one wins.
     */
    private val currentHistory: IDriverHistory
        get() {
            val curHist = userSession.hosAlgorithm.lastHistory
            val lastOnDuty = lastOnDutyHistory
            return if (lastOnDuty != null && curHist.timestamp.compareTo(lastOnDuty.timestamp) < 0) lastOnDuty else curHist
        }

    /**
     * True only for a driving record created automatically. processSpeed uses it so one crossing
     * does not produce a second automatic driving record.
     */
    private fun isAutoDriving(): Boolean {
        val h = currentHistory
        return h.getEventType() == EventType.Driving && h.recordOrigin == RecordOrigin.Auto
    }

    private fun isDriving(): Boolean {
        return currentHistory.getEventType() == EventType.Driving
    }

    private fun showNotLoggedInDialog() {
        val intent = Intent(appContext, NotLoggedInDialogActivity::class.java)
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        appContext.startActivity(intent)
        notLoggedInShown = true
    }

    /**
     * Readings above 165.0 are dropped before any state changes. A crossing above starts driving,
     * cancels the stationary timer and closes the confirm dialog. A crossing below stops driving,
     * arms the stationary timer and cancels the not-logged-in timer. EnabledEvent is posted for
     * every accepted reading.
     */
    private fun processSpeed(mph: Double, data: VbusData) {
        if (mph > 165.0) return

        recentSpeeds.add(mph)
        data.speedTimestamp?.let { recentSpeedTimes.add(it) }

        speedFilter.add(mph)
        if (speedFilter.crossedAbove()) {
            driving = true
            disposeStationaryTimer()
            sendKillConfirmDialog(false)
        } else if (speedFilter.crossedBelow()) {
            driving = false
            startStationaryTimer()
            disposeNotLoggedInTimer()
        }
        // While above the threshold with power on, this saves an automatic driving record and its
        // data if none is current. Because the saved record becomes currentHistory, later readings
        // see isAutoDriving() and skip this.
        if (speedFilter.isAbove() && powerOn) {
            startNotLoggedInTimer()

            if (!isAutoDriving() && !userPreferenceUtil.isLoggedIn && !userPreferenceUtil.isAutoSync
                    && !notCmv) {

                ErrorLogger.logMessage("Auto Driving Event, recent speed values: ", recentSpeeds.toString())
                ErrorLogger.logMessage("Auto Driving Event, recent timestamps: ", recentSpeedTimes.toString())

                val now = DateTime.now()
                lastOnDutyHistory = eventFactory.createDrivingEvent(userSession, data, now).save()

                // The IModel view gives the saved record's id, which links the stored data to it.
                val history: IModel? = lastOnDutyHistory
                saveVbusData(data, history?.id)
            }
        }
        EventBus.getDefault().post(EnabledEvent(driving))
    }

    /**
     * Local broadcast only; the boolean is passed as NO_VBUS_DATA_RECEIVED.
     */
    private fun sendKillConfirmDialog(mDataReceived: Boolean) {
        val intent = Intent("KILL_CONFIRM_ON_DUTY_DIALOG")
        intent.putExtra("NO_VBUS_DATA_RECEIVED", mDataReceived)
        LocalBroadcastManager.getInstance(appContext).sendBroadcast(intent)
    }

    /**
     * Non-active records are ignored. An active driving record arms the intermediate timer and any
     * other active record cancels it.
     */
    override fun onHosAlgChanged(hosAlg: IHosAlgorithm) {
        val dh = hosAlg.lastHistory
        if (dh.recordStatus != RecordStatus.Active) {
            return
        }

        if (dh.getEventType() == EventType.Driving) {
            scheduleIntermediateEvent(dh)
        } else {
            disposeDrivingEventTimer()
        }
    }

    /**
     * Listeners, receivers and EventBus are removed before the timers so no new callbacks start
     * work. Android's unregisterReceiver throws if the receiver is not registered, so this must
     * run once. endMalfunctionTimer closes an open malfunction and disposeNotLoggedInTimer
     * broadcasts the dialog kill. The connection is disposed last.
     */
    fun dispose() {
        isDisposed = true
        ErrorLogger.logMessage(TAG, "starting dispose VbusProcessing objectId=$this")
        defaultPrefs.unregisterOnSharedPreferenceChangeListener(prefListener)
        userPreferenceUtil.removeListener(hosListener)
        userSession.hosAlgUpdateManager.removeListener(this)
        LocalBroadcastManager.getInstance(appContext).unregisterReceiver(powerReceiver)
        appContext.unregisterReceiver(timeChangeReceiver)

        EventBus.getDefault().unregister(this)

        disposeSaveDataTimer()
        disposeOneMinuteTimer()
        endMalfunctionTimer()

        disposeFiveMinuteTimer()

        disposeStationaryTimer()
        disposeDrivingEventTimer()
        disposeNextDayTimer()
        disposeNotLoggedInTimer()
        connStatusDbHelper.endOpenConnections()
        vbusManager.dispose()
        ErrorLogger.logMessage(TAG, "ending dispose VbusProcessing objectId=$this")
    }

    private fun broadcastNotLoggedIn() {
        val intent = Intent(NotLoggedInDialogActivity.getKillAction())
        LocalBroadcastManager.getInstance(appContext).sendBroadcast(intent)
    }

    /**
     * Schedules only outside AOBRD, with power on, and when no MalSync event is stored for this
     * vehicle. The rule set id is read now, not when the timer fires.
     */
    private fun scheduleMalfunctionSync(data: VbusData) {
        val ruleSetId = userPreferenceUtil.userServerId
        if (vbusVehicle.regulationMode != RegulationMode.AOBRD && powerOn) {
            if (!eldMalfunctionDbHelper.hasEventOfType(vehicleId, EventType.MalSync)) {
                malSyncTimer = Observable.timer(accountPropertyUtil.malSyncTimeout.millis, TimeUnit.MILLISECONDS)
                        .subscribe(SyncTimeoutConsumer(this, ruleSetId, data))
            }
        }
    }

    /**
     * Only the latest SyncEngine record is considered, and it is updated only while its end time
     * is still null.
     */
    private fun saveMalfunctionEnd(endTimerTime: DateTime) {
        val syncFail = eldMalfunctionDbHelper.findLatestEvent(vehicleId, EventType.SyncEngine)

        if (syncFail != null && syncFail.endTimestamp == null) {
            val endFail = EldMalfunction.Builder(syncFail)
            endFail.endTimestamp(endTimerTime)
            eldMalfunctionDbHelper.update(endFail.build())
        }
    }

    /**
     * Applies only in ELD mode when the account has not disabled unidentified driving from
     * discrepancy; the handler receives this reading.
     */
    private fun processVehicleData(data: VbusData) {
        if (vbusVehicle.regulationMode == RegulationMode.ELD && !accountPropertyUtil.isDisableUnidentifiedDrivingFromDiscrepancy) {
            applicationState.requestAssetStatusUpdate(VbusAssetStatusHandler(this, data))
        }
    }

    /**
     * Does nothing when sync is off. Only data with id 0 is stored, and it is stamped with the
     * optional event id, this vehicle, the user and DIRTY before an incremental sync is requested.
     */
    private fun saveVbusData(data: VbusData?, eventId: Long?) {
        if (!syncEnabled) return

        if (data != null && data.id == 0L) {
            eventId?.let { data.eventId = it }
            data.vehicleId = vehicleId
            data.userServerId = userPreferenceUtil.userServerId
            data.restState = RestState.DIRTY
            vbusDataDbHelper.insert(data)

            syncHelper.requestSync(ServerRequestType.INCREMENTAL_SYNC, userSession)
        }
    }

    /**
     * v must not be null or the !! throws. Invalid VINs leave lastVin unchanged and are checked
     * again next time. A stored VIN with a leading "-" is compared without it, so stored "-X" and
     * reading "X" raise no warning. On mismatch the warning shows and the selected asset gets the
     * new VIN, which is saved only if the user may edit assets.
     */
    private fun updateVin(v: String?) {
        val potentialVin = v!!.toUpperCase()
        if (potentialVin != lastVin && VinValidator.isValidVin(v)) {
            val currentVin = if (vbusVehicle.vin.startsWith("-")) vbusVehicle.vin.substring(1) else vbusVehicle.vin
            if (v != currentVin) {
                showVinWarningDialog()

                val asset: IAsset? = applicationState.selectedAsset

                if (asset != null) {
                    asset.vin = v
                    if (userUtils.canEditAssets(userPreferenceUtil.userServerId)) {
                        equipmentUtil.updateAsset(asset)
                    }
                }
            }
            lastVin = v.toUpperCase()
        }
    }

    /**
     * Readings above 10000 are dropped. Power turns on whenever the filter is above. It turns off
     * only when the filter is below and engineHours is exactly 0.0, so a low RPM with engineHours
     * 1234.5 leaves power on. Each change saves a PowerOn or PowerOff record and logs the recent
     * window.
     */
    private fun processRpm(rawRpm: Double, data: VbusData) {
        val maxRpm = 10000
        if (rawRpm > maxRpm) return

        recentRpms.add(rawRpm)
        data.rpmTimestamp?.let { recentRpmTimes.add(it) }

        rpmFilter.add(rawRpm)
        val wasPowerOn = powerOn
        val engineHours = data.engineHours

        if (rpmFilter.isAbove()) {
            powerOn = true
        } else if (rpmFilter.isBelow() && engineHours != null && engineHours == 0.0) {
            powerOn = false
        }

        // generate PowerOn or PowerOff event
        if (wasPowerOn != powerOn) {
            val now = DateTime.now()

            if (powerOn) {
                Log.i(TAG, "PowerOn: " + now.toString("hh:mm:ss"))
                eventFactory.createPowerOnEvent(userSession, data, assetDbHelper, now).save()
            } else {
                Log.i(TAG, "PowerOff: " + DateTime.now().toString("hh:mm:ss"))
                eventFactory.createPowerOffEvent(userSession, data, assetDbHelper, now).save()
            }
            ErrorLogger.logMessage("Auto Power Event, recent RPM values: ", recentRpms.toString())
            ErrorLogger.logMessage("Auto Power Event, recent timestamps: ", recentRpmTimes.toString())
        }
    }

    /**
     * Acts only while the current history is driving. The data comes from the latest sticky
     * VbusDataEvent, and the saved record becomes lastOnDutyHistory.
     */
    private fun goOnDutyAuto(time: DateTime) {
        Log.i(TAG, "goOnDutyAuto: " + DateTime.now().toString("hh:mm:ss"))

        if (isDriving()) {
            val data = EventBus.getDefault().getStickyEvent(VbusDataEvent::class.java).vbusData
            lastOnDutyHistory = eventFactory.createOnDutyEvent(userSession, data, time).save()
        }
    }

    /**
     * Adds at most one DiagSync record per minute. For example, with the last diagnostic at
     * 10:00:00, a call at 10:00:40 adds nothing and one at 10:01:05 adds a record and moves
     * lastSyncDiagnostic to the given time.
     */
    private fun checkSyncDiagnostic(data: VbusData, time: DateTime) {
        ErrorLogger.logMessage(TAG,
                "userSession.getLastSyncDiagnostic()=" + userSession.lastSyncDiagnostic.toString()
                        + " now: " + DateTime.now().toString()
                        + " before: " + userSession.lastSyncDiagnostic.plusMinutes(1).isBeforeNow)
        if (userSession.lastSyncDiagnostic.plusMinutes(1).isBeforeNow) {
            ErrorLogger.logMessage(TAG, "adding sync diagnostic")
            eventFactory.createDiagnosticEvent(userSession, data, EventType.DiagSync,
                    "Engine Sync Diagnostic (did not acquire data fields within 5 seconds)", time).save()
            userSession.lastSyncDiagnostic = time
        }
    }

    /**
     * A new SyncEngine malfunction starting at cutOff is inserted only when none exists or the
     * latest is already closed. It returns true on insert and false when an open one already
     * covers the vehicle.
     */
    private fun insertSyncFailureEvent(ruleSetId: Long, cutOff: DateTime): Boolean {
        val syncFail = eldMalfunctionDbHelper.findLatestEvent(vehicleId, EventType.SyncEngine)
        ErrorLogger.logMessage(TAG, "insertFiveSecondSyncFailureMonitoringEvent syncFail=" + (syncFail?.toString() ?: "null"))
        if (syncFail == null || syncFail.endTimestamp != null) {
            ErrorLogger.logMessage(TAG, "syncFail.getEndTimestamp()=" + if (syncFail != null) syncFail.endTimestamp else "null")
            val engineSyncMalfunction = EldMalfunction.Builder()
                            .beginTimestamp(cutOff)
                            .description(EventType.SyncEngine.description)
                            .eventType(EventType.SyncEngine)
                            .withUserServerId(ruleSetId)
                            .vehicleAssetId(vehicleId)
                            .restState(RestState.DIRTY)
            ErrorLogger.logMessage(TAG, "SyncEngine inserted")
            eldMalfunctionDbHelper.insert(engineSyncMalfunction.build())
            return true
        }
        return false
    }

    /**
     * Skips when a timer is live, when not in ELD mode, or when this same driving record already
     * has a timer.
     */
    private fun scheduleIntermediateEvent(dh: IDriverHistory) {
        if (drivingEventTimer != null && !drivingEventTimer!!.isDisposed()) return

        if (dh.recordStatus == RecordStatus.Active && dh.getEventType() == EventType.Driving) {
            if (vbusVehicle.regulationMode != RegulationMode.ELD) return

            if (lastDrivingHistory?.timestamp == dh.timestamp) return

            val freq = devicePrefs.getIntermediateEventFrequency()
            val now = DateTime.now()
            val elapsed = Duration(dh.timestamp, now).millis.toDouble()
            val elapsedFreq = elapsed / freq.millis
            val wholeIntervals = elapsedFreq.toLong()
            // Worked example: with a 60-minute frequency and 150 minutes since the driving record,
            // elapsedFreq is 2.5, wholeIntervals is 2, offset is 30 minutes and the duration is
            // 30 minutes. When elapsed is an exact multiple, such as 120 minutes, offset is a
            // full 60 minutes and the duration is 60 minutes.
            val offset = ((1 - (elapsedFreq - wholeIntervals)) * freq.millis).toLong()
            val duration = Duration(offset)

            // One shot (for the 1st event)
            val intermediateStartObservable = vbusDataObservable
                    .sample(duration.millis, TimeUnit.MILLISECONDS)
                    .take(1)

            // Repeating (for all subsequent events)
            val intermediateRepeatObservable = vbusDataObservable
                    .sample(freq.millis, TimeUnit.MILLISECONDS)

            // concat subscribes to the repeating stream only after the one-shot completes, so
            // repeats are spaced by freq from the first intermediate event.
            drivingEventTimer = Observable.concat(intermediateStartObservable, intermediateRepeatObservable)
                    .subscribe(VbusDataEventConsumer(this))
            lastDrivingHistory = dh
        }
    }

    /**
     * Shows the confirm dialog only for a logged-in driver whose session is not ready while the
     * current history is driving. It passes the timer start time and the no-data flag.
     */
    private fun showGoOnDutyDialog(data: DateTime?, mLocServiceNotWorking: Boolean) {
        if (userSession.isDriverLoggedIn
                && !userSession.isReady
                && isDriving()) {
            Log.i(TAG, "showGoOnDutyDialog: " + DateTime.now().toString("hh:mm:ss"))
            val intent = Intent(appContext, OneMinuteConfirmOnDutyActivityDialog::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            intent.putExtra("ON_DUTY_TIMER_START_TIME", data)
            intent.putExtra("NO_VBUS_DATA_RECEIVED", mLocServiceNotWorking)
            appContext.startActivity(intent)
        }
    }

    /**
     * Static bridges for the helper consumer, receiver and listener classes. isMoving and
     * shouldRecordDriving both return isDriving(). onTimeChanged, processPendingUpdate and
     * accessOnStartTimeOfDayChanged all reschedule the next-day timer.
     */
    companion object {
        @JvmStatic fun getTag(h: VbusConnectionHandler) = h.TAG
        @JvmStatic fun getUserSession(h: VbusConnectionHandler) = h.userSession
        @JvmStatic fun getEventFactory(h: VbusConnectionHandler) = h.eventFactory
        @JvmStatic fun getIntegrationPointsPublisher(h: VbusConnectionHandler) = h.integrationPointsPublisher
        @JvmStatic fun getAccountPropertyUtil(h: VbusConnectionHandler) = h.accountPropertyUtil
        @JvmStatic fun getApplicationState(h: VbusConnectionHandler) = h.applicationState
        @JvmStatic fun getGpsSource(h: VbusConnectionHandler) = h.gpsSource
        @JvmStatic fun getVehicleConnection(h: VbusConnectionHandler) = h.vbusManager
        @JvmStatic fun isPowerOn(h: VbusConnectionHandler) = h.powerOn
        @JvmStatic fun isDrivingSession(h: VbusConnectionHandler) = h.driving
        @JvmStatic fun isMoving(h: VbusConnectionHandler) = h.isDriving()
        @JvmStatic fun shouldRecordDriving(h: VbusConnectionHandler) = h.isDriving()
        @JvmStatic fun isConnected(h: VbusConnectionHandler) = h.vbusConnected
        @JvmStatic fun setVbusConnected(h: VbusConnectionHandler, connected: Boolean) { h.vbusConnected = connected }
        @JvmStatic fun isGpsRequired(h: VbusConnectionHandler) = h.gpsRequired
        @JvmStatic fun setGpsAcquired(h: VbusConnectionHandler, required: Boolean) { h.gpsRequired = required }
        @JvmStatic fun isMalfunctionSyncScheduled(h: VbusConnectionHandler) = h.malSyncTimer != null
        /**
         * false clears the reference without disposing it or closing a malfunction, so a later
         * endMalfunctionTimer saves no end time; true changes nothing.
         */
        @JvmStatic fun setSyncPending(h: VbusConnectionHandler, pending: Boolean) { if (!pending) h.malSyncTimer = null }
        @JvmStatic fun updateVin(h: VbusConnectionHandler, v: String?) = h.updateVin(v)
        @JvmStatic fun processRpm(h: VbusConnectionHandler, rpm: Double, data: VbusData) = h.processRpm(rpm, data)
        @JvmStatic fun processSpeed(h: VbusConnectionHandler, mph: Double, data: VbusData) = h.processSpeed(mph, data)
        @JvmStatic fun scheduleMalfunctionSync(h: VbusConnectionHandler, data: VbusData) = h.scheduleMalfunctionSync(data)
        @JvmStatic fun saveVbusData(h: VbusConnectionHandler, data: VbusData?, eventId: Long?) = h.saveVbusData(data, eventId)
        @JvmStatic fun processVehicleData(h: VbusConnectionHandler, data: VbusData) = h.processVehicleData(data)
        @JvmStatic fun showGoOnDutyDialog(h: VbusConnectionHandler, time: DateTime?, noData: Boolean) = h.showGoOnDutyDialog(time, noData)
        @JvmStatic fun sendKillConfirmDialog(h: VbusConnectionHandler, noData: Boolean) = h.sendKillConfirmDialog(noData)
        @JvmStatic fun goOnDutyAuto(h: VbusConnectionHandler, time: DateTime) = h.goOnDutyAuto(time)
        @JvmStatic fun disposeOnDutyTimer(h: VbusConnectionHandler) = h.disposeStationaryTimer()
        @JvmStatic fun stopNoVbusDataChain(h: VbusConnectionHandler) = h.disposeFiveMinuteTimer()
        @JvmStatic fun stopInterSubscription(h: VbusConnectionHandler) = h.disposeDrivingEventTimer()
        @JvmStatic fun onTimeChanged(h: VbusConnectionHandler) = h.scheduleNextDayTimer()
        @JvmStatic fun processPendingUpdate(h: VbusConnectionHandler) = h.scheduleNextDayTimer()
        @JvmStatic fun insertSyncFailureEvent(h: VbusConnectionHandler, ruleSetId: Long, cutOff: DateTime) = h.insertSyncFailureEvent(ruleSetId, cutOff)
        @JvmStatic fun checkSyncDiagnostic(h: VbusConnectionHandler, data: VbusData, time: DateTime) = h.checkSyncDiagnostic(data, time)
        /**
         * Clears both flags without saving events. The next RPM reading above threshold therefore
         * produces a PowerOn record.
         */
        @JvmStatic fun resetVbusState(h: VbusConnectionHandler) { h.driving = false; h.powerOn = false }
        @JvmStatic fun handleNoVbusData(h: VbusConnectionHandler) { h.vbusConnected = false }
        /**
         * Unlike accessRestartSaveTimer, this does not dispose the existing one-minute timer
         * before startProcessing creates a new one.
         */
        @JvmStatic fun startChain(h: VbusConnectionHandler) = h.startProcessing()
        @JvmStatic fun startConnection(h: VbusConnectionHandler) = h.vbusManager.start()

        @JvmStatic fun accessContext(h: VbusConnectionHandler) = h.appContext
        @JvmStatic fun accessUserPrefs(h: VbusConnectionHandler) = h.userPreferenceUtil
        @JvmStatic fun accessSetNotCmv(h: VbusConnectionHandler, notCmv: Boolean) { h.notCmv = notCmv }
        @JvmStatic fun accessSetVbusDataSyncEnabled(h: VbusConnectionHandler, enabled: Boolean) { h.syncEnabled = enabled }
        @JvmStatic fun accessDistanceUnit(h: VbusConnectionHandler) = h.odometerUnits
        @JvmStatic fun accessSetDistanceUnit(h: VbusConnectionHandler, units: OdometerUnits) { h.odometerUnits = units }
        @JvmStatic fun accessOnDistanceUnitChanged(h: VbusConnectionHandler) = h.updateDistanceThreshold()
        /**
         * Stored only; it takes effect when accessRestartSaveTimer or startChain rebuilds the
         * chain.
         */
        @JvmStatic fun accessSetSaveInterval(h: VbusConnectionHandler, interval: Duration) { h.vbusSaveDataInterval = interval }
        @JvmStatic fun accessRestartSaveTimer(h: VbusConnectionHandler) { h.disposeOneMinuteTimer(); h.startProcessing() }
        @JvmStatic fun accessSelectedVehicle(h: VbusConnectionHandler) = h.vbusVehicle
        @JvmStatic fun accessAccountPropertyUtil(h: VbusConnectionHandler) = h.accountPropertyUtil
        @JvmStatic fun accessSpeedThreshold(h: VbusConnectionHandler) = h.distance
        /**
         * Stores the value only. speedFilter keeps its threshold until updateDistanceThreshold
         * runs, which recomputes distance from preferences.
         */
        @JvmStatic fun accessSetSpeedThreshold(h: VbusConnectionHandler, threshold: Double) { h.distance = threshold }
        @JvmStatic fun accessSpeedFilter(h: VbusConnectionHandler) = h.speedFilter
        @JvmStatic fun accessOnStartTimeOfDayChanged(h: VbusConnectionHandler) = h.scheduleNextDayTimer()
        @JvmStatic fun accessLastDrivingHistory(h: VbusConnectionHandler) = h.lastDrivingHistory
        @JvmStatic fun accessCancelIntermediateTimer(h: VbusConnectionHandler) = h.disposeDrivingEventTimer()
        @JvmStatic fun accessScheduleIntermediateEvent(h: VbusConnectionHandler, dh: IDriverHistory) = h.scheduleIntermediateEvent(dh)
        @JvmStatic fun accessMaxSpeed(h: VbusConnectionHandler) = h.maxSpeedLimit
        @JvmStatic fun accessMinDistance(h: VbusConnectionHandler) = h.minSpeed
        @JvmStatic fun accessMinEngineHours(h: VbusConnectionHandler) = h.distanceStep
        @JvmStatic fun accessUserSessionManager(h: VbusConnectionHandler) = h.applicationState
        @JvmStatic fun accessEventFactory(h: VbusConnectionHandler) = h.eventFactory
    }
}

/*
 * Runs a foreground Android service that binds a selected vehicle asset to a VbusServiceCore,
 * keeping a persistent notification and an optional partial wake lock while it is alive. Each
 * start command stops any earlier core, checks the asset from the intent or the session manager,
 * and builds a fresh core through the injected factory. When the driver flag is set, EventBus
 * ConnectionStatusEvent and VbusDataEvent deliveries feed two PublishSubjects that a merged Rx
 * pipeline watches with timeouts. That pipeline hands the first data event to a chain of consumers
 * and any error to VbusErrorHandler. Companion functions let other code stop the service, report
 * errors through dialogs and broadcasts, and update the notification with an optional sound.
 */
package com.solnonia.vtlib.services.service_vbus

import android.app.Notification
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.media.AudioManager
import android.media.MediaPlayer
import android.net.Uri
import android.os.Binder
import android.os.HandlerThread
import android.os.IBinder
import android.os.PowerManager
import android.util.Log

import androidx.core.app.NotificationCompat

import app.R
import app.crash.ErrorLogger
import app.driverhistory.DriverHistoryManager
import app.driverhistory.EventFactory
import app.event.ConnectionStatusEvent
import app.event.VbusDataEvent

import com.solnonia.hos.model.IAsset
import com.solnonia.hos_integration.receivers.AbstractReceiver
import com.solnonia.vtlib.app.UserSessionManager
import com.solnonia.vtlib.app.VtApplication
import com.solnonia.vtlib.model.IUserSession
import com.solnonia.vtlib.model.impl.ConnectionStatus
import com.solnonia.vtlib.preferences.VtDevicePreferences
import com.solnonia.vtlib.util.EquipmentUtil
import com.solnonia.vtlib.util.VbusErrorDialogActivity
import com.solnonia.vtlib.util.VbusProgressDialogActivity
import com.solnonia.vtlib.util.UserPermissionChecker
import com.solnonia.vtlib.util.VehicleBusHelper

import dagger.android.AndroidInjection

import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import io.reactivex.internal.functions.Functions
import io.reactivex.subjects.PublishSubject

import java.io.IOException
import java.util.concurrent.TimeUnit

import javax.inject.Inject

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.joda.time.DateTime

/**
 * The binder exposes no methods; code outside the class reaches the running core through the
 * companion's getVbusCore.
 */
class VbusService : Service() {

    @Inject
    lateinit var vbusCoreFactory: VbusServiceFactory
    @Inject
    lateinit var equipmentUtil: EquipmentUtil
    @Inject
    lateinit var devicePrefs: VtDevicePreferences
    @Inject
    lateinit var eventFactory: EventFactory
    @Inject
    lateinit var appState: UserSessionManager
    @Inject
    lateinit var userUtils: UserPermissionChecker
    @Inject
    lateinit var backgroundSession: IUserSession
    /**
     * This class never starts the thread; it only quits it in onDestroy.
     */
    @Inject
    lateinit var workerThread: HandlerThread

    private val binder = LocalBinder()
    /**
     * Both subjects are replaced on every subscribeToVbus, so the onEvent handlers always feed the
     * current pipeline. The initial instances only give onEvent something to check before any
     * subscription exists; events pushed into them have no subscriber and are dropped.
     */
    private var connectionEventSubject: PublishSubject<ConnectionStatusEvent> = PublishSubject.create()
    private var vbusChangedSubject: PublishSubject<VbusDataEvent> = PublishSubject.create()

    /**
     * Null until a start command passes every asset check; each later start stops the old core
     * before replacing it.
     */
    private var vbusCore: VbusServiceCore? = null
    private var wakeLock: PowerManager.WakeLock? = null
    private var disposable: Disposable? = null

    override fun onBind(intent: Intent): IBinder? {
        return binder
    }

    override fun onCreate() {
        // Injection must come first: every lateinit field used below would throw
        // UninitializedPropertyAccessException if read before it.
        AndroidInjection.inject(this)
        super.onCreate()

        if (devicePrefs.isDebugMode) ErrorLogger.logMessage(TAG, "VbusService.onCreate starting")

        // The wake lock is decided once, from the background session's preferences at creation.
        updateWakeLock(backgroundSession.userPreferenceUtil.wakeLockRequired())

        EventBus.getDefault().register(this)
        // The same NOTIFICATION_ID is later reposted by notifyVbusStatus, which updates this
        // foreground notification instead of adding a second one.
        startForeground(
            NOTIFICATION_ID,
            createNotification(this, "Not Connected", ConnectionStatus.DISCONNECTED)
        )
    }

    override fun onStartCommand(
        intent: Intent?,
        flags: Int,
        startId: Int
    ): Int {
        if (devicePrefs.isDebugMode) ErrorLogger.logMessage(TAG, "VbusService.onStartCommand starting")

        // Stops the previous core so a repeated start command never leaves two cores running.
        vbusCore?.onStop()

        var showProgressDialog = true
        // A null intent, which the system passes when it recreates a sticky service, gives false
        // here. showProgressDialog then stays true, and the asset comes from appState.
        val startByPersistentService = intent?.getBooleanExtra("EXTRA_DRIVER_STARTS_VBUS_SERVICE", false) ?: false
        val selectedAsset: IAsset? = if (intent != null) {
            showProgressDialog = intent.getBooleanExtra("EXTRA_SHOW_VBUS_PROGRESS_DIALOG", true)
            intent.getSerializableExtra("EXTRA_SELECTED_VEHICLE") as? IAsset
        } else {
            appState.selectedAsset
        }

        // Each failed check stops the service through the companion, shows an error dialog and
        // returns START_NOT_STICKY, so the system does not recreate it.
        if (selectedAsset == null) {
            if (devicePrefs.isDebugMode) ErrorLogger.logMessage(TAG, "VbusService.onStartCommand vehicle==null")
            stopVbusService()
            val errorTitle = getString(R.string.error_vbus)
            val errorMsg = getString(R.string.error_vbus_started_without_equipment)
            showErrorDialog(this, errorTitle, errorMsg)
            return Service.START_NOT_STICKY
        }

        if (!selectedAsset.isActive()) {
            val errorTitle = getString(R.string.invalid_vehicle)
            val errorMsg = getString(R.string.deactivate_vehicle_msg)
            showErrorDialog(this, errorTitle, errorMsg)
            stopVbusService()
            return Service.START_NOT_STICKY
        }

        val vehicle = VbusVehicle.Companion.fromAsset(selectedAsset)

        if (vehicle.vbusDeviceInfo.vbusDevice == VbusDevice.NONE) {
            if (devicePrefs.isDebugMode) ErrorLogger.logMessage(TAG, "VbusService.onStartCommand eldDevice==NONE")
            stopVbusService()
            val errorTitle = getString(R.string.error_vbus)
            val errorMsg = getString(R.string.error_vbus_started_with_unsupported_eld_device)
            showErrorDialog(this, errorTitle, errorMsg)
            return Service.START_NOT_STICKY
        }

        vbusCore = vbusCoreFactory.createService(vehicle)
        vbusCore?.onStart()

        // Without the driver flag, for example after a sticky restart with a null intent, the core
        // runs but no progress dialog or timeout pipeline is set up.
        if (startByPersistentService) subscribeToVbus(showProgressDialog)

        if (devicePrefs.isDebugMode) ErrorLogger.logMessage(TAG, "VbusService.onStartCommand finished")

        // START_STICKY asks the system to recreate the service after it is killed; that restart
        // arrives with a null intent and takes the appState branch above.
        return Service.START_STICKY
    }

    override fun onDestroy() {
        if (devicePrefs.isDebugMode) ErrorLogger.logMessage(TAG, "VbusService.onDestroy starting")

        // The core is told to stop while the wake lock is still held. EventBus is unregistered and
        // the pipeline disposed before endAutoDriving closes auto-driving at the current time.
        vbusCore?.onStop()
        releaseWakeLock()
        stopForeground(true)
        cancelNotification()
        workerThread.quit()
        EventBus.getDefault().unregister(this)
        disposable?.dispose()

        DriverHistoryManager(backgroundSession).endAutoDriving(DateTime.now())

        if (devicePrefs.isDebugMode) ErrorLogger.logMessage(TAG, "VbusService.onDestroy finishing")
    }

    private inner class LocalBinder : Binder()

    // Waits for a connection event, then for the first VBUS data, each within a timeout
    private fun subscribeToVbus(showProgressDialog: Boolean) {
        if (disposable?.isDisposed == false) disposable?.dispose()

        /**
         * A completed PublishSubject cannot emit again, and onEvent's hasComplete checks depend on
         * fresh, uncompleted subjects.
         */
        connectionEventSubject = PublishSubject.create()
        vbusChangedSubject = PublishSubject.create()

        if (showProgressDialog) {
            showProgressDialog()
        }

        /**
         * Both branches are subscribed at once, so the 60 s data timeout counts from here, not
         * from the connection. retry(2) resubscribes the connection branch after a timeout, giving
         * up to three 30 s windows (90 s) before TimeoutErrorConsumer runs. An exception thrown by
         * any doOnNext consumer becomes an error that reaches LoginErrorConsumer and then
         * VbusErrorHandler. Values are ignored by the empty consumer.
         */
        disposable = Observable
            .merge(
                connectionEventSubject
                    .timeout(30L, TimeUnit.SECONDS)
                    .retry(2L)
                    .doOnError(TimeoutErrorConsumer(this, showProgressDialog)),

                vbusChangedSubject
                    .timeout(60L, TimeUnit.SECONDS)
                    .doOnNext(AssetSyncConsumer(this, showProgressDialog))
                    .doOnNext(EldLoginConsumer(this))
                    .doOnNext(ConnectionStopConsumer(this))
                    .doOnError(LoginErrorConsumer(this))
            )
            .subscribe(Functions.emptyConsumer(), VbusErrorHandler(this))

        /**
         * The sticky event is read after the pipeline exists. That way an already connected state
         * satisfies the connection branch at once instead of waiting for a new event.
         */
        val connectionStatusEvent = EventBus.getDefault().getStickyEvent(ConnectionStatusEvent::class.java)
        if (connectionStatusEvent.connectionStatus.isConnected) {
            connectionEventSubject.onNext(connectionStatusEvent)
            connectionEventSubject.onComplete()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: ConnectionStatusEvent) {
        // Only the first connected event is forwarded; completing the subject makes later events,
        // and every disconnected one, fall through.
        if (!connectionEventSubject.hasComplete() && event.connectionStatus.isConnected) {
            connectionEventSubject.onNext(event)
            connectionEventSubject.onComplete()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: VbusDataEvent) {
        // Data is accepted only after the connection branch has completed, and only once. For
        // example, a VbusDataEvent arriving before any connected event is dropped, and the next
        // one after the connection is used.
        if (connectionEventSubject.hasComplete() && !vbusChangedSubject.hasComplete()) {
            vbusChangedSubject.onNext(event)
            vbusChangedSubject.onComplete()
        }
    }

    private fun updateWakeLock(wakeLockRequired: Boolean) {
        if (wakeLockRequired) acquireWakeLock() else releaseWakeLock()
    }

    private fun acquireWakeLock() {
        // Acquiring is idempotent: a second call while a lock is held does nothing.
        if (wakeLock == null) {
            val mgr = getSystemService(Context.POWER_SERVICE) as PowerManager
            val wakeLock = mgr.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, WAKE_LOCK_TAG)
            wakeLock.acquire()
            this.wakeLock = wakeLock
        }
    }

    private fun releaseWakeLock() {
        wakeLock?.release()
        // Clearing the field lets a later acquireWakeLock create a new lock.
        wakeLock = null
    }

    private fun cancelNotification() {
        (getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).cancel(NOTIFICATION_ID)
    }

    private fun showProgressDialog() {
        val intent = Intent(this, VbusProgressDialogActivity::class.java)
        // FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from a service context,
        // not an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
        startActivity(intent)
    }

    private fun broadcastEldLogin() {
        (AbstractReceiver.Companion).broadcastResult(this, -1, "com.solnonia.intent.action.HOS_ELD_LOGIN", -1, null)
    }

    companion object {

        private val TAG = VbusService::class.java.simpleName
        private const val WAKE_LOCK_TAG = "ExampleFleet: VBUS Service"
        private const val NOTIFICATION_ID = 171717
        /**
         * One player shared by every notifyVbusStatus call, created when the companion
         * initialises.
         */
        private var mediaPlayer = MediaPlayer()

        @JvmStatic
        fun getTag(): String = TAG

        @JvmStatic
        fun getLogTag(): String = TAG

        @JvmStatic
        fun getVbusCore(vbusService: VbusService): VbusServiceCore? {
            return vbusService.vbusCore
        }

        /**
         * Clears the previously-started preference and delegates stopping to the helper with the
         * foreground session; this function does not call stopSelf.
         */
        fun stopVbusService() {
            val appComponent = VtApplication.instance.appComponent

            if (appComponent.userPreferences.isDebugMode) ErrorLogger.logMessage(TAG, "VbusService.stopVbusService")

            appComponent.userPreferences.setVbusPreviouslyStarted(false)

            appComponent.vehicleBusHelper.stopVbusService(
                createEventsForLinkedSessions = false,
                session = appComponent.userSessionManager.requireForegroundSession()
            )
        }

        @JvmStatic
        fun triggerEldLogin(vbusService: VbusService) {
            vbusService.broadcastEldLogin()
        }

        private fun createNotification(
            context: Context,
            message: String,
            vbusConnectionStatus: ConnectionStatus
        ): Notification {
            val appContext = context.applicationContext

            val activityIntent = Intent(appContext, VbusServiceDebugActivity::class.java)
            activityIntent.flags =
                Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS or Intent.FLAG_ACTIVITY_SINGLE_TOP

            // The request code is the millisecond of the day, e.g. 1500 at 00:00:01.500, so it
            // usually differs between calls. With FLAG_CANCEL_CURRENT, the previous PendingIntent
            // is cancelled and replaced.
            val pendingIntent =
                PendingIntent.getActivity(
                    appContext,
                    DateTime.now().millisOfDay,
                    activityIntent,
                    PendingIntent.FLAG_CANCEL_CURRENT
                )

            // Any status other than the three listed gets the disconnected icon.
            val resId = when (vbusConnectionStatus) {
                ConnectionStatus.CONNECTING -> R.drawable.vbus_connecting_progress
                ConnectionStatus.CONNECTED -> R.drawable.ic_vbus_connected_white_36dp
                ConnectionStatus.DISCONNECTED -> R.drawable.ic_vbus_disconnected_white_36dp
                else -> R.drawable.ic_vbus_disconnected_white_36dp
            }

            // Runs on every notification build, including the one at onCreate and each
            // notifyVbusStatus update.
            VehicleBusHelper.acquireWakeLock(context, tag = "ExampleFleet: VBUS Service Notification")

            val mNotifyBuilder = NotificationCompat.Builder(appContext, "vt_service_channel")
            mNotifyBuilder.setWhen(System.currentTimeMillis())
                .setContentTitle(appContext.getString(R.string.app_name))
                .setSmallIcon(resId)
                .setContentText(message)
                .setContentIntent(pendingIntent)
                .setStyle(NotificationCompat.BigTextStyle().bigText(message))
                .setOngoing(true)
                .setGroup("VbusService")

            return mNotifyBuilder.build()
        }

        /**
         * The guiThread flag only gates the dialog. The failure broadcast is sent and the service
         * stopped in either case.
         */
        fun reportError(context: Context, msg: String, guiThread: Boolean, showRetryButton: Boolean = true) {
            Log.e(TAG, msg)
            if (VtApplication.instance.appComponent.userPreferences.isDebugMode) {
                ErrorLogger.logMessage(TAG, "VbusService.processSubscriptionError $msg")
            }
            if (guiThread) {
                val errorTitle = context.getString(R.string.error_title_vbus_data_error)
                showErrorDialog(context, errorTitle, msg, showRetryButton)
            }
            broadcastEldLoginFailed(context)
            stopVbusService()
        }

        fun showErrorDialog(
            context: Context,
            title: String,
            msg: String,
            showRetryButton: Boolean = false
        ) {
            // These extra keys must match the ones VbusErrorDialogActivity reads.
            val intent = Intent(context, VbusErrorDialogActivity::class.java)
            intent.putExtra("TITLE", title)
            intent.putExtra("MESSAGE", msg)
            intent.putExtra("ARG_SHOW_RETRY_BUTTON", showRetryButton)
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        }

        private fun broadcastEldLoginFailed(context: Context) {
            (AbstractReceiver.Companion).broadcastResult(
                context,
                -1,
                "com.solnonia.intent.action.HOS_ELD_LOGIN",
                6,
                "Eld login failed"
            )
        }

        fun notifyVbusStatus(context: Context, message: String, soundUri: Uri?, connectionStatus: ConnectionStatus) {
            val appContext = context.applicationContext
            // The notification is built before the sound is attempted, so a sound failure still
            // leaves it posted below.
            val notification = createNotification(appContext, message, connectionStatus)

            try {
                val appComponent = VtApplication.instance.appComponent

                // The sound is played only when the helper does not suppress it for the foreground
                // session and a URI is given.
                if (!appComponent.vehicleBusHelper.shouldSuppressSound(appComponent.userSessionManager.requireForegroundSession())) {
                    if (soundUri != null) {
                        // The shared player is released and replaced, so each sound gets a fresh
                        // player and a new sound interrupts the previous one.
                        mediaPlayer.release()
                        mediaPlayer = MediaPlayer()
                        mediaPlayer.setAudioStreamType(AudioManager.STREAM_NOTIFICATION)
                        mediaPlayer.setDataSource(appContext, soundUri)
                        mediaPlayer.prepare()
                        mediaPlayer.setOnCompletionListener(MediaPlayerResetListener.INSTANCE)
                        mediaPlayer.start()
                    }
                }
            } catch (e: IOException) {
                Log.e(TAG, "Error playing sound", e)
            }

            val notificationManager = appContext.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            // Reposting under NOTIFICATION_ID replaces the foreground notification shown since
            // onCreate.
            notificationManager.notify(NOTIFICATION_ID, notification)
        }
    }
}

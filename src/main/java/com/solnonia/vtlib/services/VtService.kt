/*
 * Runs as a foreground service that keeps five injected cores alive for its lifetime. It starts
 * them in onCreate only when notifications are enabled, and starts the cargo securement core only
 * for Canada. onDestroy stops all of them. It also holds or releases a partial wake lock according
 * to a user preference at creation, and registers a battery receiver and a preference listener
 * built around this instance. When location permission is missing, it shows a dialog. The
 * companion functions give those helper objects access to the battery value, the threshold, the
 * wake lock and the destroyed flag.
 */
package com.solnonia.vtlib.services

import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Binder
import android.os.Handler
import android.os.HandlerThread
import android.os.IBinder
import android.os.Looper
import android.os.PowerManager

import androidx.core.app.NotificationCompat

import app.R
import app.permission.Permission
import app.permission.PermissionHelper

import com.solnonia.hos.model.impl.Country
import com.solnonia.vtlib.authentication.StartMainActivity
import com.solnonia.vtlib.model.IUserPreferenceUtil
import com.solnonia.vtlib.services.gps.GpsService
import com.solnonia.vtlib.services.service_cargo_securement.CargoSecurementService
import com.solnonia.vtlib.services.driverstatus.DriverStatusWatcher
import com.solnonia.vtlib.services.service_malfunction.MalfunctionService
import com.solnonia.vtlib.services.service_violation.ViolationService
import com.solnonia.vtlib.util.DialogHelper
import com.solnonia.vtlib.util.VehicleBusHelper

import dagger.android.AndroidInjection

import javax.inject.Inject

/**
 * Foreground service that runs the cargo securement, driver status, violation, position and malfunction cores.
 */
class VtService : Service() {

    /**
     * Filled by AndroidInjection.inject at the start of onCreate; reading any of them earlier
     * throws UninitializedPropertyAccessException.
     */
    @Inject lateinit var userPrefs: IUserPreferenceUtil
    @Inject lateinit var cargoSecurementCore: CargoSecurementService
    @Inject lateinit var driverStatusCore: DriverStatusWatcher
    @Inject lateinit var driverViolationCore: ViolationService
    @Inject lateinit var positionCore: GpsService
    @Inject lateinit var malfunctionCore: MalfunctionService
    /**
     * Quit in onDestroy, so the thread is finished once the service is gone.
     */
    @Inject lateinit var workerThread: HandlerThread

    /**
     * Returned to callers of lowBatteryThresholdOf.
     */
    private val distanceThreshold = 0.05

    /**
     * Fixed id given to startForeground for the ongoing notification.
     */
    private val notificationId = 177171

    /**
     * Null whenever this service holds no lock; acquireWakeLock and releaseWakeLock keep it that
     * way.
     */
    private var wakeLock: PowerManager.WakeLock? = null

    /**
     * Set first in onDestroy, so isDestroyed already reports true while the cores are being
     * stopped.
     */
    private var destroyed = false

    private val binder = LocalBinder()

    private fun acquireWakeLock() {
        // The null check means repeated calls keep a single held lock instead of acquiring more.
        if (wakeLock == null) {
            wakeLock = (getSystemService(Context.POWER_SERVICE) as PowerManager).newWakeLock(
                    PowerManager.PARTIAL_WAKE_LOCK, "FleetLog: Location Service"
            )
            wakeLock?.acquire()
        }
    }

    private fun releaseWakeLock() {
        // Clearing the field lets a later acquire create a fresh lock; with no lock held the call
        // does nothing.
        wakeLock?.let { it.release() }
        wakeLock = null
    }

    private fun startForegroundNotification() {
        val mainIntent = Intent(this, StartMainActivity::class.java)

        // CLEAR_TOP with SINGLE_TOP brings an existing StartMainActivity to the front instead of
        // stacking a new one.
        mainIntent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP

        // FLAG_CANCEL_CURRENT cancels an earlier matching PendingIntent with request code 0 before
        // creating this one.
        val pendingIntent: PendingIntent = PendingIntent.getActivity(this, 0, mainIntent, PendingIntent.FLAG_CANCEL_CURRENT)

        val notification = NotificationCompat.Builder(this, "vt_service_channel").apply {
            setWhen(System.currentTimeMillis())
            setContentTitle(getString(R.string.app_name))
            setSmallIcon(VehicleBusHelper.selectForSdk(R.drawable.ic_logo, R.drawable.ic_stat_action_logo_white))
            setContentText(getString(R.string.app_name) + " " + getString(R.string.service_running_format))
            setContentIntent(pendingIntent)
            setOngoing(true)
            setGroup("VtService")
        }.build()

        startForeground(notificationId, notification)
    }

    private fun startCoresIfEnabled() {
        // When notifications are disabled no core starts, yet releaseCores still calls stop on all
        // five in onDestroy.
        if (userPrefs.isNotificationsEnabled) {
            if (userPrefs.country == Country.Canada) cargoSecurementCore.start()
            driverStatusCore.start()
            driverViolationCore.start()
            positionCore.start()
            malfunctionCore.start()
        }
    }

    /**
     * Stops each core.
     */
    private fun releaseCores() {
        // Calls stop on every core whether or not it was started, for example the cargo securement
        // core outside Canada.
        cargoSecurementCore.stop()
        driverStatusCore.stop()
        driverViolationCore.stop()
        positionCore.stop()
        malfunctionCore.stop()
    }

    override fun onBind(intent: Intent): IBinder? {
        // Every client gets the same LocalBinder, which declares no members of its own.
        return binder
    }

    private inner class LocalBinder : Binder()

    override fun onCreate() {
        /**
         * Injection comes before everything else so userPrefs and the cores exist for the steps
         * below.
         */
        AndroidInjection.inject(this)
        super.onCreate()

        updateWakeLock(userPrefs.isMetricUnits)

        userPrefs.addChangeListener(prefsListener)

        /**
         * BATTERY_CHANGED is a sticky broadcast, so the receiver can get the current battery state
         * right after registration.
         */
        registerReceiver(batteryReceiver, IntentFilter("android.intent.action.BATTERY_CHANGED"))

        if (!PermissionHelper.hasPermission(this, Permission.Location)) {
            // Posted to the main looper so the dialog is built and shown on the main thread.
            Handler(Looper.getMainLooper()).post {
                DialogHelper.getMessageDialogBuilder(this, applicationContext.getString(R.string.app_name), R.string.location_permission_is_not_granted)?.let { alert ->
                    alert.setPositiveButton(R.string.settings) { dialog, _ ->
                        dialog.cancel()
                        PermissionHelper.openAppSettings(this)
                    }
                    alert.setNegativeButton(R.string.close) { dialog, _ -> dialog.cancel() }

                    val dialog = alert.show()

                    // show may give null; links are added only when a dialog exists.
                    if (dialog != null) {
                        DialogHelper.setLinkifyText(dialog, this, R.string.location_permission_is_not_granted)
                    }
                }
            }
        }

        // Run this service in the foreground
        startForegroundNotification()

        /**
         * Cores start after the service is already in the foreground.
         */
        startCoresIfEnabled()
    }

    override fun onDestroy() {
        destroyed = true

        releaseCores()
        releaseWakeLock()
        userPrefs.removeChangeListener(prefsListener)
        // Passing true also removes the ongoing notification.
        stopForeground(true)
        unregisterReceiver(batteryReceiver)
        workerThread.quit()
    }

    /**
     * Acquires the wake lock when the given preference is set, otherwise releases it.
     */
    private fun updateWakeLock(areMetricUnitsEnabled: Boolean) {
        if (areMetricUnitsEnabled) {
            acquireWakeLock()
        } else {
            releaseWakeLock()
        }
    }

    /**
     * Both helpers are built with a reference to this service at construction. onCreate registers
     * them and onDestroy removes them.
     */
    private val batteryReceiver = BatteryReceiver(this)
    private val prefsListener = VtServicePreferenceListener(this)
    /**
     * Holds the last value passed to setBatteryLevel, and stays NaN until the first call.
     */
    var lastValue = Double.NaN
        private set

    companion object {
        /** Accessors of BatteryReceiver and VtServicePreferenceListener. */
        @JvmStatic fun setBatteryLevel(service: VtService, level: Double) {
            service.lastValue = level
        }
        /**
         * Returns distanceThreshold, currently 0.05.
         */
        @JvmStatic fun lowBatteryThresholdOf(service: VtService) = service.distanceThreshold
        @JvmStatic fun releaseWakeLockOf(service: VtService) = service.releaseWakeLock()
        @JvmStatic fun acquireWakeLockOf(service: VtService) = service.acquireWakeLock()
        @JvmStatic fun isDestroyed(service: VtService) = service.destroyed
    }
}

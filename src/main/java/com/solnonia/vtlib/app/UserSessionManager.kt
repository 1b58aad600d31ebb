/*
 * Tracks the logged-in driver sessions on the device and which one fills each role. The foreground
 * session is the one the user works in. The background session has its service running and
 * supplies the vehicle selection. The current session is built from the unidentified-driver
 * account and is the fallback when no one is logged in. `initialize` restores the roles from the
 * account provider, then derives the selected asset, power state and asset status from them.
 * `addSession`, `removeSession` and `logoutAccounts` change the session set under the companion
 * `lock`, reassign roles and relink sessions. Vehicle changes go out as sticky
 * `VehicleUpdatedEvent`s, and screen changes launch `SplashActivity` or `StartMainActivity` on a
 * cleared task.
 */
package com.solnonia.vtlib.app

import android.accounts.Account
import android.accounts.AccountManager
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.AsyncTask
import android.os.Bundle
import android.util.Log
import androidx.appcompat.app.AppCompatActivity
import app.StringRes
import app.api.AccountPropertySync
import app.driverhistory.EventFactory
import app.hos.event.DriverAuthenticationEvent
import app.event.ConnectionStatusEvent
import app.event.VbusDataEvent
import app.event.VehicleUpdatedEvent
import app.geo.ReverseGeocodedLocation
import app.hos.receivers.UserSessionFactory
import app.request.ServerRequestType
import app.request.SyncObjectType
import app.sync.SyncDialog
import app.vbus.VbusConnectionHelper
import com.crashlytics.android.Crashlytics
import com.solnonia.hos.model.IAsset
import com.solnonia.hos.model.IEldConn
import com.solnonia.hos.model.impl.EventType
import com.solnonia.hos.model.impl.GpsSource
import com.solnonia.hos.model.impl.ModelChanges
import com.solnonia.hos_integration.util.IntegrationPointsPublisher
import com.solnonia.hvat.main_activity.SplashActivity
import com.solnonia.vtlib.authentication.StartMainActivity
import com.solnonia.vtlib.authentication.account.AccountStore
import com.solnonia.vtlib.exceptions.InvalidOperationException
import com.solnonia.vtlib.exceptions.VtReportErrorException
import com.solnonia.vtlib.model.IUserPreference
import com.solnonia.vtlib.model.IUserSession
import com.solnonia.vtlib.model.impl.AssetStatus
import com.solnonia.vtlib.model.impl.VtAccount
import com.solnonia.vtlib.preferences.VtDevicePreferences
import com.solnonia.vtlib.provider.dao.AccountProvider
import com.solnonia.vtlib.provider.dao.DriverHistoryDao
import com.solnonia.vtlib.provider.dao.UserProvider
import com.solnonia.vtlib.services.gps.GpsFix
import com.solnonia.vtlib.services.gps.ReverseGeocoder
import com.solnonia.vtlib.sync.syncadapter.SyncRequestManager
import com.solnonia.vtlib.util.AssetStatusRepository
import com.solnonia.vtlib.util.DriverDailyUtil
import com.solnonia.vtlib.util.EquipmentUtil
import com.solnonia.vtlib.util.PrivateKeyStore
import com.solnonia.vtlib.util.VehicleBusHelper
import com.google.common.base.Optional
import org.greenrobot.eventbus.EventBus
import org.joda.time.DateTime
import org.joda.time.LocalDate
import java.io.FileNotFoundException
import java.util.Collections

/**
 * The passed context is only used to take its application context; every other collaborator is
 * stored as a private property and used directly by the methods below.
 */
class UserSessionManager constructor(
        context: Context,
        private val accountPropertyApiRequest: AccountPropertySync,
        private val accountGeneral: AccountStore,
        private val appUtils: VehicleBusHelper,
        private val assetStatusUtil: AssetStatusRepository,
        private val driverDailyUtil: DriverDailyUtil,
        private val driverHistoryDbHelper: DriverHistoryDao,
        private val equipmentUtil: EquipmentUtil,
        private val eventFactory: EventFactory,
        private val integrationPointsPublisher: IntegrationPointsPublisher,
        private val loggedInUserDbHelper: AccountProvider,
        private val sharedPrefs: SharedPreferences,
        private val syncHelper: SyncRequestManager,
        private val userDbHelper: UserProvider,
        private val userSessionFactory: UserSessionFactory,
        private val vtDevicePrefs: VtDevicePreferences) {

    /**
     * Used as the log tag in `restoreSessions` and handed out through the companion's
     * `getClassName`.
     */
    private val className: String = javaClass.simpleName

    /**
     * Because this is an application context and not an activity, every `startActivity` below must
     * add `FLAG_ACTIVITY_NEW_TASK`.
     */
    private val appContext = context.applicationContext

    /**
     * This is a `HashSet`, so the "first" session that several methods pick with
     * `iterator().next()` is whatever the set yields first, not the earliest login. Public access
     * goes through `lock`, and readers get a copy from `getLoggedInSessions`.
     */
    private val loggedInSessionsCache = HashSet<IUserSession>()

    /**
     * Each assignment also records the session's `lastSyncId` as a Crashlytics key, or -1 when the
     * session is cleared.
     */
    private var backgroundSession: IUserSession? = null
        set(value) {
            Crashlytics.setLong("background_session", value?.userPreferenceUtil?.lastSyncId ?: -1)
            field = value
        }

    /**
     * Public to read but set only inside this class. The setter tags Crashlytics with the
     * session's `lastSyncId` as both key and user identifier, and resets them to -1 and an empty
     * string on null.
     */
    var foregroundSession: IUserSession? = null
        private set(value) {
            if (value != null) {
                Crashlytics.setLong("foreground_session", value.userPreferenceUtil.lastSyncId)
                Crashlytics.setUserIdentifier(value.userPreferenceUtil.lastSyncId.toString())
            } else {
                Crashlytics.setLong("foreground_session", -1)
                Crashlytics.setUserIdentifier("")
            }
            field = value
        }

    /**
     * Set only by `loadActiveAccount` and cleared by `clearSessions`. It becomes the foreground
     * and background session when the logged-in set is empty.
     */
    var currentSession: IUserSession? = null
        private set

    /**
     * Cached status for one vehicle. `getAssetStatus` replaces it when the requested id differs,
     * and `setAssetStatus` overwrites it directly.
     */
    @Volatile
    private var assetStatus: AssetStatus? = null

    @Volatile
    var lastReverseGeocode: ReverseGeocodedLocation? = null

    /**
     * Starts from a `GpsFix` built from zeros with a `DateTime` at epoch millisecond 0. It is
     * volatile and publicly writable, so a new instance set on another thread is seen by later
     * readers.
     */
    @Volatile
    var locationState: ReverseGeocoder = ReverseGeocoder(
            GpsFix(
                    0.0,
                    0.0,
                    0,
                    GpsSource.EITHER_DEVICE,
                    DateTime(0L)
            ),
            0.0,
            true
    )

    /**
     * Currently selected asset/equipment.
     */
    @Volatile
    var selectedAsset: IAsset? = null
        /**
         * Changed only by `updateSelectedAsset` and `applySelectedVehicle`. Both post a sticky
         * `VehicleUpdatedEvent` with the new value.
         */
        private set

    /**
     * The ID of the currently selected asset/equipment.
     */
    val selectedAssetId: Long?
        get() = selectedAsset?.id

    /**
     * The power on state of the currently selected asset.
     */
    var powerOn = false

    /**
     * Driving session.
     */
    fun findDrivingSession(): IUserSession? =
        synchronized(lock) {
            // `updateSessionCaches` gives every session the whole logged-in set as its linked
            // sessions. So this can return any logged-in session, the foreground one included,
            // whose first HOS history entry is Driving. It is null when there is no foreground
            // session or none is driving.
            foregroundSession
                    ?.linkedSessions
                    ?.find { isDriving(it) }
        }

    // The same members under the other names the callers use.
    val sessions: Set<IUserSession> get() = getLoggedInSessions()
    fun getUserSessions(): Set<IUserSession> = getLoggedInSessions()
    val currentAsset: IAsset? get() = selectedAsset
    fun getAsset(): IAsset? = selectedAsset
    fun getActiveAsset(): IAsset? = selectedAsset
    /** The selected vehicle's ELD fields (device type, name, credentials). */
    val eldConn: IEldConn? get() = selectedAsset
    fun currentAssetId(): Long? = selectedAssetId
    fun getCurrentAssetId(): Long? = selectedAssetId
    /**
     * `initialize` may overwrite this through `updatePowerOnState` when a power event is recorded
     * for the selected asset.
     */
    fun setPoweredOn(on: Boolean) { powerOn = on }
    fun getReverseGeocoder(): ReverseGeocoder = locationState
    /** The unidentified driver's session, loaded by loadActiveAccount. */
    val unidentifiedDriverSession: IUserSession? get() = currentSession
    /**
     * Reads the foreground session without taking `lock`, unlike `currentForegroundSession`.
     */
    val userSession: IUserSession? get() = foregroundSession

    /**
     * Returns the unidentified-driver `currentSession`, not the foreground session;
     * `recordAuthEvent` relies on this.
     */
    val activeSession: IUserSession?
        get() = synchronized(lock) {
            currentSession
        }

    val currentBackgroundSession: IUserSession?
        get() = synchronized(lock) {
            backgroundSession
        }

    val currentForegroundSession: IUserSession?
        get() = synchronized(lock) {
            foregroundSession
        }

    /**
     * Throws `NullPointerException` when no background session is set, for example after
     * `clearSessions`.
     */
    fun requireBackgroundSession(): IUserSession =
        synchronized(lock) {
            backgroundSession!!
        }

    fun requireForegroundSession(): IUserSession =
        synchronized(lock) {
            foregroundSession!!
        }

    /**
     * The order matters. `restoreSessions` sets the background session that `updateSelectedAsset`
     * reads. The selected asset must exist before the power state and asset status are looked up.
     * `ensureAccountFile` needs the restored foreground session. This method does not take `lock`.
     */
    fun initialize() {
        restoreSessions()
        VbusConnectionHelper.terminateStaleVvlConnections()
        VbusConnectionHelper.startBluetoothScan()
        updateSelectedAsset()
        updatePowerOnState()
        disableDebugging()
        requestAssetStatusUpdate()
        backgroundSession?.let {
            appUtils.startVtServiceIfNeeded(it)
        }
        ensureAccountFile()
    }

    /**
     * The background service is stopped before the reference is dropped; otherwise nothing could
     * stop it later. The injected preferences are cleared entirely, not just their session keys.
     */
    fun clearSessions() = synchronized(lock) {
        backgroundSession?.let {
            appUtils.stopVtService(it)
        }
        backgroundSession = null
        currentSession = null
        foregroundSession = null
        loggedInSessionsCache.clear()
        sharedPrefs.edit().clear().apply()
    }

    /**
     * A session is created only if none exists, so repeated calls keep the same instance. A
     * missing unidentified-driver account leaves `currentSession` unchanged rather than clearing
     * it.
     */
    fun loadActiveAccount() = synchronized(lock) {
        val account = accountGeneral.findUnidentifiedDriver()

        if (account != null && currentSession == null) {
            currentSession = userSessionFactory.createUserSessionForAccount(account)
        }
    }

    /**
     * The snapshot is taken under the lock and does not reflect later logins or logouts.
     */
    fun getLoggedInSessions(): Set<IUserSession> = synchronized(lock) {
        // return a read-only copy so callers can't alter the cache
        return Collections.unmodifiableSet(HashSet(loggedInSessionsCache))
    }

    // Returns true if the session's HOS algorithm reports a "Driving" status
    private fun isDriving(session: IUserSession): Boolean {
        return session.getHosAlgorithm().firstHistory.eventType == EventType.Driving
    }

    /**
     * Matches on `vtAccount.accountKey`, ignoring case. Note that `markLoggedOut` matches on
     * `username` instead.
     */
    fun findSessionByAccountName(accountName: String): IUserSession? = synchronized(lock) {
        return loggedInSessionsCache.find { accountName.equals(it.vtAccount.accountKey, ignoreCase = true) }
    }

    /**
     * JVM monitors are reentrant, so the nested `synchronized` calls below on the same `lock` do
     * not deadlock. Adding an account that is already logged in, in any letter case, throws
     * `InvalidOperationException`.
     */
    fun addSession(accountName: String) = synchronized(lock) {
        if (findSessionByAccountName(accountName) != null) {
            throw InvalidOperationException("Cannot add session for user already logged in: $accountName")
        }

        val session = userSessionFactory.createUserSession(VtAccount(accountName, true))

        // remember the vehicle
        val oldForegroundSession = foregroundSession
        // The previous foreground session and asset are captured before `switchForegroundSession`
        // replaces them. They are needed afterwards to carry the vehicle and daily log over.
        val oldSelectedAsset = selectedAsset
        // Both sticky events must already have been posted, because their payloads are
        // dereferenced directly.
        val vbusData = EventBus.getDefault().getStickyEvent(VbusDataEvent::class.java).vbusData
        val connectionStatus = EventBus.getDefault().getStickyEvent(ConnectionStatusEvent::class.java).connectionStatus
        val deviceBound = connectionStatus.isConnected || connectionStatus.isDeviceFound

        switchForegroundSession(session)
        loggedInSessionsCache.add(session)

        // Only the first login also becomes the background session. If a vehicle was already
        // selected and the vehicle bus had been started, an event is first recorded for the
        // unidentified-driver session and the vehicle is handed to the new driver.
        if (loggedInSessionsCache.size == 1) {
            if (oldSelectedAsset != null && vtDevicePrefs.isVbusPreviouslyStarted) {
                recordAuthEvent()
                switchEquipment(session, oldSelectedAsset)
            }

            switchBackgroundSession(session)
        }

        // When the previous foreground session was not ready, the new session is treated as its
        // co-driver and receives a copy of today's daily log.
        if (oldForegroundSession != null && !oldForegroundSession.isReady) {
            equipmentUtil.handleSessionSwitch(oldForegroundSession, session)
            val recentDay = oldForegroundSession.hosAlgorithm.getDaily(LocalDate.now())
            driverDailyUtil.copyPrimaryToCoDriver(session, recentDay)
        }

        // Runs after the role switches, so the vehicle is applied to whichever sessions are now
        // foreground and background.
        applySelectedVehicle()
        requestAssetStatusUpdate()
        updateSessionCaches()

        // record authentication event
        eventFactory.createAuthenticationEvent(session, vbusData,
                DriverAuthenticationEvent.Action.DRIVER_AUTHENTICATE, false,
                driverDailyUtil, driverHistoryDbHelper).save()

        // record session event
        if (!session.isReady && deviceBound) {
            // A session event is written only for a session that is not ready while a device is
            // connected or found.
            eventFactory.createSessionEvent(session, vbusData, DateTime.now()).save()
        }

        integrationPointsPublisher.sendLoginDetails(session)
    }

    /**
     * Called only from `logoutAccounts`, which holds `lock`. Each account gets a
     * `LAST_LOGOUT_TIME` stamp. Every cached session whose username matches, ignoring case, is
     * removed through the iterator, which avoids `ConcurrentModificationException`. Replacement
     * foreground and background sessions are chosen by the caller, not here.
     */
    private fun markLoggedOut(accountsToLogOut: ArrayList<Account>, recordOffDutyEvent: Boolean) {
        val accountManager = AccountManager.get(appContext)
        val millis = DateTime.now().millis.toString()

        for (account in accountsToLogOut) {
            accountManager.setUserData(account, "LAST_LOGOUT_TIME", millis)

            // this loop updates both logged-in and selected state
            val iterator = loggedInSessionsCache.iterator()
            while (iterator.hasNext()) {
                val session = iterator.next()
                val userPreferences = session.userPreferenceUtil

                if (account.name.equals(session.username, ignoreCase = true)) {
                    iterator.remove()
                    vtDevicePrefs.setVehicleNoneSelected(userPreferences.lastSyncId, false)

                    // don't bother issuing off duty events to 'inactive' users
                    val vtUser = userDbHelper.findByServerId(userPreferences.lastSyncId)
                    // The unauthenticate event, which may include an off-duty record, is written
                    // only when notifications are enabled and the user exists and is not inactive.
                    if (userPreferences.isNotificationsEnabled && vtUser != null && !vtUser.isInactive) {
                        val vbusData = EventBus.getDefault().getStickyEvent(VbusDataEvent::class.java).vbusData
                        eventFactory.createAuthenticationEvent(session, vbusData,
                                DriverAuthenticationEvent.Action.DRIVER_UNAUTHENTICATE,
                                recordOffDutyEvent, driverDailyUtil, driverHistoryDbHelper).save()
                    }

                    // set the foreground and background sessions to null appropriately
                    if (session === foregroundSession) {
                        foregroundSession = null
                    }

                    // The service is stopped before the reference is cleared, as in
                    // `clearSessions`.
                    if (session === backgroundSession) {
                        backgroundSession?.let {
                            appUtils.stopVtService(it)
                        }

                        backgroundSession = null
                    }

                    integrationPointsPublisher.sendLogoutDetails(session)
                }
            }
        }
    }

    /**
     * Only builds the extras and opens the splash screen with launch type 2; it does not log
     * anyone out.
     */
    fun launchSplashAfterLogout(accountsToLogout: ArrayList<Account>, recordOffDutyEvent: Boolean) {
        val args = Bundle()
        args.putParcelableArrayList("accounts_logged_out", accountsToLogout)
        args.putInt("launch_type", 2)
        args.putBoolean("create_off_duty_on_logout", recordOffDutyEvent)
        launchSplashActivity(args)
    }

    /**
     * Only the new foreground session keeps `isDirty` set among sessions switched through here.
     * The primary account is stored before the field changes.
     */
    fun switchForegroundSession(newForegroundSession: IUserSession) = synchronized(lock) {
        foregroundSession?.isDirty = false

        newForegroundSession.isDirty = true
        loggedInUserDbHelper.setPrimaryAccount(newForegroundSession.vtAccount)
        foregroundSession = newForegroundSession
    }

    /**
     * The outgoing background account is disabled and its service stopped before the new one is
     * marked synced, stored and started. `sendSwitchDriverDetails` then reports the new session.
     */
    fun switchBackgroundSession(newBackgroundSession: IUserSession) = synchronized(lock) {
        val oldBackgroundSession = backgroundSession

        if (oldBackgroundSession != null) {
            oldBackgroundSession.vtAccount.isEnabled = false
            appUtils.stopVtService(oldBackgroundSession)
        }

        newBackgroundSession.isSynced = true
        loggedInUserDbHelper.setBackgroundAccount(newBackgroundSession.vtAccount)
        backgroundSession = newBackgroundSession
        appUtils.startVtServiceIfNeeded(newBackgroundSession)
        integrationPointsPublisher.sendSwitchDriverDetails(backgroundSession!!)
    }

    /**
     * An unknown account name returns without doing anything. The account is deleted from the
     * provider and the cache before new roles are chosen, so the removed session cannot be picked
     * again.
     */
    fun removeSession(accountName: String): Unit = synchronized(lock) {
        val session = findSessionByAccountName(accountName) ?: return

        loggedInUserDbHelper.deleteAccount(accountName)
        loggedInSessionsCache.remove(session)

        // set background session to another available to keep things synced
        if (session === backgroundSession) {
            backgroundSession?.let {
                appUtils.stopVtService(it)
            }

            backgroundSession = null

            // Another logged-in session takes over through `switchBackgroundSession`. The
            // unidentified-driver fallback is assigned directly instead, so it is not stored as
            // the background account and no switch details are sent.
            if (loggedInSessionsCache.isNotEmpty()) {
                val firstSession = loggedInSessionsCache.iterator().next()
                switchBackgroundSession(firstSession)
            } else {
                currentSession?.let { localSession ->
                    backgroundSession = localSession
                    localSession.isSynced = true
                    appUtils.startVtServiceIfNeeded(localSession)
                }
            }
        }

        // set foreground session to another available to keep things synced
        if (session === foregroundSession) {
            foregroundSession = null

            // With sessions left, the foreground stays null here; `switchActiveAccount` only opens
            // the splash screen for the chosen account. With none left, notifications are
            // cancelled, the unidentified-driver session is made foreground and the main activity
            // starts on a cleared task.
            if (!loggedInSessionsCache.isEmpty()) {
                val firstSession = loggedInSessionsCache.iterator().next() // first element
                switchActiveAccount(firstSession.username, false)
            } else {
                // no more sessions represent a logout
                val notificationsManager = appContext.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                notificationsManager.cancelAll()
                currentSession?.let {
                    foregroundSession = it
                    it.isDirty = true
                }
                launchMainActivity()
            }
        }

        // Refreshes the linked sessions so that none still points at the removed session.
        updateSessionCaches()
    }

    /**
     * Does nothing when the session's own asset already has the old asset's id. Otherwise the old
     * asset is stored in the new driver's preferences and synced, the dailies are updated, and a
     * note is written. With no prior asset, the note's first name is empty.
     */
    private fun switchEquipment(newSession: IUserSession, oldAsset: IAsset) {
        val newAsset = equipmentUtil.getAssetForSession(newSession)

        if (newAsset == null || newAsset.id != oldAsset.id) {
            // update user settings and sync to server
            newSession.userPreferenceUtil.setHomeTerminalId(oldAsset.id)
            syncHelper.requestUserPreference(ServerRequestType.INCREMENTAL_SYNC, newSession)

            // update daily logs
            driverDailyUtil.updateDriverDailyVehiclesFromPref(newSession)

            // create a switch vehicle note
            val formatStr = appContext.getString(StringRes.switch_equipment_note_format)
            val oldName = newAsset?.name ?: ""
            val note = String.format(formatStr, oldName, oldAsset.name)
            val vbusData = EventBus.getDefault().getStickyEvent(VbusDataEvent::class.java).vbusData
            eventFactory.createNoteEvent(newSession, vbusData, note, dateTime = DateTime.now()).save()
        }
    }

    /**
     * Requires `currentSession` to be non-null. It looks up that session's latest status on the
     * selected asset, using id -1 when no asset is selected. A missing status differs from
     * `OffDuty`, so an event is still recorded.
     */
    private fun recordAuthEvent() {
        val oldSession = activeSession!!
        val oldSessionId = oldSession.userPreferenceUtil.lastSyncId
        val oldAssetId = selectedAssetId ?: -1
        val oldStatus = driverHistoryDbHelper.getLatestStatusForAsset(oldSessionId, oldAssetId)?.eventType

        // don't record an event if the old session was off duty
        if (oldStatus != EventType.OffDuty) {
            val vbusData = EventBus.getDefault().getStickyEvent(VbusDataEvent::class.java).vbusData
            eventFactory.createEvent(oldSession, vbusData, dateTime = DateTime.now()).save()
        }
    }

    /**
     * The cache is keyed on `vehicleAssetId`. For example, with a cached status for 5, a request
     * for 7 fetches a new one while a request for 5 returns the cache. When both the cache and the
     * id are null they compare equal, so null is returned without a fetch.
     */
    @JvmOverloads
    fun getAssetStatus(selectedId: Long? = selectedAssetId): AssetStatus? {
        if (assetStatus?.vehicleAssetId != selectedId) {
            assetStatus = assetStatusUtil.getAssetStatus(selectedId)
        }
        return assetStatus
    }

    /**
     * `FLAG_ACTIVITY_CLEAR_TASK` together with `NEW_TASK` drops the existing back stack before the
     * main activity starts.
     */
    private fun launchMainActivity() {
        val startActivity = Intent(appContext, StartMainActivity::class.java)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        appContext.startActivity(startActivity)
    }

    private fun disableDebugging() {
        vtDevicePrefs.setShowDebuggingPreference(false)
    }

    /**
     * Persisted accounts whose account-store entry is gone are deleted. The loop assigns roles
     * through the plain setters, so `isDirty` and the services are not touched here. If several
     * accounts are flagged, the last one iterated wins.
     */
    private fun restoreSessions() {
        loadActiveAccount()
        val loggedInAccounts = loggedInUserDbHelper.accounts

        for (loggedInAccount in loggedInAccounts) {
            val account = accountGeneral.findAccountByName(loggedInAccount.accountKey)

            if (account == null) {
                loggedInUserDbHelper.deleteAccount(loggedInAccount.accountKey)
                continue
            }

            val userSession = userSessionFactory.createUserSession(loggedInAccount)
            loggedInSessionsCache.add(userSession)

            if (loggedInAccount.isEnabled) {
                foregroundSession = userSession
            }

            if (loggedInAccount.isActive) {
                backgroundSession = userSession
            }
        }

        // The linked sessions are refreshed before the fallbacks below, which may call the switch
        // methods.
        updateSessionCaches()

        // If no user has been set as foreground or background yet, attempt to set it to current user.
        // If we don't have a current user yet, then leave the app null'd out
        // and let the user log into an account.
        if (foregroundSession == null) {
            // A non-empty cache with no flagged account is logged and reported, then repaired
            // through the normal switch path. With an empty cache, the unidentified-driver session
            // fills the role directly.
            if (loggedInSessionsCache.isNotEmpty()) {
                Log.e(className, "foregroundSession not set even loggedInSessionsCache is not empty.")
                Crashlytics.logException(VtReportErrorException(
                        "foregroundSession not set even loggedInSessionsCache is not empty.", null))
                switchForegroundSession(loggedInSessionsCache.iterator().next())
            } else if (currentSession != null) {
                foregroundSession = currentSession!!
                foregroundSession!!.isDirty = true
            }
        }

        if (backgroundSession == null) {
            if (loggedInSessionsCache.isNotEmpty()) {
                Log.e(className, "backgroundSession not set even loggedInSessionsCache is not empty.")
                Crashlytics.logException(VtReportErrorException(
                        "backgroundSession not set even loggedInSessionsCache is not empty.", null))
                switchBackgroundSession(loggedInSessionsCache.iterator().next())
            } else if (currentSession != null) {
                backgroundSession = currentSession!!
                backgroundSession!!.vtAccount.isEnabled = true
            }
        }
    }

    private fun updateSelectedAsset() {
        // Only update the selected asset when there is a background session
        if (backgroundSession != null) {
            // A ready background session takes the device's selected vehicle. Otherwise the id
            // comes from that user's preferences. The event is posted with whatever `getAssetById`
            // returns.
            val assetID = if (backgroundSession!!.isReady)
                vtDevicePrefs.assetIdFromSelectedVehicle
            else
                backgroundSession!!.userPreferenceUtil.cycleResetOffset

            selectedAsset = equipmentUtil.getAssetById(assetID)
            EventBus.getDefault().postSticky(VehicleUpdatedEvent(selectedAsset))
        }
    }

    /**
     * Both `PowerOn` and `PowerOnRP` mean powered on, and any other type means off. Without a
     * selected asset or a power event, `powerOn` keeps its value.
     */
    private fun updatePowerOnState() {
        selectedAsset?.let {
            val latestPowerEvent = driverHistoryDbHelper.getLatestPowerForAsset(it.id)
            if (latestPowerEvent != null) {
                powerOn = latestPowerEvent.eventType == EventType.PowerOn
                        || latestPowerEvent.eventType == EventType.PowerOnRP
            }
        }
    }

    /**
     * Each session is given the full set, itself included; `findDrivingSession` depends on this.
     * Call it after every change to the cache.
     */
    private fun updateSessionCaches() {
        // update the session caches
        for (session in loggedInSessionsCache) {
            session.setLinkedSessions(loggedInSessionsCache)
        }

        driverDailyUtil.updateDailiesForSessions(loggedInSessionsCache)
    }

    /**
     * Only a foreground session that is not ready needs the file. It is written when the lookup
     * returns null or throws `FileNotFoundException`.
     */
    private fun ensureAccountFile() {
        val session = foregroundSession ?: return

        if (!session.isReady) {
            val account = session.account
            val accountId = accountGeneral.getAccountId(account)
            val token = accountGeneral.getAccountToken(account)

            try {
                val accountFile = PrivateKeyStore.getAccountFile(appContext, accountId, token)
                if (accountFile == null) {
                    writeAccountFileAsync(account, accountId, token)
                }
            } catch (e: FileNotFoundException) {
                writeAccountFileAsync(account, accountId, token)
            }
        }
    }

    /**
     * `AsyncTask.execute(Runnable)` runs the task on the serial executor, off the calling thread.
     */
    private fun writeAccountFileAsync(account: Account, accountId: Long, token: String) {
        AsyncTask.execute(CertificateStoreTask(this@UserSessionManager, account, accountId, token))
    }

    /**
     * Does nothing without a foreground session or a selected asset. The status is fetched with
     * the foreground account for the selected asset's id, and the optional callback is passed
     * through.
     */
    fun requestAssetStatusUpdate(callback: ((Optional<AssetStatus>) -> Unit)? = null) {
        val subject = foregroundSession ?: return
        selectedAsset?.let {
            assetStatusUtil.fetchStatus(subject.account, it.id, callback)
        }
    }

    /**
     * Returns false for an account that is not logged in. Otherwise it opens the splash screen
     * with launch type 1 and returns true without changing any session role.
     */
    fun switchActiveAccount(newActiveAccountName: String, restartServices: Boolean): Boolean {
        synchronized(lock) {
            if (findSessionByAccountName(newActiveAccountName) == null) return false

            // launch the splash screen for the new active account
            val args = Bundle()
            args.putInt("launch_type", 1)
            args.putString("account_name", newActiveAccountName)
            args.putBoolean("restart_services", restartServices)
            launchSplashActivity(args)
        }

        return true
    }

    private fun launchSplashActivity(args: Bundle) {
        val startActivity = Intent(appContext, SplashActivity::class.java)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                .putExtras(args)
        appContext.startActivity(startActivity)
    }

    /**
     * A later `getAssetStatus` for the same vehicle id returns this value instead of fetching.
     */
    fun setAssetStatus(assetStatus: AssetStatus) {
        this.assetStatus = assetStatus
    }

    /**
     * Applies the given asset, or else the one saved in the background session's
     * preferences, as the selected vehicle for the background and foreground sessions.
     */
    fun applySelectedVehicle(assetId: Long? = null) {
        // Does nothing without a background session or when that session is ready. For example,
        // `applySelectedVehicle(42)` stores 42 for both sessions and the device, then selects
        // asset 42. With no argument, the id comes from the background user's preferences. This
        // method does not take `lock` itself.
        val bgSession = backgroundSession ?: return
        if (bgSession.isReady) return

        val nextAssetId = assetId ?: bgSession.userPreferenceUtil.cycleResetOffset
        bgSession.userPreferenceUtil.setHomeTerminalId(nextAssetId)

        // apply the same selection to the foreground session
        foregroundSession?.let {
            it.userPreferenceUtil.setHomeTerminalId(nextAssetId)
            equipmentUtil.switchCoDriverSessions(it)
        }

        selectedAsset = equipmentUtil.getAssetById(nextAssetId)
        vtDevicePrefs.setAssetIdFromSelectedVehicle(nextAssetId)
        EventBus.getDefault().postSticky(VehicleUpdatedEvent(selectedAsset))
    }

    /**
     * Handles changes to user preferences.
     */
    fun onPreferencesChanged(changes: ModelChanges<IUserPreference>) {
        // Only the first update's `serverId` decides whose cached preferences are cleared, and the
        // foreground session is checked before the others. The vehicle is reapplied when any
        // changed key is the vehicle asset id key. Nothing happens without a foreground session.
        if (changes.updateList.isEmpty()) return

        synchronized(lock) {
            if (foregroundSession != null) {
                val changedServerId = changes.updateList[0].serverId

                if (changedServerId == foregroundSession?.userPreferenceUtil?.lastSyncId) {
                    foregroundSession?.userPreferenceUtil?.clearPreferences()
                } else {
                    loggedInSessionsCache
                            .find { changedServerId == it.userPreferenceUtil.lastSyncId }
                            ?.userPreferenceUtil
                            ?.clearPreferences()
                }

                if (changes.updateList.any { it.key == appContext.getString(StringRes.key_prefs_vehicle_asset_id) }) {
                    applySelectedVehicle()
                }
            }
        }
    }

    /**
     * Marks the given accounts as logged out and removes them from the logged in users,
     * picks new foreground and background sessions and requests a sync for each account.
     */
    fun logoutAccounts(accountsToLogout: ArrayList<Account>, recordOffDutyEvent: Boolean) = synchronized(lock) {
        // The order matters. Sessions are removed and their roles cleared first, then the accounts
        // are deleted and links refreshed, so the replacements below are chosen only from sessions
        // still logged in.
        markLoggedOut(accountsToLogout, recordOffDutyEvent)
        loggedInUserDbHelper.deleteAccounts(accountsToLogout)
        updateSessionCaches()

        if (foregroundSession == null) {
            if (loggedInSessionsCache.isNotEmpty()) {
                switchForegroundSession(loggedInSessionsCache.iterator().next())
            } else {
                // no more sessions represent a logout
                val notificationsManager = appContext.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                notificationsManager.cancelAll()
                disableDebugging()
                currentSession?.let {
                    foregroundSession = it
                    it.isDirty = true
                }
            }
        }

        // As in `removeSession`, the unidentified-driver fallback is assigned directly, with its
        // service started but no account stored.
        if (backgroundSession == null) {
            if (loggedInSessionsCache.isNotEmpty()) {
                switchBackgroundSession(loggedInSessionsCache.iterator().next())
            } else {
                currentSession?.let { localSession ->
                    backgroundSession = localSession
                    localSession.isSynced = true
                    appUtils.startVtServiceIfNeeded(localSession)
                }
            }
        }

        // A sync is requested for every logged-out account, including accounts that matched no
        // cached session.
        for (account in accountsToLogout) {
            syncHelper.requestSync(account, SyncObjectType.ALL, ServerRequestType.INCREMENTAL_SYNC)
        }
    }

    /**
     * Only shows the sync dialog for the accounts on the activity's fragment manager; it does not
     * log them out.
     */
    fun startSyncLogout(accountsToLogout: ArrayList<Account>, activity: AppCompatActivity) {
        SyncDialog
                .newInstanceForAccounts(accountsToLogout, ServerRequestType.INCREMENTAL_SYNC, null, true, false, true)
                .show(activity.supportFragmentManager, SyncDialog.getDialogClassName())
    }

    companion object {
        /**
         * The lock lives in the companion, so it is shared by every instance of this class and by
         * any code that reaches `UserSessionManager.lock`.
         */
        val lock = Any()

        /**
         * These give code that holds an instance access to private members that are otherwise
         * hidden.
         */
        @JvmStatic fun getAccountPropertyApi(owner: UserSessionManager) = owner.accountPropertyApiRequest
        @JvmStatic fun getAppContext(owner: UserSessionManager): Context = owner.appContext
        @JvmStatic fun getClassName(owner: UserSessionManager) = owner.className
    }
}

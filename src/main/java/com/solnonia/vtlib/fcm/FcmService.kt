/*
 * Turns Firebase Cloud Messaging data messages into local actions for the signed-in accounts. It
 * can warn the user when the same account logs in on another device, delete one synced row by
 * server id, or queue an incremental or full sync. onMessageReceived first records the message
 * size if data-usage logging is on. It then reads the "type", "to", "objectType" and "payload"
 * keys from the data map, and drops the message early on an unknown type, an unknown recipient or
 * an unknown object type. The injected fields are set only by onCreate, which Android runs before
 * any message or token callback. onNewToken stores the new token, clears each account's stored
 * registration id and registers for push again.
 */
package com.solnonia.vtlib.fcm

import android.accounts.Account
import android.app.PendingIntent
import android.content.Intent
import android.net.Uri
import android.util.Log
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import app.R
import app.crash.ErrorLogger
import app.push.PushRegistration
import app.request.ServerRequestType
import app.request.SyncObjectType
import com.crashlytics.android.Crashlytics
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.solnonia.vtlib.activities.WarningMessageActivityDialog
import com.solnonia.vtlib.app.VtApplication
import com.solnonia.vtlib.authentication.StartMainActivity
import com.solnonia.vtlib.authentication.account.AccountStore
import com.solnonia.vtlib.exceptions.ObjectNotFoundException
import com.solnonia.vtlib.exceptions.VtReportErrorException
import com.solnonia.vtlib.model.impl.RequestDataMetric
import com.solnonia.vtlib.preferences.VtDevicePreferences
import com.solnonia.vtlib.provider.VtContract
import com.solnonia.vtlib.provider.dao.AccountProvider
import com.solnonia.vtlib.provider.dao.RequestDataMetricProvider
import com.solnonia.vtlib.sync.syncadapter.SyncRequest
import com.solnonia.vtlib.sync.syncadapter.SyncRequestManager
import com.solnonia.vtlib.util.VehicleBusHelper
import javax.inject.Inject
import org.joda.time.DateTime

/** Handles FCM messages and token updates.  */
class FcmService : FirebaseMessagingService() {

    /**
     * Filled in by the app component in onCreate; reading any of these before injection throws
     * because they are lateinit.
     */
    @Inject lateinit var accountGeneral: AccountStore
    @Inject lateinit var loggedInUserDbHelper: AccountProvider
    @Inject lateinit var requestDataMetricDbHelper: RequestDataMetricProvider
    @Inject lateinit var devicePrefs: VtDevicePreferences
    @Inject lateinit var syncHelper: SyncRequestManager
    @Inject lateinit var appUtils: VehicleBusHelper

    private fun isUnidentifiedDriver(email: String?): Boolean {
        return email != null && email.contains("@unidentifieddriver.com")
    }

    /**
     * Shows the multiple-session warning only for a real driver who has an account stored on this
     * device; all other recipients are logged and ignored.
     */
    private fun notifyIfLoggedIn(subjectEmail: String?) {
        if (isUnidentifiedDriver(subjectEmail)) {
            Log.w(logTag, "Ignore UnidentifiedDriver login notification")
            return
        }

        if (!loggedInUserDbHelper.hasAccount(subjectEmail)) {
            Log.w(logTag, "Recipient is currently not logged in.")
            return
        }

        // Reaching this line means hasAccount accepted subjectEmail.
        showMultipleSessionNotification(subjectEmail!!)
    }

    /**
     * A fixed id means each new multiple-session notification replaces the previous one instead of
     * stacking.
     */
    private val notificationId = 180_000
    private val logTag = FcmService::class.java.simpleName

    /**
     * Warns twice: it posts a high-priority notification and also starts a dialog activity with
     * the same title and message straight away.
     */
    private fun showMultipleSessionNotification(subjectEmail: String) {
        val title = getString(R.string.driver_multiple_session)
        val message = String.format(getString(R.string.driver_multiple_session_msg_format), subjectEmail)

        val intent = Intent(this, StartMainActivity::class.java)
        // CLEAR_TOP with SINGLE_TOP brings an existing StartMainActivity to the front instead of
        // opening a second copy when the notification is tapped.
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or
                Intent.FLAG_ACTIVITY_SINGLE_TOP

        // FLAG_CANCEL_CURRENT cancels any earlier pending intent with request code 0, so only the
        // newest one can open the activity.
        val contentIntent = PendingIntent.getActivity(this,
            0,
            intent,
            PendingIntent.FLAG_CANCEL_CURRENT)

        val builder = NotificationCompat.Builder(this, "vt_alert_channel")
        builder.setContentTitle(title)
        builder.setContentText(message)
        builder.setContentIntent(contentIntent)
        builder.setPriority(NotificationCompat.PRIORITY_HIGH)
        builder.setAutoCancel(true)
        builder.setSmallIcon(R.drawable.ic_account_alert_white_24dp)

        // Big text style lets the full message, including the email, show when expanded instead of
        // being cut to one line.
        val bigStyle = NotificationCompat.BigTextStyle()
        bigStyle.bigText(message)

        builder.setStyle(bigStyle)

        val notificationManager = NotificationManagerCompat.from(this)
        notificationManager.notify(notificationId, builder.build())

        val notificationIntent = Intent(this, WarningMessageActivityDialog::class.java)
        // NEW_TASK is required because the activity is started from a Service context, not from an
        // Activity.
        notificationIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        notificationIntent.putExtra("TITLE", title)
        notificationIntent.putExtra("MESSAGE", message)

        startActivity(notificationIntent)
    }

    override fun onMessageReceived(message: RemoteMessage) {

        logDataUsage(message)
        val payload = (message?.data ?: throw ObjectNotFoundException("$logTag message?.data"))

        // The recipient email; it may be null when the key is absent.
        val subjectEmail = payload["to"]

        val unidentifiedDriver = isUnidentifiedDriver(subjectEmail)

        val serverRequestType: ServerRequestType
        try {
            // fromString throws IllegalArgumentException for an unrecognised type, and the message
            // is then dropped.
            serverRequestType = (ServerRequestType.Companion).fromString(payload["type"])
        } catch (e: IllegalArgumentException) {
            Log.e(logTag, "Invalid SyncRequestType", e)
            return
        }

        // For LOGIN the "payload" value is the device id of the device that logged in, and it is
        // compared with this device's id ignoring case. The warning fires only when that id is
        // non-blank and different, and the method always returns after this branch.
        if (serverRequestType == ServerRequestType.LOGIN) {
            // Check if this is a multi-sign-in notification
            val deviceId = payload["payload"] ?: ""
            if (!deviceId.isBlank() && !appUtils.getDeviceId()
                    .equals(deviceId, ignoreCase = true)) {

                notifyIfLoggedIn(subjectEmail)
            }

            return
        } else if (serverRequestType != ServerRequestType.DELETE_FROM_GCM_MESSAGE && !unidentifiedDriver &&
            !loggedInUserDbHelper.hasAccount(subjectEmail)) {
            // Drops sync messages for recipients without a local account. Delete messages and
            // unidentified-driver messages skip this check.
            return
        }

        // Returns null for an unrecognised object type string.
        val objectType = SyncObjectType.fromString(payload["objectType"])

        if (objectType == null) {

            Log.e(logTag, "Unknown objectType: ${payload["objectType"]}")
            return
        }

        if (serverRequestType == ServerRequestType.DELETE_FROM_GCM_MESSAGE) {

            // For deletes, the "payload" value carries the server id of the row to remove.
            val id = (payload["payload"] ?: "").toLong()
            deleteObject(objectType, id)
        } else if (serverRequestType == ServerRequestType.INCREMENTAL_SYNC || serverRequestType == ServerRequestType.FULL_SYNC) {
            // The unidentified driver is looked up through its own account, and everyone else by
            // account name. If no account is found, nothing is queued. Request types other than
            // delete and the two sync types do nothing here.
            val account: Account?
            if (unidentifiedDriver) {
                account = accountGeneral.findUnidentifiedDriver()
            } else {
                account = accountGeneral.findAccountByName(subjectEmail)
            }

            if (account != null) {

                val syncRequest = SyncRequest.SyncRequestBuilder()
                    .setObjectType(objectType)
                    .setRequestType(serverRequestType)
                    .setAccount(account)
                    .build()

                syncHelper.submitRequest(syncRequest)
            }
        }
    }

    /**
     * Runs when Firebase issues a new registration token.
     */
    override fun onNewToken(token: String) {
        if (token != null) {
            Log.d(logTag, "New Token Received")
            // The token is stored even when empty. An empty token is reported to Crashlytics, but
            // the rest of the refresh still runs.
            devicePrefs.gcmRegistrationId = token
            if (token.isEmpty()) {
                Crashlytics.logException(VtReportErrorException("Refresh token should never be null or empty: $token", null))
            }
            // Reset the stored registration id of every account.
            accountGeneral.getAccounts().forEach {
                // Clears the per-account registration id before PushRegistration.register(), so no
                // account keeps the value tied to the old token.
                accountGeneral.accountManager.setUserData(it, "GCM_REGISTRATION_ID", null)
            }
            PushRegistration.register()
        }
    }

    override fun onCreate() {
        super.onCreate()
        // Fills the @Inject fields; every other callback depends on this running first.
        VtApplication.getInstance()
            .appComponent
            .inject(this)
    }

    private fun logDataUsage(message: RemoteMessage?) {
        if (!devicePrefs.isLogDataUsage)
            return

        val data = message!!
            .data
        val time = DateTime.now()
        val dataString = data.toString()
        val imei = "GCM $dataString"
        val account = data["to"]
        val size = dataString.toByteArray().size.toLong()
        val requestDataMetric = RequestDataMetric(imei,
            account,
            time,
            time,
            -1L,
            -1L,
            -1L,
            size)
        requestDataMetricDbHelper.insert(requestDataMetric)
    }

    /**
     * Firebase calls this when pending messages were dropped before delivery; here it is only
     * logged, and no sync is started.
     */
    override fun onDeletedMessages() {
        super.onDeletedMessages()
        ErrorLogger.INSTANCE.logMessage(logTag, "FcmService.onDeletedMessages called.", null)
    }

    /**
     * The failure goes both to logcat and to ErrorLogger.
     */
    override fun onSendError(s: String, e: java.lang.Exception) {
        super.onSendError(s, e)
        Log.e(logTag, s, e)
        ErrorLogger.logThrowable(e)
    }

    /**
     * Maps the object type to its content URI and deletes the rows whose server_id equals id. USER
     * rows are removed through the user DAO instead. DRIVER_CALC and DRIVER_VIOLATION are ignored,
     * and any other type is logged and skipped.
     */
    private fun deleteObject(objectType: SyncObjectType, id: Long) {

        val deleteUri: Uri

        when (objectType) {
            SyncObjectType.DVIR_FORM_TEMPLATE -> deleteUri = VtContract.DvirFormTable.getUri()
            SyncObjectType.DRIVER_HISTORY -> deleteUri = VtContract.DriverHistoryTable.getUri()
            SyncObjectType.USER_PREFERENCE -> deleteUri = VtContract.UserPreferenceTable.getUri()
            SyncObjectType.WORK_ORDER -> deleteUri = VtContract.WorkorderTable.getUri()
            SyncObjectType.ASSET -> deleteUri = VtContract.AssetTable.getAssetUri()
            SyncObjectType.ACCOUNT_PROPERTY -> deleteUri = VtContract.AccountPropertyTable.getUri()
            SyncObjectType.JOB_SITE -> deleteUri = VtContract.JobsiteTable.getUri()
            SyncObjectType.USER -> {
                VtApplication.getInstance()
                    .appComponent
                    .userDbHelper()
                    .deleteByServerId(id)
                return
            }
            SyncObjectType.DRIVER_DAILY -> deleteUri = VtContract.DriverDailyTable.getDriverDailyUri()
            SyncObjectType.DRIVER_DAILY_DOCUMENT -> deleteUri = VtContract.DriverDailyDocumentTable.getUri()
            SyncObjectType.DRIVER_CALC -> return
            SyncObjectType.DRIVER_VIOLATION -> return
            else -> {
                Log.e(logTag, "Unknown delete objectType: $objectType")
                return
            }
        }

        val whereClause = "server_id=?"
        // The id is passed as a selection argument rather than joined into the where clause.
        val whereArgs = arrayOf(id.toString())

        contentResolver.delete(deleteUri, whereClause, whereArgs)
    }
}

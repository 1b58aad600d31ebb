/*
 * Runs a headless login for the hours-of-service integration: it reads the user ID, domain,
 * password and options from the launching intent, then signs the user in and reports the outcome
 * as both a broadcast and an activity result. The flow goes from onCreate through the permission
 * check to beginLoginFlow. From there it goes either to the EULA screen, the authenticator screen
 * or a background LoginTask that creates the account. A successful account then goes to
 * finishAccountLogin, which shows a SyncDialog whose callbacks lead to setUpAccounts and
 * completeLogin. Every outcome ends in handleLoginResult, which switches to the UI thread and
 * either finishes with a result or shows LoginFailedDialog. The isAuthenticating flag is saved
 * across recreation so the flow starts only once.
 */
package com.solnonia.hos_integration.dialogs

import android.accounts.Account
import android.accounts.AccountManager
import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.AsyncTask
import android.os.Bundle
import android.util.Log
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDialogFragment
import app.StringRes
import app.hos.receivers.ReceiverFactory
import app.dialogs.ProgressDialogFragment
import app.vbus.dialog.VbusConnectionDialog
import app.permission.Permission
import app.permission.PermissionCallback
import app.permission.PermissionHelper
import app.sync.SyncDialog
import app.request.ServerRequestType
import app.request.SyncObjectType
import com.solnonia.hos_integration.main.HosEulaActivity
import com.solnonia.hos_integration.util.AsyncTaskManager
import com.solnonia.hos_integration.util.VtAsyncTask
import com.solnonia.vtlib.app.VtApplication
import com.solnonia.vtlib.authentication.AuthenticatorActivity
import com.solnonia.vtlib.authentication.account.AccountCreator
import com.solnonia.vtlib.authentication.account.AccountStore
import com.solnonia.vtlib.exceptions.AccountCreationException
import com.solnonia.vtlib.exceptions.VtAuthenticationException
import com.solnonia.vtlib.exceptions.VtTimeoutException
import com.solnonia.vtlib.model.IUserPreferenceUtil
import com.solnonia.vtlib.model.impl.UserPreferenceUtil
import com.solnonia.vtlib.model.impl.VtLanguage
import com.solnonia.vtlib.preferences.UserPreferenceDataStore
import com.solnonia.vtlib.preferences.VtDevicePreferences
import com.solnonia.vtlib.provider.dao.AccountProvider
import com.solnonia.vtlib.provider.dao.UserPreferenceProvider
import com.solnonia.vtlib.util.HosAccountProperties
import com.solnonia.vtlib.util.NetworkUtil
import com.solnonia.vtlib.util.UserPermissionChecker
import com.solnonia.vtlib.util.VehicleBusHelper
import com.solnonia.vtlib.util.extensions.DateTimeUtils
import java.io.Serializable
import javax.inject.Inject
import org.joda.time.DateTime

class LoginTaskActivityDialog : AppCompatActivity(), SyncDialog.SyncDialogListener {

    @Inject
    lateinit var accountGeneral: AccountStore

    @Inject
    lateinit var userPrefsDbHelper: UserPreferenceProvider

    @Inject
    lateinit var devicePrefs: VtDevicePreferences

    @Inject
    lateinit var appUtils: VehicleBusHelper

    @Inject
    lateinit var networkUtils: NetworkUtil

    @Inject
    lateinit var userUtils: UserPermissionChecker

    @Inject
    lateinit var broadcastHandlerFactory: ReceiverFactory

    @Inject
    lateinit var accountCreator: AccountCreator

    @Inject
    lateinit var acctPropUtils: HosAccountProperties

    @Inject
    lateinit var loggedInUserDbHelper: AccountProvider

    /**
     * Created in onCreate and fed by onRequestPermissionsResult, so the permission callback in
     * onCreate only fires through this helper.
     */
    private lateinit var permissionHelper: PermissionHelper
    private lateinit var accountManager: AccountManager
    /**
     * Reused from the fragment manager by tag after recreation. setUpAccounts replaces it with a
     * new instance that shows a different message.
     */
    private var progressDialog: ProgressDialogFragment? = null
    /**
     * Set true once beginLoginFlow has chosen a path, whatever the outcome. It is restored in
     * onCreate so a recreated activity does not start a second login or authenticator screen.
     */
    private var isAuthenticating: Boolean = false

    /**
     * Decides the login path in a fixed order: EULA, network, co-driver, language, then
     * credentials. Each early return leaves isAuthenticating false, so calling it again after the
     * EULA result re-runs the checks. The AsyncTaskManager attach at the end runs on every call,
     * including after recreation, so a running task can reattach to this instance.
     */
    private fun beginLoginFlow() {
        if (!isAuthenticating) {
            // The result is null when the intent has no extras, so only an explicit false marks
            // the EULA as accepted. A null value leaves acceptance to shouldShowEula.
            val showEula = intent.extras?.getBoolean("HOS_SHOW_EULA", false)
            if (!appUtils.shouldShowEula() || showEula == false) {
                devicePrefs.eulaAccepted = true
            }

            if (!devicePrefs.eulaAccepted) {
                val eulaIntent = Intent(this@LoginTaskActivityDialog, HosEulaActivity::class.java)
                startActivityForResult(eulaIntent, REQUEST_CODE_ACCEPT_EULA)
                return
            }
            if (!networkUtils.isNetworkAvailable) {
                handleLoginResult(this, LoginResult(13, getString(StringRes.error_authentication), null))
                return
            }
            val isAddCoDriver = intent.extras?.getBoolean("is_add_codriver", false) == true
            if (isAddCoDriver) {
                launchAuthenticator(null, null)
                return
            }
            // With userId "abc" and domain "d" the username is "abc@d". Missing extras give empty
            // strings, which send the flow to result code 18 below.
            val userId = intent.extras?.getString("HOS_USER_ID", "")?.trim() ?: ""
            val domain = intent.extras?.getString("HOS_DOMAIN", "")?.trim() ?: ""
            val username = "$userId@$domain"
            val password = intent.extras?.getString("HOS_PASSWORD", "")?.trim() ?: ""

            // When extras exist, a missing key yields "". valueOf then throws
            // IllegalArgumentException, which is only logged, so the stored language stays
            // unchanged.
            val languageString = intent.extras?.getString("HOS_LANGUAGE", "")
            if (languageString != null) {
                try {
                    devicePrefs.appVtLanguage = VtLanguage.valueOf(languageString)
                } catch (e: IllegalArgumentException) {
                    Log.e("LoginTaskActivityDialog", "Unable to parse VtLanguage from string $languageString")
                }
            }

            if (userId.isNotEmpty() && domain.isNotEmpty()) {
                // The account is looked up by the combined "user@domain" name, not by the bare
                // user ID.
                if (isUserLoggedIn(username)) {
                    val result = LoginResult(17, resources.getString(StringRes.login_already_logged_in), null)
                    handleLoginResult(this, result)
                } else if (password.isEmpty()) {
                    // Without a password the user has to sign in through the authenticator screen
                    launchAuthenticator(userId, domain)
                } else {
                    startLoginTask(username, password)
                }
            } else {
                val result = LoginResult(18, resources.getString(StringRes.login_user_id_required), null)
                handleLoginResult(this, result)
            }
            // Set after any of the three credential outcomes, including the error results, so a
            // recreated activity does not repeat the decision.
            isAuthenticating = true
        }

        AsyncTaskManager.getInstance().attachActivity(this)
    }

    private fun isUserLoggedIn(customerUserId: String): Boolean = loggedInUserDbHelper.hasAccount(customerUserId)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Locks the screen orientation, which reduces how often the activity is recreated while a
        // dialog or task is showing.
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LOCKED

        // Injection must happen before any lateinit field is used. beginLoginFlow below depends on
        // devicePrefs, appUtils and networkUtils.
        VtApplication.getInstance().getAppComponent()
                .getLoginTaskInjectorBuilder()
                .build()
                .injectLoginDialog(this)

        accountManager = AccountManager.get(this)

        permissionHelper = PermissionHelper(this)

        progressDialog =
                supportFragmentManager.findFragmentByTag("ProgressDialog") as? ProgressDialogFragment
        // Only builds a fresh progress dialog when none survived recreation, so a dialog that is
        // already shown is not duplicated.
        if (progressDialog == null) {
            val message = getString(StringRes.login_authenticate_message)
            progressDialog = (ProgressDialogFragment.Companion).newInstance(null, message, false)
        }

        isAuthenticating = savedInstanceState != null && savedInstanceState.getBoolean(ARGUMENT_KEY_IS_AUTHENTICATING, false)

        // Storage and location must both be granted before the flow starts. If either is missing,
        // both are requested again, and a denial ends the flow with result code 16.
        if (!PermissionHelper.hasPermission(this, Permission.Storage) || !PermissionHelper.hasPermission(this, Permission.Location)) {
            val requiredPermissions: Array<Permission> = arrayOf(Permission.Storage, Permission.Location)
            permissionHelper.requestPermissions(requiredPermissions, REQUEST_CODE_REQUIRED_PERMISSIONS, object : PermissionCallback {
                override fun onPermissionsGranted(requestCode: Int, vtPermissions: List<Permission>) {
                    beginLoginFlow()
                }

                override fun onPermissionsDenied(requestCode: Int, vtPermissions: List<Permission>) {
                    val result = LoginResult(16, "Important permissions was denied", null)
                    handleLoginResult(this@LoginTaskActivityDialog, result)
                }
            })
        } else {
            beginLoginFlow()
        }
    }

    /**
     * Tasks are cancelled only when the activity is really finishing. On a plain pause or
     * recreation they keep running for the next instance to reattach.
     */
    override fun onPause() {
        super.onPause()
        if (isFinishing) AsyncTaskManager.getInstance().cancelAll()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        permissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        outState.putBoolean(ARGUMENT_KEY_IS_AUTHENTICATING, isAuthenticating)
        super.onSaveInstanceState(outState)
    }

    /**
     * Handles the two screens this activity starts. Any other request code falls through to the
     * default handling.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            // A refused or cancelled EULA and a cancelled authenticator both end with result code
            // 11, which finishes without a failure dialog.
            REQUEST_CODE_ACCEPT_EULA -> if (resultCode == Activity.RESULT_OK) {
                devicePrefs.eulaAccepted = true
                beginLoginFlow()
            } else {
                handleLoginResult(this, LoginResult(11, getString(StringRes.login_canceled), null))
            }
            REQUEST_CODE_LOGIN -> if (resultCode == Activity.RESULT_OK) {
                // If no stored account matches the returned name, nothing further happens and the
                // activity stays open.
                val accountName = data?.extras?.getString(AccountManager.KEY_ACCOUNT_NAME, "")
                val account = accountGeneral.findAccountByName(accountName)
                if (account != null) {
                    setResult(Activity.RESULT_OK)
                    finishAccountLogin(account)
                }
            } else {
                handleLoginResult(this, LoginResult(11, getString(StringRes.login_canceled), null))
            }
            else -> super.onActivityResult(requestCode, resultCode, data)
        }
    }

    /**
     * Cancelling the sync returns to the authenticator with no user ID or domain filled in.
     * Completing or dismissing it both continue to account setup.
     */
    override fun onSyncCancelled(accounts: ArrayList<Account>) { launchAuthenticator(null, null) }
    override fun onSyncComplete(accounts: ArrayList<Account>) { setUpAccounts(accounts) }
    override fun onSyncDismissed(accounts: ArrayList<Account>) { setUpAccounts(accounts) }

    /**
     * The task is registered with AsyncTaskManager before execute, so it can be reattached or
     * cancelled while it runs.
     */
    private fun startLoginTask(username: String, password: String) {
        val accountType = resources.getString(StringRes.account_type)
        val authTokenType = "Full access"
        val args = LoginTaskArgs(username, password, accountType, authTokenType)
        val loginTask = LoginTask(args, this)
        AsyncTaskManager.getInstance().addTask(this, loginTask)
        loginTask.execute()
    }

    /**
     * Null IDs are stored as null extras, which is how the co-driver and sync-cancel paths open an
     * empty authenticator form.
     */
    private fun launchAuthenticator(privateLabelId: String?, domain: String?) {
        val args = Bundle()
        args.putString("HOS_USER_ID", privateLabelId)
        args.putString("HOS_DOMAIN", domain)
        args.putString("ACCOUNT_TYPE", resources.getString(StringRes.account_type))
        val addAccount = Intent(this, AuthenticatorActivity::class.java)
        addAccount.putExtras(args)
        startActivityForResult(addAccount, REQUEST_CODE_LOGIN)
    }

    /**
     * Adds an unidentified-driver account only when notifications are enabled and no such account
     * exists yet, so repeated logins do not create duplicates. An AccountCreationException here is
     * handled by completeLogin as result code 14.
     */
    private fun createAccountIfNeeded(account: Account, userPreferenceUtil: IUserPreferenceUtil) {
        if (userPreferenceUtil.isNotificationsEnabled) {
            if (accountGeneral.findUnidentifiedDriver() == null) {
                accountCreator.addUnidentifiedDriverAccount(
                        account, resources.getString(StringRes.account_type), "Full access")
            }
        }
    }

    private data class LoginTaskArgs(val username: String,
                                     val password: String,
                                     val accountType: String,
                                     val authTokenType: String)

    /**
     * Carries an outcome to handleLoginResult and builds the broadcast intent for it, with
     * RESULT_CODE and RESULT_DESC extras. Every caller in this class passes a null bundle.
     */
    private inner class LoginResult(val resultCode: Int, val resultDesc: String?, bundle: Bundle?) : Serializable {

        val resultIntent: Intent = Intent("com.solnonia.intent.action.HOS_LOGIN_RESULT")

        init {
            resultIntent.putExtra("RESULT_CODE", resultCode)
            resultIntent.putExtra("RESULT_DESC", resultDesc)
            if (bundle != null) {
                resultIntent.putExtras(bundle)
            }
        }
    }

    /**
     * Creates the account off the UI thread, then hands the result back as an intent. That intent
     * holds either the account name and type, or a serialized LoginResult under KEY_LOGIN_RESULT.
     */
    private inner class LoginTask
    internal constructor(private val loginTaskArgs: LoginTaskArgs,
                         private var activity: AppCompatActivity?)
        : VtAsyncTask<Void, Void, Intent>() {

        override fun onPreExecute() {
            progressDialog?.showProgress(supportFragmentManager)
        }

        // Never throws an AccountCreationException to the caller. The failure is turned into an
        // intent so onPostExecute can tell the two cases apart by the presence of
        // KEY_LOGIN_RESULT.
        override fun doInBackground(vararg params: Void): Intent {
            return try {
                val addedAccount = accountCreator.addAccount(loginTaskArgs.username, loginTaskArgs.password, loginTaskArgs.accountType, loginTaskArgs.authTokenType)

                Intent()
                        .putExtra(AccountManager.KEY_ACCOUNT_NAME, addedAccount.name)
                        .putExtra(AccountManager.KEY_ACCOUNT_TYPE, addedAccount.type)
            } catch (e: AccountCreationException) {

                // Checks run in order and the first match wins. A timeout cause gives 15 even if
                // the message also contains one of the texts below, and an exception matching none
                // of the checks gives 10.
                val tmpResultCode = when {

                    e.cause is VtAuthenticationException -> 12
                    e.cause is VtTimeoutException -> 15
                    e.localizedMessage.contains("Contact your service provider") -> 14

                    e.localizedMessage.contains("unknown error") -> 16

                    else -> 10
                }

                val result = LoginResult(tmpResultCode, e.message, null)

                Log.e(DEBUG_TAG, "Error creating account.", e)

                Intent().putExtra(KEY_LOGIN_RESULT, result)
            }
        }

        // Runs on the UI thread. Both the error path and the success path remove the task from the
        // manager once they finish.
        override fun onPostExecute(resultIntent: Intent) {

            progressDialog?.dismissProgress()

            if (resultIntent.hasExtra(KEY_LOGIN_RESULT))
                // Uses the activity given at attach time. While the task is detached this is null,
                // so handleLoginResult finishes without showing the failure dialog.
                handleLoginResult(activity, resultIntent.getSerializableExtra(KEY_LOGIN_RESULT) as LoginResult)
            else {
                val accountName = resultIntent.extras?.getString(AccountManager.KEY_ACCOUNT_NAME)
                val account = accountGeneral.findAccountByName(accountName)

                if (account != null) {
                    setResult(Activity.RESULT_OK)
                    finishAccountLogin(account)
                }
            }

            AsyncTaskManager.getInstance().removeTask(this)
        }

        // The manager calls these when the activity is recreated, so the result goes to the live
        // activity instead of the destroyed one.
        override fun attachActivity(activity: Activity) {
            this.activity = activity as AppCompatActivity
        }

        override fun detachActivity() {
            activity = null
        }
    }

    /**
     * Runs on a background thread from setUpAccounts and uses only the first account. An empty
     * list throws IndexOutOfBoundsException.
     */
    private fun completeLogin(accounts: ArrayList<Account>) {
        val account = accounts[0]

        val customerUserId = accountGeneral.getUserId(account)
        val userPreferenceDataStore = UserPreferenceDataStore(customerUserId, userPrefsDbHelper)
        val userPreferenceUtil = UserPreferenceUtil(resources, acctPropUtils, userPreferenceDataStore)

        // Null when the intent has no extras, so the driver-user check below runs only when the
        // extra is present and false.
        val isAddCoDriver = intent.extras?.getBoolean("is_add_codriver", false)

        if (isAddCoDriver == false && !userUtils.isDriverUser(userPreferenceUtil)) {

            val result = LoginResult(14, getString(StringRes.error_co_driver_login_message), null)
            handleLoginResult(this, result)

        } else {
            try {
                createAccountIfNeeded(account, userPreferenceUtil)
            } catch (e: AccountCreationException) {

                val result = LoginResult(14, e.message, null)
                handleLoginResult(this, result)
                return
            }

            // The session is added before handleLoginResult, because the RESULT_OK branch there
            // reads the foreground session to compute the available times.
            val sessionManager = VtApplication.getApplicationState(this)
            sessionManager.addSession(account.name)

            // A vehicle switch is sent only when the caller supplied a vehicle name or ID. A
            // missing ID is passed on as -1.
            if (intent.hasExtra("HOS_SV_VEHICLE_NAME") || intent.hasExtra("HOS_SV_VEHICLE_ID")) {

                val broadcastHandlerIntent =
                        Intent("com.solnonia.intent.action.HOS_SWITCH_VEHICLE").putExtra("HOS_SV_VEHICLE_NAME", intent.getStringExtra("HOS_SV_VEHICLE_NAME"))
                                .putExtra("HOS_SV_VEHICLE_ID", intent.getLongExtra("HOS_SV_VEHICLE_ID", -1))

                // Fragment work must run on the main thread, while this method runs on a
                // background thread.
                runOnUiThread { (VbusConnectionDialog.Companion).instance.withFragmentManager(supportFragmentManager) }

                val broadcastHandler = broadcastHandlerFactory.createReceiver(broadcastHandlerIntent)

                broadcastHandler?.execute()
            }

            val message = getString(StringRes.login_successfully)
            val result = LoginResult(Activity.RESULT_OK, message, null)
            handleLoginResult(this, result)
        }
    }

    /**
     * Shows a new progress dialog, then runs completeLogin on AsyncTask's executor. The dismiss is
     * posted back to the UI thread after completeLogin returns.
     */
    private fun setUpAccounts(accounts: ArrayList<Account>) {

        val message = getString(StringRes.setting_up_accounts)
        progressDialog = (ProgressDialogFragment.Companion).newInstance(null, message, false)
        progressDialog?.showProgress(supportFragmentManager)

        AsyncTask.execute {
            completeLogin(accounts)
            runOnUiThread { progressDialog?.dismissProgress() }
        }
    }

    /**
     * A missing flag counts as not first login, and only the exact string "true" counts as first
     * login.
     */
    private fun isFirstLogin(account: Account): Boolean =
            if (accountManager.getUserData(account, "SOLNONIA_FIRST_LOGIN") == null) false
            else accountManager.getUserData(account, "SOLNONIA_FIRST_LOGIN") == "true"

    /**
     * On the first login the flag is cleared and sync is enabled, so both happen once per account.
     * The sync dialog is then added right away, and its callbacks decide the next step.
     */
    private fun finishAccountLogin(account: Account) {
        if (isFirstLogin(account)) {
            accountManager.setUserData(account, "SOLNONIA_FIRST_LOGIN", "false")
            accountGeneral.enableSync(account)
        }

        val syncDialog = SyncDialog.newInstance(account, ServerRequestType.INCREMENTAL_SYNC, SyncObjectType.USER_PREFERENCE, isDismissible = false, cancelOnError = true, allowSkipOnNetworkError = true)
        supportFragmentManager.beginTransaction().add(syncDialog, SyncDialog.getDialogClassName()).commit()
        supportFragmentManager.executePendingTransactions()
    }

    /**
     * May be called from background threads, so all work is posted to the UI thread. RESULT_OK and
     * code 11 always broadcast, set the result and finish. Any other code shows the failure dialog
     * only when an activity is present and the intent allows it.
     */
    private fun handleLoginResult(activity: AppCompatActivity?, result: LoginResult) {

        val resultCode = result.resultCode
        val resultDesc = result.resultDesc
        val resultIntent = result.resultIntent
        runOnUiThread { when (resultCode) {

            Activity.RESULT_OK -> {

                val sessionManager = VtApplication.getApplicationState(this)
                val algo = sessionManager.requireForegroundSession().hosAlgorithm

                // Get available shift and drive times
                val startTime = DateTime.now()
                val log = algo.getDailyAt(startTime)
                val availablePersonal = algo.getPersonalUseSpan(startTime, log)
                val availableOn = algo.getOnDutySpan(startTime, log)
                // The available shift is the smaller of the left values of the personal-use and
                // on-duty spans. The available drive is that shift capped again by the sleeper
                // span's left value.
                val availableShift = DateTimeUtils.minOf(availablePersonal.left, availableOn.left)
                val availableSleeper = algo.getSleeperSpan(startTime, log)
                val availableDrive = DateTimeUtils.minOf(availableShift, availableSleeper.left)
                resultIntent.putExtra("HOS_EXTRA_AVAILABLE_SHIFT", availableShift.toString())
                resultIntent.putExtra("HOS_EXTRA_AVAILABLE_DRIVE", availableDrive.toString())

                sendBroadcast(resultIntent)
                setResult(resultCode, resultIntent)
                finish()
            }
            11 -> {
                sendBroadcast(resultIntent)
                setResult(resultCode, resultIntent)
                finish()
            }
            else -> {

                // Defaults to true when the key is absent. With no extras at all the value is
                // null, so the flow skips the dialog and finishes directly.
                val showDialogIntent = intent.extras?.getBoolean("HOS_SHOW_LOGIN_FAILED_DIALOG", true)

                if (activity != null && showDialogIntent == true) {
                    val dialog = LoginFailedDialog.newInstance(resultDesc)

                    val tx = activity.supportFragmentManager.beginTransaction()
                    tx.add(dialog, LoginFailedDialog.LOGIN_FAILED_DIALOG_TAG)
                    tx.commit()

                    activity.supportFragmentManager.executePendingTransactions()

                } else {

                    sendBroadcast(resultIntent)
                    setResult(resultCode, resultIntent)
                    finish()
                }
            }
        } }
    }

    /**
     * Shows the failure message, or a generic error text when none was given. Closing it in any
     * way triggers a back press on the hosting activity.
     */
    class LoginFailedDialog : AppCompatDialogFragment() {

        override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
            val builder = AlertDialog.Builder(activity)
                    .setTitle(getString(StringRes.error_login_failed))
                    .setMessage(arguments?.getString(ARG_ERROR_MESSAGE, getString(StringRes.error_occurred)))
                    .setPositiveButton(getString(StringRes.ok)) { dialog, _ -> dialog.cancel() }

            return builder.create()
        }

        /**
         * Forwarding the dismiss as a back press makes the hosting activity handle its own closing
         * after the user acknowledges the error.
         */
        override fun onDismiss(di: DialogInterface) {
            super.onDismiss(di)
            activity?.onBackPressed()
        }

        companion object {

            const val LOGIN_FAILED_DIALOG_TAG = "LoginFailedDialog"

            private const val ARG_ERROR_MESSAGE = "errorMessage"

            fun newInstance(errorMessage: String?): LoginFailedDialog {
                val args = Bundle()
                args.putString(ARG_ERROR_MESSAGE, errorMessage)
                val fragment = LoginFailedDialog()
                fragment.arguments = args
                return fragment
            }
        }
    }

    /**
     * The request codes keep the EULA, authenticator and permission results apart. The two keys
     * are used for saved state and for the task result intent.
     */
    companion object {

        private val DEBUG_TAG = LoginTaskActivityDialog::class.java.name

        private const val REQUEST_CODE_ACCEPT_EULA = 2
        private const val REQUEST_CODE_LOGIN = 3

        private const val REQUEST_CODE_REQUIRED_PERMISSIONS = 1

        private const val ARGUMENT_KEY_IS_AUTHENTICATING = "isAuthenticating"

        private const val KEY_LOGIN_RESULT = "KEY_LOGIN_RESULT"
    }
}

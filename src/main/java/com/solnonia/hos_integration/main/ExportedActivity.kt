/*
 * Routes an incoming intent, by its action string, to one HOS feature: it either starts another
 * activity and finishes, shows a dialog fragment and stays open, or starts a DVIR inspection and
 * waits for its result. Outcomes that end here are returned through setResult with an intent built
 * by createResultIntent, which carries a result code and a description. Two of these outcomes are
 * also broadcast through AbstractReceiver. Logout runs through HosLogoutDialog and
 * onLogoutConfirm, or straight through a SyncDialog, and each sync callback ends in finishLogout.
 * A flag saved in the instance state keeps a recreated activity from dispatching the same action a
 * second time.
 */
package com.solnonia.hos_integration.main

import android.accounts.Account
import android.app.Activity
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.DialogFragment
import app.StringRes
import app.dialogs.LogoutDialogFragment
import app.vbus.dialog.VbusConnectionDialog
import app.sync.SyncDialog
import app.request.ServerRequestType
import com.solnonia.drivertraq.dialogs.HistorySuggestionsDialog
import com.solnonia.drivertraq.logreview.RoadsideInspectionStartActivity
import com.solnonia.hos.model.IAsset
import com.solnonia.hos.model.impl.RestState
import com.solnonia.hos_integration.dashboard.HosDashboardIntegrationActivity
import com.solnonia.hos_integration.dialogs.HosAddExceptionDialog
import com.solnonia.hos_integration.dialogs.HosCycleRecapDialog
import com.solnonia.hos_integration.dialogs.HosGainTimeAtDialog
import com.solnonia.hos_integration.dialogs.HosHistoryChangeDialog
import com.solnonia.hos_integration.dialogs.HosLogoutDialog
import com.solnonia.hos_integration.dialogs.HosTimeRemainingClocksDialog
import com.solnonia.hos_integration.dialogs.HosUncertifiedLogsDialog
import com.solnonia.hos_integration.driverlogs.DriverLogsCardActivity
import com.solnonia.hos_integration.receivers.AbstractReceiver
import com.solnonia.hos_integration.util.IntegrationPointsDvirHelper
import com.solnonia.vtlib.app.LaunchState
import com.solnonia.vtlib.compliance_tests.MalfunctionListActivity
import com.solnonia.vtlib.compliance_tests.MalfunctionListDialog
import com.solnonia.vtlib.form.model.DvirStatus
import com.solnonia.vtlib.form.perform.PerformDvirActivity
import com.solnonia.vtlib.model.impl.Dvir
import com.solnonia.vtlib.provider.dvir.DvirProvider
import com.solnonia.vtlib.util.BaseActivity
import com.solnonia.vtlib.util.DriverDailyUtil
import com.solnonia.vtlib.util.EquipmentUtil
import com.solnonia.vtlib.util.HistoryUtils
import com.solnonia.vtlib.util.NetworkUtil
import org.joda.time.DateTime

/**
 * Implements the logout-confirmation listener and the sync listener, so dialogs shown from here
 * report back to this activity.
 */
class ExportedActivity : BaseActivity(), LogoutDialogFragment.OnLogoutConfirmListener, SyncDialog.SyncDialogListener {

    /**
     * These four are assigned from appComponent at the top of onCreate, before the session check,
     * so every later method can read them.
     */
    private lateinit var networkUtils: NetworkUtil
    private lateinit var dvirDbHelper: DvirProvider
    private lateinit var equipmentUtil: EquipmentUtil
    private lateinit var integrationPointsDvirHelper: IntegrationPointsDvirHelper

    /**
     * Set by onLogoutConfirm, kept across recreation through the saved bundle, and passed to
     * appState.logoutAccounts in finishLogout. On a fresh start it is false, and logout without
     * the dialog never changes it.
     */
    private var shouldCreateOffDutyOnLogout: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        networkUtils = appComponent.networkUtils
        dvirDbHelper = appComponent.dvirDbHelper
        equipmentUtil = appComponent.equipmentUtil
        integrationPointsDvirHelper = appComponent.integrationPointsDvirHelper

        // With no session the action is never dispatched: the caller gets code 1 as both the
        // result code and the RESULT_CODE extra.
        if (appState.sessions.isEmpty()) {
            setResult(REQ_ERROR_COULD_NOT_AUTHENTICATE, createResultIntent(REQ_ERROR_COULD_NOT_AUTHENTICATE, "No authenticated user"))
            finish()
        } else {
            // The flag is true only when the bundle came from onSaveInstanceState, which always
            // writes true. A recreated activity therefore skips processReceivedIntent and does not
            // repeat the action or show its dialog twice.
            val isIntentProcessed = savedInstanceState?.getBoolean(ARG_IS_INTENT_PROCESSED, false) ?: false
            shouldCreateOffDutyOnLogout = savedInstanceState?.getBoolean(ARG_SHOULD_CREATE_OFF_DUTY_ON_LOGOUT, false) ?: false
            if (!isIntentProcessed) {
                processReceivedIntent()
            }
        }
    }

    /**
     * Writes true unconditionally, because any saved state means the intent has already been
     * dispatched.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        outState.apply {
            putBoolean(ARG_IS_INTENT_PROCESSED, true)
            putBoolean(ARG_SHOULD_CREATE_OFF_DUTY_ON_LOGOUT, shouldCreateOffDutyOnLogout)
        }
        super.onSaveInstanceState(outState)
    }

    /**
     * Builds a new list from the session accounts on each read, so changing it does not touch
     * appState.sessions.
     */
    private val sessionAccounts: ArrayList<Account>
        get() = ArrayList(appState.sessions.map { it.account })

    /**
     * A null or unknown action falls to the else branch, which finishes without calling setResult,
     * so the caller gets Android's default RESULT_CANCELED. Branches that only show a dialog do
     * not finish the activity here.
     */
    private fun processReceivedIntent() {
        val action = intent.action

        when (action) {
            "com.solnonia.intent.action.HOS_LOG_REVIEW" -> {
                startActivity(Intent(this@ExportedActivity, RoadsideInspectionStartActivity::class.java))
                finish()
            }

            "com.solnonia.intent.action.HOS_DASHBOARD" -> {
                startActivity(Intent(this@ExportedActivity, HosDashboardIntegrationActivity::class.java))
                finish()
            }

            "com.solnonia.intent.action.HOS_DVIR" -> {
                // The helper returns a wrapper that holds either a DVIR or an error code and
                // description. processIntegrationDvir decides between the two.
                val integrationPointsDvir = integrationPointsDvirHelper.createDvirFromIntent(intent)
                processIntegrationDvir(integrationPointsDvir)
            }

            "com.solnonia.intent.action.HOS_LOGOUT" -> {
                // A missing extra counts as true, so the confirmation dialog appears unless the
                // caller passes false explicitly.
                val shouldShowLogoutDialog = intent.getBooleanExtra("HOS_SHOW_LOGOUT_DIALOG", true)

                if (shouldShowLogoutDialog) {
                    HosLogoutDialog.newInstance(userSession.account)
                        .show(supportFragmentManager, LOGOUT_DIALOG_TAG)
                } else {
                    // Without the dialog, every session account is synced through a SyncDialog.
                    // Its completion, dismissal or cancellation arrives in the listener methods
                    // below, and each of them calls finishLogout.
                    val accounts = sessionAccounts
                    if (networkUtils.isNetworkAvailable) {
                        SyncDialog.newInstanceForAccounts(
                            accounts,
                            ServerRequestType.INCREMENTAL_SYNC,
                            null,
                            true,
                            false,
                            true
                        ).show(supportFragmentManager, SyncDialog.getDialogClassName())
                    } else {
                        // Offline logout does not start a sync. It reports code 13 and finishes.
                        setResult(REQ_ERROR_LOGOUT_NETWORK_UNAVAILABLE, createResultIntent(REQ_ERROR_LOGOUT_NETWORK_UNAVAILABLE, "Logout failed. No network connection."))
                        finish()
                    }
                }
            }

            "com.solnonia.intent.action.HOS_VIEW_LOGS_DIALOG" -> {
                startActivity(Intent(this@ExportedActivity, DriverLogsCardActivity::class.java))
                finish()
            }

            "com.solnonia.intent.action.HOS_DIAGNOSTIC_LIST_DIALOG" -> {
                // This branch and the next one differ only in the is-malfunction extra: false here
                // for diagnostics, true there for malfunctions.
                val malfunctionsActivityIntent = Intent(
                    this@ExportedActivity,
                    MalfunctionListActivity::class.java
                )
                malfunctionsActivityIntent.apply {
                    putExtra(MalfunctionListActivity.getIsMalfunctionExtra(), false)
                    putExtra(
                        MalfunctionListActivity.getVehicleAssetIdExtra(),
                        userPrefs.vehicleAssetId
                    )
                }
                startActivity(malfunctionsActivityIntent)
                finish()
            }

            "com.solnonia.intent.action.HOS_MALFUNCTIONS_LIST_DIALOG" -> {
                val malfunctionsActivityIntent = Intent(
                    this@ExportedActivity,
                    MalfunctionListActivity::class.java
                )
                malfunctionsActivityIntent.apply {
                    putExtra(MalfunctionListActivity.getIsMalfunctionExtra(), true)
                    putExtra(
                        MalfunctionListActivity.getVehicleAssetIdExtra(),
                        userPrefs.vehicleAssetId
                    )
                }
                startActivity(malfunctionsActivityIntent)
                finish()
            }

            "com.solnonia.intent.action.HOS_MALFUNCTION_EVENTS_DIALOG" -> {
                // Unlike the list branches, this one shows the malfunction list as a dialog over
                // this activity and does not finish.
                MalfunctionListDialog.newInstance(userPrefs.vehicleAssetId, true)
                    .show(supportFragmentManager, MalfunctionListDialog::class.java.simpleName)
            }

            "com.solnonia.intent.action.HOS_MANUAL_VBUS_CONNECTION_DIALOG" -> {
                // getAssetForSession returning null means the session has no vehicle asset. The
                // caller then gets code 115 instead of a connection attempt.
                equipmentUtil.getAssetForSession(userSession)?.let { asset ->
                    startVbusConnection(asset)
                } ?: run {
                    setResult(REQ_ERROR_MANUAL_VBUS_CONNECTION, createResultIntent(REQ_ERROR_MANUAL_VBUS_CONNECTION, "The driver is not connected to a vehicle"))
                    finish()
                }
            }

            "com.solnonia.intent.action.HOS_TIME_REMAINING" -> {
                HosTimeRemainingClocksDialog.newInstance()
                    .show(supportFragmentManager, DIALOG_TAG_TIME_REMAINING)
            }

            "com.solnonia.intent.action.HOS_UNCERTIFIED_LOGS_DIALOG" -> {
                // hosAlg turns the current instant into the driver's local date, and that date is
                // checked for days still to certify.
                val certifiedDate = hosAlg.getLocalDate(DateTime.now())

                // With nothing to certify, the outcome is reported twice: a broadcast with
                // RESULT_OK that carries code 110, and setResult with 110 itself as the result
                // code.
                if (DriverDailyUtil.hasNoViolationDays(userSession, certifiedDate)) {
                    val message = "No logs needs to be certified"
                    (AbstractReceiver.Companion).broadcastResult(
                        this@ExportedActivity,
                        Activity.RESULT_OK,
                        action,
                        REQ_ERROR_NO_LOGS_TO_CERTIFY,
                        message
                    )

                    setResult(
                        REQ_ERROR_NO_LOGS_TO_CERTIFY,
                        createResultIntent(REQ_ERROR_NO_LOGS_TO_CERTIFY, message)
                    )
                    finish()
                } else {
                    (HosUncertifiedLogsDialog.Companion)
                        .newInstance().show(
                            supportFragmentManager,
                            DIALOG_TAG_UNCERTIFIED_LOGS
                        )
                }
            }

            "com.solnonia.intent.action.HOS_HISTORY_CHANGE_DIALOG" -> {
                HosHistoryChangeDialog.newInstance()
                    .show(supportFragmentManager, DIALOG_TAG_HISTORY_CHANGE)
            }

            "com.solnonia.intent.action.HOS_RECAP" -> {
                HosCycleRecapDialog.newInstance()
                    .show(supportFragmentManager, DIALOG_TAG_RECAP)
            }

            "com.solnonia.intent.action.HOS_GAIN_TIME" -> {
                HosGainTimeAtDialog.newInstance()
                    .show(supportFragmentManager, DIALOG_TAG_GAIN_TIME_AT)
            }

            "com.solnonia.intent.action.HOS_PENDING_HISTORY_CHANGES_DIALOG" -> {
                // Both checks use DateTime.now(). If an inactive change request exists, the
                // suggestions dialog is shown, and dismissing it finishes this activity.
                val daily = hosAlg.getDailyAt(DateTime.now())
                val hasInactiveHistoryChangeReq = HistoryUtils.hasInactiveChangeRequest(hosAlg, DateTime.now(), daily)

                if (hasInactiveHistoryChangeReq) {
                    HistorySuggestionsDialog.newInstance().apply {
                        setDismissListener { _, _ -> finish() }
                    }.show(
                        supportFragmentManager,
                        HistorySuggestionsDialog::class.java.simpleName
                    )
                } else {
                    // With no pending request, the reporting mirrors the uncertified-logs case: a
                    // broadcast with RESULT_OK, then setResult with code 111, then finish.
                    val logSubmissionNotRequired = "There are no pending edit requests"

                    (AbstractReceiver.Companion).broadcastResult(
                        this@ExportedActivity,
                        Activity.RESULT_OK,
                        action,
                        REQ_ERROR_NO_EDIT_REQUESTS,
                        logSubmissionNotRequired
                    )

                    setResult(
                        REQ_ERROR_NO_EDIT_REQUESTS,
                        createResultIntent(
                            REQ_ERROR_NO_EDIT_REQUESTS,
                            logSubmissionNotRequired
                        )
                    )
                    finish()
                }
            }

            "com.solnonia.intent.action.HOS_EXCEPTION" -> {
                // The exception dialog receives the driver's current local date from hosAlg along
                // with its title string.
                val time = hosAlg.getLocalDate(DateTime.now())
                HosAddExceptionDialog.newInstance(getString(StringRes.add_exception), time)
                    .show(supportFragmentManager, DIALOG_TAG_EXCEPTION)
            }

            else -> finish()
        }
    }

    /**
     * The logout call and the clearing of notifications run only while a SyncDialog fragment is
     * still registered under its tag in this fragment manager. Even without it, EntryActivity is
     * still started and the caller still gets RESULT_OK.
     */
    private fun finishLogout(accounts: ArrayList<Account>) {
        if (supportFragmentManager.findFragmentByTag(SyncDialog.getDialogClassName()) != null) {
            appState.logoutAccounts(accounts, shouldCreateOffDutyOnLogout)
            (getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).cancelAll()
        }

        val startIntent = Intent(this, EntryActivity::class.java)
        startIntent.putExtra("is_logout_app", true)
        // When LaunchState reports no pending flag, EntryActivity starts as a new task that clears
        // the existing one and is kept out of recents. Otherwise it starts without these flags.
        if (!LaunchState.getPendingFlag()) {
            startIntent.addFlags(
                Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK or
                    Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS or Intent.FLAG_ACTIVITY_NO_ANIMATION
            )
        }
        startActivity(startIntent)
        // The result is always RESULT_OK with "Logout Successful", whether or not logoutAccounts
        // ran above.
        setResult(Activity.RESULT_OK, createResultIntent(Activity.RESULT_OK, "Logout Successful"))
        finish()
    }

    /**
     * Derives the reply action from the incoming one. For example,
     * "com.solnonia.intent.action.HOS_DVIR" becomes "com.solnonia.intent.action.HOS_DVIR_RESULT".
     * A null action is concatenated as "null_RESULT". The code is placed both in setResult and in
     * the RESULT_CODE extra.
     */
    private fun createResultIntent(code: Int, desc: String): Intent  {
        val action = intent.action
        return Intent(action + ACTION_RESULT_SUFFIX).apply {
            putExtra("RESULT_CODE", code)
            putExtra("RESULT_DESC", desc)
        }
    }

    /**
     * The chosen flag is stored before the sync logout starts, so finishLogout reads it later.
     * onSaveInstanceState also keeps it if the activity is recreated during the sync.
     */
    override fun onLogoutConfirm(dialog: DialogFragment, accountToLogout: ArrayList<Account>, shouldCreateOffDutyOnLogout: Boolean) {
        this.shouldCreateOffDutyOnLogout = shouldCreateOffDutyOnLogout
        appState.startSyncLogout(accountToLogout, this)
    }

    /**
     * Completion, dismissal and cancellation of the sync all end in the same logout path.
     * Dismissing or cancelling therefore still leads to finishLogout.
     */
    override fun onSyncComplete(accounts: ArrayList<Account>) {
        finishLogout(accounts)
    }

    override fun onSyncDismissed(accounts: ArrayList<Account>) {
        finishLogout(accounts)
    }

    override fun onSyncCancelled(accounts: ArrayList<Account>) {
        finishLogout(accounts)
    }

    /**
     * The shared companion dialog is first attached to this activity's fragment manager, then
     * asked to connect to the session's asset.
     */
    private fun startVbusConnection(asset: IAsset) {
        val dialog = (VbusConnectionDialog.Companion).instance
        dialog.withFragmentManager(supportFragmentManager)
        dialog.startConnection(this, asset)
    }

    /**
     * Only REQUEST_CODE_INSPECT (0), used by startDvir, is handled. Every other result code from
     * the inspection is reported as RESULT_CANCELED with "DVIR Canceled".
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (requestCode == Companion.REQUEST_CODE_INSPECT) {
            if (resultCode == Activity.RESULT_OK) {
                // A missing extra or missing data gives id -1. The reply message is the found
                // DVIR's condition label, or an empty string when findById returns null.
                val dvirId = data?.getLongExtra("EXTRA_DVIR_FINISH_ID", -1L) ?: -1L
                val dvir = dvirDbHelper.findById(dvirId)
                val message = if (dvir != null) dvir.condition!!.label else ""
                setResult(Activity.RESULT_OK, createResultIntent(Activity.RESULT_OK, message))
            } else {
                setResult(
                    Activity.RESULT_CANCELED,
                    createResultIntent(Activity.RESULT_CANCELED, "DVIR Canceled")
                )
            }
            finish()
        }
    }

    /**
     * When the wrapper holds no DVIR, its own error code and description are forwarded unchanged
     * as the result.
     */
    private fun processIntegrationDvir(integrationPointsDvir: IntegrationPointsDvirHelper.IntegrationPointsDvir) {
        integrationPointsDvir.dvir?.also {
            startDvir(it)
        } ?: run {
            val errorCode = integrationPointsDvir.resultErrorCode
            val errorDesc = integrationPointsDvir.resultErrorDesc

            setResult(errorCode, createResultIntent(errorCode, errorDesc))
            finish()
        }
    }

    /**
     * A null DVIR reports code 51. A NOT_STARTED DVIR is stamped with the current start time, set
     * to IN_PROGRESS, marked DIRTY and saved, all before the inspection screen is launched with
     * its id. DVIRs in any other status are launched as they are.
     */
    private fun startDvir(dvir: Dvir?) {
        if (dvir == null) {
            setResult(REQ_ERROR_DVIR_NOT_FOUND, createResultIntent(REQ_ERROR_DVIR_NOT_FOUND, "DVIR not found"))
            finish()
            return
        }

        if (dvir.status == DvirStatus.NOT_STARTED) {
            dvir.startTime = DateTime.now()
            dvir.status = DvirStatus.IN_PROGRESS
            dvir.restState = RestState.DIRTY
            dvirDbHelper.save(dvir)
        }

        val intent = Intent(this@ExportedActivity, PerformDvirActivity::class.java)
        intent.putExtra("dvirId", dvir.id)
        // The request code ties the inspection's result to the branch in onActivityResult.
        startActivityForResult(intent, Companion.REQUEST_CODE_INSPECT)
    }

    companion object {
        /**
         * Appended to the incoming action to form the reply intent's action in createResultIntent.
         */
        private const val ACTION_RESULT_SUFFIX = "_RESULT"
        private const val LOGOUT_DIALOG_TAG = "LogoutDialog"

        private const val ARG_SHOULD_CREATE_OFF_DUTY_ON_LOGOUT = "ARG_SHOULD_CREATE_OFF_DUTY_ON_LOGOUT"
        private const val ARG_IS_INTENT_PROCESSED = "ARG_IS_INTENT_PROCESSED"

        private const val DIALOG_TAG_UNCERTIFIED_LOGS = "HosUncertifiedLogsDialog"
        private const val DIALOG_TAG_RECAP = "HOS_CYCLE_RECAP_DIALOG_TAG"
        private const val DIALOG_TAG_GAIN_TIME_AT = "GainTimeAtDialog"
        private const val DIALOG_TAG_EXCEPTION = "HosExceptionDialog"
        private const val DIALOG_TAG_TIME_REMAINING = "TimeRemainingDialog"
        private const val DIALOG_TAG_HISTORY_CHANGE = "HosHistoryChangeDialog"

        /**
         * These codes reach the caller both as the activity result code and as the RESULT_CODE
         * extra.
         */
        private const val REQ_ERROR_COULD_NOT_AUTHENTICATE = 1
        private const val REQ_ERROR_DVIR_NOT_FOUND = 51
        // Logout
        private const val REQ_ERROR_LOGOUT_NETWORK_UNAVAILABLE = 13

        /**
         * Matched only in onActivityResult, to tell an inspection result apart from any other
         * activity result.
         */
        private const val REQUEST_CODE_INSPECT = 0

        private const val REQ_ERROR_MANUAL_VBUS_CONNECTION = 115
        private const val REQ_ERROR_NO_LOGS_TO_CERTIFY = 110
        private const val REQ_ERROR_NO_EDIT_REQUESTS = 111
    }
}

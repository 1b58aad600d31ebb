/*
 * Runs a blocking progress dialog that submits one expedited sync request per account through
 * SyncRequestManager and records each returned request ID in requestAccounts. SyncReceiver,
 * registered in onCreate, updates this fragment's internal fields as sync broadcasts arrive and
 * calls back into the progress methods and dismissWithResult. The instance is retained, and
 * onCreate submits requests only while accounts is still empty, so a configuration change rebinds
 * the views without starting the sync again. Retries resubmit only the accounts in failedAccounts.
 * The final result goes to the target fragment through onActivityResult, or else to a host
 * activity that implements SyncDialogListener.
 */
package app.sync

import android.accounts.Account
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.collection.LongSparseArray
import androidx.fragment.app.DialogFragment
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import app.R
import app.dialogs.ConfirmationDialog
import app.dialogs.NoNetworkDialog
import app.request.ServerRequestType
import app.request.SyncObjectType
import com.solnonia.vtlib.app.VtApplication
import com.solnonia.vtlib.authentication.account.AccountStore
import com.solnonia.vtlib.exceptions.ErrorCode
import com.solnonia.vtlib.sync.syncadapter.SyncRequest
import com.solnonia.vtlib.sync.syncadapter.SyncRequestManager
import com.solnonia.vtlib.util.NetworkUtil
import java.util.ArrayList

/**
 * Shows the progress of syncing one or more accounts. The name of the
 * account being synced is rendered when several accounts are synced.
 */
class SyncDialog() : DialogFragment(), NoNetworkDialog.NoNetworkDialogListener {

    // Accounts being synced, keyed by their sync request ID.
    internal val requestAccounts: LongSparseArray<Account> = LongSparseArray()
    /**
     * Holds a reference back to this dialog and changes its internal fields directly; it is
     * registered in onCreate and unregistered in both dismissWithResult and onDestroy.
     */
    private val syncReceiver = SyncReceiver(this)
    private var cancelOnError: Boolean = false
    /**
     * Stays empty until onCreate copies the "accounts" argument, and that emptiness is how
     * onCreate tells a first creation from a retained one; resetAccountSync narrows it to the
     * failed accounts, so its size is the total used for account progress.
     */
    private var accounts: MutableList<Account> = mutableListOf()
    /**
     * Filled by SyncReceiver on failure, timeout or offline cancellation, and by onCreate when
     * there is no network; resetAccountSync reads it to choose what to resubmit and then clears
     * it.
     */
    internal val failedAccounts: ArrayList<Account> = ArrayList()
    internal var objectsCompleted: Int = 0
    /**
     * Sent as the server object type of every request; when a PROGRESS broadcast of this type
     * reports FINISHING, the receiver dismisses with result 0 even if other requests are still
     * pending.
     */
    internal var dismissRequestType: SyncObjectType? = null
    internal var objectsTotal: Int = 0
    internal var networkError: Boolean = false
    /**
     * -1 means no error has been recorded yet. The receiver only fills it from a completion extra
     * while it is still -1, so the first reported code is kept until resetAccountSync restores -1.
     */
    internal var errorCode = -1
    private lateinit var tvObject: TextView
    private lateinit var tvObjectProgress: TextView
    private lateinit var progressBarObject: ProgressBar
    private lateinit var tvAccount: TextView
    private lateinit var tvAccountProgress: TextView
    private lateinit var progressBarAccount: ProgressBar
    private lateinit var appContext: Context
    internal lateinit var networkUtils: NetworkUtil
    private lateinit var syncHelper: SyncRequestManager
    private lateinit var accountGeneral: AccountStore
    /**
     * Skipping is offered only if the argument asked for it and accountGeneral has an account
     * manager.
     */
    private var allowSkip: Boolean = false

    companion object {
        private var dialogClassName = "com.solnonia.vtlib.sync.SyncDialog"
        private var syncDialogLogout = "syncDialogLogout"

        /**
         * Wraps the single account in a list so that both factories produce the same argument
         * layout.
         */
        fun newInstance(
            account: Account,
            syncRequestType: ServerRequestType,
            dismissRequestType: SyncObjectType?,
            isDismissible: Boolean,
            cancelOnError: Boolean,
            allowSkipOnNetworkError: Boolean
        ): SyncDialog {
            return newInstanceForAccounts(
                arrayListOf(account), syncRequestType, dismissRequestType,
                isDismissible, cancelOnError, allowSkipOnNetworkError
            )
        }

        /**
         * Stores every option in the arguments so it survives recreation, and onCreate and
         * onCreateDialog read it back by these keys. Setting isCancelable to false blocks
         * back-press dismissal, so every exit goes through dismissWithResult.
         */
        fun newInstanceForAccounts(
            accounts: ArrayList<Account>,
            syncRequestType: ServerRequestType,
            dismissRequestType: SyncObjectType?,
            isDismissible: Boolean,
            cancelOnError: Boolean,
            allowSkipOnNetworkError: Boolean
        ): SyncDialog {

            val args = Bundle()
            args.putSerializable("syncRequestType", syncRequestType)
            args.putSerializable("dismissDialogSyncRequestType", dismissRequestType)
            args.putBoolean("allowSkipOnNetworkError", allowSkipOnNetworkError)
            args.putBoolean("isDismissible", isDismissible)
            args.putBoolean("cancelOnError", cancelOnError)
            args.putParcelableArrayList("accounts", accounts)

            val frag = SyncDialog()
            frag.arguments = args
            frag.isCancelable = false
            return frag
        }

        fun getDialogClassName() =
            dialogClassName

        fun getLogoutTag() =
            syncDialogLogout

        @JvmStatic fun dismissWithResult(dialog: SyncDialog, result: Int) = dialog.dismissWithResult(result)

        @JvmStatic fun restartSync(dialog: SyncDialog) = dialog.resetAccountSync()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)

        // The application context is kept for the string lookups in onCreateDialog and
        // updateAccountProgress.
        appContext = context.applicationContext
        // These are fetched here because onCreate, which runs after onAttach, already needs
        // networkUtils and accountGeneral.
        val appCompnent = VtApplication.getInstance().appComponent

        networkUtils = appCompnent.getNetworkUtils()
        syncHelper = appCompnent.getSyncHelper()
        accountGeneral = appCompnent.getAccountGeneral()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Retaining the instance keeps requestAccounts and the progress counters across
        // configuration changes, which is what lets the guard below skip resubmission.
        retainInstance = true
        arguments?.let {
            if (accounts.isEmpty()) {
                // Both factories always put this list in the arguments; a fragment created without
                // it fails on the !!.
                accounts = it.getParcelableArrayList<Account>("accounts")!!
                dismissRequestType = it.getSerializable("dismissDialogSyncRequestType") as SyncObjectType?
                cancelOnError = it.getBoolean("cancelOnError", false)
                allowSkip = (it.getBoolean("allowSkipOnNetworkError", false) &&
                        accountGeneral.accountManager != null)

                // Check network to determine whether to even begin.
                if (networkUtils.isNetworkAvailable()) {
                    startAccountSyncs()
                } else {
                    // Offline: nothing is submitted and every account counts as failed. The status
                    // dialog is shown later, in onStart.
                    networkError = true
                    errorCode = ErrorCode.IoError.value
                    failedAccounts.addAll(accounts)
                }
            }
        } ?: throw IllegalArgumentException("Arguments are required.")

        // Covers the five actions that SyncReceiver's when branches handle; any other action would
        // never reach it.
        val svcFilter = IntentFilter().apply {
            addAction("com.solnonia.vtlib.ACTION_SYNC_REQUEST_COMPLETED")
            addAction("com.solnonia.vtlib.ACTION_SYNC_REQUEST_CANCELLED")
            addAction("com.solnonia.vtlib.ACTION_SYNC_REQUEST_TIMEOUT")
            addAction("com.solnonia.vtlib.ACTION_SYNC_REQUEST_STARTING")
            addAction("com.solnonia.vtlib.ACTION_SYNC_REQUEST_PROGRESS")
        }
        // Local broadcasts stay within the app process.
        LocalBroadcastManager.getInstance(requireContext()).registerReceiver(syncReceiver, svcFilter)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val activity = requireActivity()
        val inflater = activity.layoutInflater
        // Inflated with a null parent because AlertDialog supplies the container through setView.
        val view = inflater.inflate(R.layout.dialog_sync, null)

        // Runs after onCreate has filled accounts, which bindAccountViews needs to size the
        // account bar; after recreation it also restores the bars from the retained counters.
        bindAccountViews(view)
        bindObjectViews(view)

        val builder = AlertDialog.Builder(requireContext())
        builder.setView(view)
        builder.setCancelable(false)

        arguments?.apply {
            // The Dismiss button reports result 1.
            if (getBoolean("isDismissible")) {
                builder.setNegativeButton(appContext.resources.getString(R.string.dismiss)) { _, _ ->
                    dismissWithResult(1)
                }
            }
        }

        return builder.create().apply {
            setCanceledOnTouchOutside(false)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // The retry confirmation that SyncReceiver shows under this tag is closed together with
        // this dialog, unless the activity is finishing.
        val frag =
            requireFragmentManager().findFragmentByTag("TAG_SYNC_RETRY_DIALOG") as ConfirmationDialog?
        val activity = activity
        if (frag != null && activity != null && !activity.isFinishing) {
            frag.dismissAllowingStateLoss()
        }

        // Also covers teardown that does not go through dismissWithResult; if the receiver was
        // already removed there, LocalBroadcastManager finds nothing to remove.
        LocalBroadcastManager.getInstance(requireContext()).unregisterReceiver(syncReceiver)
    }

    override fun onDestroyView() {
        // Keep the retained dialog from being dismissed along with its view.
        if (dialog != null && retainInstance) {
            dialog?.setDismissMessage(null)
        }
        super.onDestroyView()
    }

    override fun onStart() {
        super.onStart()
        // Syncing could not start, so offer the network error dialog.
        if (networkError) {
            showStatusDialog(false)
        }
    }

    private fun bindAccountViews(v: View) {
        progressBarAccount = v.findViewById(R.id.progress_account)
        tvAccount = v.findViewById(R.id.tv_account)
        tvAccountProgress = v.findViewById(R.id.tv_account_progress)

        // Account progress is only shown when more than one account is synced.
        if (accounts.size > 1) {
            val containerAccountProgress = v.findViewById<View>(R.id.container_account_progress)
            containerAccountProgress.visibility = View.VISIBLE
            // Example: three accounts with one still pending gives a bar max of 3 and a label of
            // "2 / 3".
            progressBarAccount.max = accounts.size
            updateAccountProgress()
        }
    }

    private fun bindObjectViews(v: View) {
        progressBarObject = v.findViewById(R.id.progress_object)
        tvObject = v.findViewById(R.id.tv_object)
        tvObjectProgress = v.findViewById(R.id.tv_object_progress)
        tvObject.text = appContext.resources.getString(R.string.initializing)
        // Before any STARTING broadcast objectsTotal is 0, so the default bar is kept; after
        // recreation the retained counts are restored.
        if (objectsTotal > 0) {
            progressBarObject.max = objectsTotal
            progressBarObject.progress = objectsCompleted
        }
    }

    internal fun updateAccountProgress() {
        // Completed means submitted but no longer tracked, because the receiver removes a request
        // once it is cancelled, times out or completes. LongSparseArray orders its entries by key,
        // so valueAt(0) is the pending account with the lowest request ID.
        val completedSyncs = accounts.size - requestAccounts.size()
        if (requestAccounts.size() > 0) {
            tvAccount.text = String.format(
                appContext.resources.getString(R.string.syncing_account),
                requestAccounts.valueAt(0).name
            )
        }
        tvAccountProgress.text = "$completedSyncs / ${accounts.size}"
        progressBarAccount.progress = completedSyncs
    }

    internal fun updateObjectProgress(message: String) {
        progressBarObject.progress = objectsCompleted
        progressBarObject.max = objectsTotal
        tvObjectProgress.text = "${objectsCompleted} / $objectsTotal"
        tvObject.text = message
    }

    private fun startAccountSyncs() {
        // Dropping the old IDs makes SyncReceiver ignore any late broadcast from an earlier round.
        requestAccounts.clear()

        for (account in accounts) {
            val builder = SyncRequest.SyncRequestBuilder()
            // A missing request type falls back to INCREMENTAL_SYNC.
            val requestType = arguments?.getSerializable("syncRequestType") as ServerRequestType?
            builder.setRequestType(requestType ?: ServerRequestType.INCREMENTAL_SYNC)
            builder.setPriority(SyncRequestManager.SyncPriority.SYNC_EXPEDITED)
            builder.setServerObjectType(dismissRequestType)
            builder.setAccount(account)
            builder.setCancelOnError(cancelOnError)
            val request = builder.build()
            // SyncReceiver uses this ID, which comes back as an extra on every broadcast, to find
            // the account.
            val requestId = syncHelper.submitRequest(request)
            requestAccounts.put(requestId, account)
        }
    }

    /**
     * Both the neutral and the update choices end the dialog as cancelled (result 2).
     */
    override fun onNeutralClick(dialog: DialogFragment) {
        dismissWithResult(2)
    }

    /**
     * Continuing without network is reported as complete (result 0).
     */
    override fun onContinueWithoutNetwork(dialog: DialogFragment, message: String?) {
        dismissWithResult(0)
    }

    override fun onUpdate(dialog: DialogFragment) {
        dismissWithResult(2)
    }

    override fun onRetry(dialog: DialogFragment) {
        // forceShow lets the status dialog be shown again even though one is still registered
        // under NoNetworkDialog.tag.
        if (networkUtils.isNetworkAvailable()) {
            resetAccountSync()
        } else {
            showStatusDialog(true)
        }
    }

    internal fun resetAccountSync() {
        // Keeps only the failed accounts, in their original order. Example: with A, B and C where
        // only B failed, the retry syncs B alone and account progress reads 0 / 1.
        accounts = accounts.filter { it in failedAccounts }.toMutableList()
        failedAccounts.clear()
        networkError = false
        errorCode = -1
        startAccountSyncs()
        // Needs the views bound by onCreateDialog. The bar is reset after resubmission so that
        // progress is measured against the narrowed list.
        progressBarAccount.progress = 0
        progressBarAccount.max = accounts.size
        updateAccountProgress()
    }

    internal fun showStatusDialog(forceShow: Boolean) {
        val frag = requireFragmentManager().findFragmentByTag(NoNetworkDialog.tag)
        // Without forceShow, an existing status dialog is left in place rather than stacking a
        // second one.
        if (frag != null && !forceShow) {
            return
        }

        val newFrag = NoNetworkDialog.newInstance(
            resources, "", errorCode, allowSkip,
            networkUtils.isNetworkAvailable(), true
        )
        newFrag.setTargetFragment(this, -1)
        newFrag.show(requireFragmentManager(), NoNetworkDialog.tag)
    }

    // Result 0 means complete, 1 dismissed and 2 cancelled.
    internal fun dismissWithResult(result: Int) {
        // Unregistering first stops further broadcasts from reaching a dialog that is being
        // dismissed.
        LocalBroadcastManager.getInstance(requireContext()).unregisterReceiver(syncReceiver)
        val fragment = targetFragment
        if (fragment != null) {
            // The result code carries 0, 1 or 2, and the request code is whatever was set along
            // with the target.
            fragment.onActivityResult(targetRequestCode, result, Intent())
        } else if (activity is SyncDialogListener) {
            val arguments = arguments
            // The listener gets the accounts originally passed in the arguments, not the list
            // narrowed by retries.
            val accounts = arguments?.getParcelableArrayList<Account>("accounts")
                ?: ArrayList()
            when (result) {
                0 -> (activity as SyncDialogListener).onSyncComplete(
                    accounts
                )
                1 -> (activity as SyncDialogListener).onSyncDismissed(
                    accounts
                )
                2 -> (activity as SyncDialogListener).onSyncCancelled(
                    accounts
                )
            }
        }
        // Allowing state loss lets a broadcast-driven dismissal run after the host has saved its
        // state.
        dismissAllowingStateLoss()
    }

    /**
     * Used only when there is no target fragment and the host activity implements it.
     */
    interface SyncDialogListener {
        fun onSyncComplete(successfulAccounts: ArrayList<Account>)
        fun onSyncDismissed(successfulAccounts: ArrayList<Account>)
        fun onSyncCancelled(successfulAccounts: ArrayList<Account>)
    }
}

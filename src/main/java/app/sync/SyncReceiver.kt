/*
 * Turns the sync broadcasts into SyncDialog state changes. Each broadcast carries a request ID,
 * and any ID that is not in requestAccounts is ignored, so only the current round of requests
 * counts. Cancelled, timed-out and completed requests are removed from the map. When completion
 * leaves the map empty, the dialog either finishes with result 0 or offers a retry through
 * showRetryOrFinish. STARTING and PROGRESS broadcasts feed the object progress bar.
 */
package app.sync

import android.accounts.Account
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.SyncResult
import androidx.fragment.app.DialogFragment
import app.R
import app.dialogs.ConfirmationDialog
import app.request.SyncObjectType
import com.solnonia.vtlib.exceptions.ErrorCode

internal class SyncReceiver(@JvmField val syncDialog: SyncDialog) : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        // A broadcast without the extra reads as -1 and is dropped unless some request was given
        // that ID.
        val requestId = intent.getLongExtra("com.solnonia.vtlib.EXTRA_SYNC_REQUEST_ID", -1)
        if (syncDialog.requestAccounts.indexOfKey(requestId) < 0) return
        when (intent.action) {
            "com.solnonia.vtlib.ACTION_SYNC_REQUEST_CANCELLED" -> {
                val account = syncDialog.requestAccounts.get(requestId)
                syncDialog.requestAccounts.remove(requestId)
                // Cancellation while offline is kept as a failure that can be retried.
                // Cancellation while online ends the whole dialog with result 2, even if other
                // requests are still pending.
                if (!syncDialog.networkUtils.isNetworkAvailable() && account != null) {
                    syncDialog.failedAccounts += account
                    syncDialog.networkError = true
                    syncDialog.errorCode = ErrorCode.IoError.value
                    showRetryOrFinish(context)
                } else {
                    syncDialog.dismissWithResult(2)
                }
            }
            "com.solnonia.vtlib.ACTION_SYNC_REQUEST_COMPLETED" -> handleCompletion(context, intent, requestId)
            "com.solnonia.vtlib.ACTION_SYNC_REQUEST_STARTING" -> {
                syncDialog.objectsTotal = intent.getIntExtra(
                    "com.solnonia.vtlib.EXTRA_SYNC_COUNT_TOTAL", 0)
                val msg = context.resources.getString(R.string.starting)
                syncDialog.updateObjectProgress(msg)
            }
            "com.solnonia.vtlib.ACTION_SYNC_REQUEST_PROGRESS" -> handleProgress(intent)
            "com.solnonia.vtlib.ACTION_SYNC_REQUEST_TIMEOUT" -> {
                val account = syncDialog.requestAccounts.get(requestId)
                syncDialog.requestAccounts.remove(requestId)

                // A timeout marks the account as failed and sets networkError, so
                // showRetryOrFinish goes to the status dialog, with -2 as its error code.
                if (account != null) {
                    syncDialog.failedAccounts += account
                    syncDialog.networkError = true
                    syncDialog.errorCode = -2
                    showRetryOrFinish(context)
                }
            }
        }
    }

    private fun handleCompletion(context: Context, intent: Intent, requestId: Long) {
        val result: Account?
        val syncResult = intent.getParcelableExtra<SyncResult>("com.solnonia.vtlib.EXTRA_SYNC_RESULTS")!!
        result = syncDialog.requestAccounts.get(requestId)
        syncDialog.requestAccounts.remove(requestId)
        // Runs after the removal so this request counts as done. Example: with two accounts, the
        // first completion shows "1 / 2".
        syncDialog.updateAccountProgress()

        if (syncResult.hasError()) {
            // networkError only ever turns on here: one IO exception on any account sets it until
            // resetAccountSync.
            syncDialog.networkError = syncDialog.networkError || syncResult.stats.numIoExceptions > 0
            if (result != null) syncDialog.failedAccounts +=result
        }

        // Only the first code reported is kept.
        if (syncDialog.errorCode == -1 && intent.hasExtra("com.solnonia.vtlib.EXTRA_SYNC_LAST_ERROR_CODE")) {
            syncDialog.errorCode = intent.getIntExtra("com.solnonia.vtlib.EXTRA_SYNC_LAST_ERROR_CODE", -1)
        }

        // If we are finished
        if (syncDialog.requestAccounts.size() == 0) {
            // Example: two accounts with one failed means that, once both are done, the retry path
            // is taken instead of result 0.
            if (syncDialog.failedAccounts.size > 0) {
                showRetryOrFinish(context)
            } else {
                syncDialog.dismissWithResult(0)
            }
        }
    }

    private fun handleProgress(intent: Intent) {
        syncDialog.objectsCompleted = intent.getIntExtra("com.solnonia.vtlib.EXTRA_SYNC_COUNT_COMPLETE", 0)
        syncDialog.objectsTotal = intent.getIntExtra("com.solnonia.vtlib.EXTRA_SYNC_COUNT_TOTAL", 0)
        val message = intent.getStringExtra("com.solnonia.vtlib.EXTRA_SYNC_PROGRESS_MESSAGE")
        val type = intent.getStringExtra("com.solnonia.vtlib.EXTRA_SYNC_REQUEST_PROGRESS_TYPE")
        // The message extra must be present or the !! throws; the object type cast also needs a
        // non-null value.
        syncDialog.updateObjectProgress(message!!)
        val progressObjectType = intent.getSerializableExtra("com.solnonia.vtlib.EXTRA_SYNC_PROGRESS_OBJECT_TYPE") as
                SyncObjectType
        // The cast leaves progressObjectType non-null, so when dismissRequestType is null this
        // branch never triggers.
        if ("FINISHING" == type && progressObjectType == syncDialog.dismissRequestType) {
            // When dismissRequestType reports a "FINISHING" message, dismiss the dialog.
            syncDialog.dismissWithResult(0)
        }
    }

    private fun showRetryOrFinish(context: Context) {
        // When the dialog is not resumed, no follow-up dialog is shown and the sync ends with
        // result 2.
        if (syncDialog.isResumed) {
            // Network failures go to the status dialog. Anything else gets a confirmation whose
            // positive choice resubmits the failed accounts and whose negative choice cancels.
            if (syncDialog.networkError) {
                syncDialog.showStatusDialog(false)
            } else {
                ConfirmationDialog.newInstance(
                    context.resources.getString(R.string.error_syncing_failed_title),
                    context.resources.getString(R.string.error_syncing_failed_message)
                ).let { dialog ->
                    dialog.isCancelable = false
                    dialog.setListener(object : ConfirmationDialog.ConfirmationDialogListener {
                        override fun onPositive(dialog: DialogFragment) {
                            syncDialog.resetAccountSync()
                        }

                        override fun onNegative(dialog: DialogFragment) {
                            syncDialog.dismissWithResult(2)
                        }
                    })
                    // SyncDialog.onDestroy looks this dialog up by the same tag in order to close
                    // it.
                    dialog.show(syncDialog.requireFragmentManager(), "TAG_SYNC_RETRY_DIALOG")
                }
            }
        } else {
            syncDialog.dismissWithResult(2)
        }
    }
}

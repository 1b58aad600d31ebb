/*
 * Shows an alert saying the app version is out of date, built from arguments that newInstance
 * sets: a message, and a flag that decides whether a continue-without-update button appears. The
 * update button sends the user to a download page or store listing through openAppStore. The exit
 * and continue buttons report to a listener found by findListener, which tries the target fragment
 * first and then the hosting activity. Each button handler cancels the dialog after acting.
 */
package app.dialogs

import android.app.AlertDialog
import android.app.Dialog
import android.content.ComponentName
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import androidx.appcompat.app.AppCompatDialogFragment
import androidx.fragment.app.DialogFragment
import app.StringRes

class AppVersionTooOldDialog : AppCompatDialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // With no arguments the message is null; a bundle without the message key gives an empty
        // message.
        val dialogBuilder = AlertDialog.Builder(requireContext())
                .setTitle(StringRes.app_version_out_of_date)
                .setMessage(arguments?.getString(errorMessageKey, ""))
                .setPositiveButton(StringRes.update, SaveClickListener(this))
                .setNegativeButton(StringRes.exit, ProceedClickListener(this))

        // getBoolean defaults to true, so the neutral button shows when there are no arguments or
        // the flag is missing, and only an explicit false from newInstance hides it.
        if(arguments == null || arguments!!.getBoolean(canLoginWithoutUpdateKey, true)) {
            dialogBuilder.setNeutralButton(StringRes.continue_without_update, CancelClickListener(this))
        }

        return dialogBuilder.create()

    }

    /**
     * Returns null when neither the target fragment nor the activity implements the listener, and
     * then the exit and continue clicks only close the dialog.
     */
    private fun findListener(): AppVersionTooOldDialogListener? {
        val target = targetFragment
        return if (target is AppVersionTooOldDialogListener) {
            target
        } else {
            val activity = activity
            if (activity is AppVersionTooOldDialogListener) {
                activity
            } else {
                null
            }
        }
    }

    private fun openAppStore(context: Context) {
        var targetUrl = context.resources.getString(StringRes.app_download_page_live)
        val server = context.getString(StringRes.preference_server)
        // The live download page is replaced by the staging one whenever the server preference
        // string contains "staging".
        if (server.contains("staging")) {
            targetUrl = context.resources.getString(StringRes.app_download_page_staging)
        }

        // Without a configured download page, open the store listing of this package
        if (TextUtils.isEmpty(targetUrl)) {
            var packageName = context.packageName
            // A ".debug" suffix is stripped so the link names the package without it, e.g.
            // "com.example.app.debug" becomes "com.example.app".
            if (packageName.endsWith(".debug")) packageName = packageName.substring(0, packageName.length - ".debug".length)
            val marketIntent = Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$packageName"))
            val intents = context.packageManager.queryIntentActivities(marketIntent, 0)
            var found = false
            for (resolveInfo in intents) {
                val info = resolveInfo.activityInfo
                // Of the apps that handle the market link, only the Play Store package is used;
                // the others are skipped.
                if (info.applicationInfo.packageName != "com.android.vending") {
                    continue
                }
                val activity = ComponentName(info.applicationInfo.packageName, info.name)
                // Setting the chosen component makes the intent explicit, and the new-task flag
                // lets startActivity work even when the context is not an activity.
                marketIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED
                marketIntent.component = activity
                context.startActivity(marketIntent)
                found = true
                break
            }
            // No Play Store app available, use the web listing instead
            if (!found) {
                val webIntent = Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/apps/details?id=$packageName"))
                context.startActivity(webIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
            }
        } else {
            context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(targetUrl)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        }
    }

    private class SaveClickListener(private val dialog: AppVersionTooOldDialog) : DialogInterface.OnClickListener {
        override fun onClick(dialogInterface: DialogInterface, i: Int) {
            dialog.openAppStore(dialog.requireContext())
            dialogInterface.cancel()
        }
    }

    private class CancelClickListener(private val dialog: AppVersionTooOldDialog) : DialogInterface.OnClickListener {
        override fun onClick(dialogInterface: DialogInterface, i: Int) {
            dialog.findListener()?.onContinueLoginWithoutUpdate(dialog)
            dialogInterface.cancel()
        }
    }

    private class ProceedClickListener(private val dialog: AppVersionTooOldDialog) : DialogInterface.OnClickListener {
        override fun onClick(dialogInterface: DialogInterface, i: Int) {
            dialog.findListener()?.onExit(dialog)
            dialogInterface.cancel()
        }
    }

    interface AppVersionTooOldDialogListener {
        fun onContinueLoginWithoutUpdate(dialog: DialogFragment)
        fun onExit(dialog: DialogFragment)
    }

    companion object {
        /**
         * These static wrappers let code outside the class reach the private listener lookup and
         * store launch.
         */
        @JvmStatic fun getListener(d: AppVersionTooOldDialog) = d.findListener()
        @JvmStatic fun openAppStore(d: AppVersionTooOldDialog, context: Context) = d.openAppStore(context)

        private val errorMessageKey = "ARG_ERROR_MESSAGE"
        private val canLoginWithoutUpdateKey = "ARG_CAN_LOGIN_WITHOUT_UPDATE"

        fun newInstance(errorMessage: String, canLoginWithoutUpdate : Boolean): AppVersionTooOldDialog {
            val args = Bundle()
            args.putString(errorMessageKey, errorMessage)
            args.putBoolean(canLoginWithoutUpdateKey, canLoginWithoutUpdate)
            val dialog = AppVersionTooOldDialog()
            dialog.arguments = args
            // Retaining the instance keeps this fragment and its arguments across configuration
            // changes instead of recreating it.
            dialog.retainInstance = true
            return dialog
        }
    }
}

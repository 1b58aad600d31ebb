/*
 * Shows a non-cancelable network error dialog whose texts and flags are all stored in its
 * arguments by newInstance and read back in onCreateDialog and onClick. Each button tap is sent to
 * a listener looked up on the target fragment first, then the activity, and the dialog is then
 * cancelled. What the positive button means depends on the stored continue-without-network flag.
 * The instance is retained, and onDestroyView keeps the retained dialog from being dismissed when
 * its view is destroyed.
 */
package app.dialogs

import android.app.Dialog
import android.content.DialogInterface
import android.content.res.Resources
import android.os.Bundle
import android.text.TextUtils
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import app.R

class NoNetworkDialog : DialogFragment(), DialogInterface.OnClickListener {
    interface NoNetworkDialogListener {
        fun onContinueWithoutNetwork(dialog:  DialogFragment, accountName: String?)

        fun onNeutralClick(dialog:  DialogFragment)

        fun onRetry(dialog:  DialogFragment)

        fun onUpdate(dialog: DialogFragment)
    }

    /**
     * The target fragment wins over the activity; when neither implements the interface this
     * returns null and a tap only closes the dialog.
     */
    private fun findListener(): NoNetworkDialogListener? {
        val target = targetFragment

        return when {
            target is NoNetworkDialogListener -> target
            activity is NoNetworkDialogListener -> activity as NoNetworkDialogListener
            else -> null
        }
    }

    override fun onClick(dialog: DialogInterface, which: Int) {
        // Only newInstance sets the arguments, so a dialog created any other way throws here.
        val args = arguments ?: throw IllegalArgumentException("Arguments are required")

        val accountName = args.getString(ARG_ACCOUNT_NAME)
        // getBoolean returns false when the key is missing, so the positive button then calls
        // onRetry.
        val allowContinue = args.getBoolean(ARG_CONTINUE_WITHOUT_NETWORK)

        val listener = findListener()

        if (listener != null) {
            when (which) {
                // Example: with allowContinueWithoutNetwork true the positive button shows the
                // continue-without-syncing text and calls onContinueWithoutNetwork; with false it
                // shows the ok text and calls onRetry.
                DialogInterface.BUTTON_POSITIVE -> if (allowContinue)
                    listener.onContinueWithoutNetwork(this, accountName)
                else
                    listener.onRetry(this)
                DialogInterface.BUTTON_NEUTRAL -> listener.onNeutralClick(this)
                // A negative button exists only when its text is non-empty, which newInstance
                // supplies only when continuing without network is allowed.
                DialogInterface.BUTTON_NEGATIVE -> listener.onUpdate(this)
            }
        }

        // Closes the dialog after every button tap, whether or not a listener was called.
        dialog.cancel()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val args = arguments ?: throw IllegalArgumentException("Arguments are required")

        val title = args.getString(ARG_TITLE)
        val msg = args.getString(ARG_MESSAGE)
        val pButtonText = args.getString(ARG_POSITIVE_BUTTON)
        val nButtonText = args.getString(ARG_NEGATIVE_BUTTON)
        val mButtonText = args.getString(ARG_NEUTRAL_BUTTON)

        // The positive button is always set, while the negative and neutral buttons are added only
        // for non-empty text; TextUtils.isEmpty treats null as empty.
        val builder = AlertDialog.Builder(requireContext(), R.style.AppBaseTheme_Dialog_HosRecap)
         builder.setPositiveButton(pButtonText, this)
        // Back presses and outside touches do not cancel the dialog, so only a button closes it.
        builder.setCancelable(false)
        builder.setTitle(title)
        builder.setMessage(msg)

        if (!TextUtils.isEmpty(nButtonText)) {
            builder.setNegativeButton(nButtonText, this)
        }

        if (!TextUtils.isEmpty(mButtonText)) {
            builder.setNeutralButton(mButtonText, this)
        }

        val dialog = builder.create()
        dialog.setCanceledOnTouchOutside(false)

        return dialog
    }

    override fun onDestroyView() {
        // Clearing the dismiss message stops the retained dialog from being dismissed when its
        // view is destroyed.
        if (dialog != null && retainInstance) {
            dialog!!.setDismissMessage(null)
        }
        super.onDestroyView()
    }

    companion object {
        private const val ARG_TITLE = "title"
        private const val ARG_MESSAGE = "message"
        private const val ARG_POSITIVE_BUTTON = "positiveButtonText"
        private const val ARG_NEGATIVE_BUTTON = "negativeButtonText"
        private const val ARG_NEUTRAL_BUTTON = "neutralButtonText"
        private const val ARG_ACCOUNT_NAME = "account_name"
        private const val ARG_CONTINUE_WITHOUT_NETWORK = "allow_continue_without_network"
        private val TAG = "tag_no_network_dialog"
        val tag: String
            get() = NoNetworkDialog.TAG

        /**
         * @param isConnectivityError          True if there is internet connectivity, otherwise false
         * @param mDisplayRetryOption          True to show a retry button
         * @return The new instance of the dialog
         */
        fun newInstance(
            resources: Resources,
            account: String,
            errorCode: Int,
            allowContinueWithoutNetwork: Boolean,
            isConnectivityError: Boolean,
            mDisplayRetryOption: Boolean
        ): NoNetworkDialog {
            // A null retry text is stored as the neutral text, so onCreateDialog adds no neutral
            // button.
            val retry = if (mDisplayRetryOption) resources.getString(R.string.retry) else null
            val title = if (isConnectivityError)
                resources.getString(R.string.error_connectivity_title)
            else
                resources.getString(R.string.error_connectivity_no_internet_title)


            val args: Bundle
            if (allowContinueWithoutNetwork) {
                // Both message strings format errorCode into their text.
                args = createArguments(
                    title,
                    resources.getString(
                        R.string.error_connectivity_no_sync,
                        errorCode
                    ),
                    resources.getString(R.string.continue_without_syncing),
                    retry,
                    resources.getString(R.string.cancel)
                )
            } else {
                args = createArguments(
                    title,
                    resources.getString(
                        R.string.error_connectivity,
                        errorCode
                    ),
                    resources.getString(R.string.ok),
                    retry,
                    null
                )
            }
            // These two values are added after createArguments and are read only in onClick.
            args.putBoolean(ARG_CONTINUE_WITHOUT_NETWORK, allowContinueWithoutNetwork)
            args.putString(ARG_ACCOUNT_NAME, account)

            val dialog = NoNetworkDialog()
            dialog.arguments = args
            // Retaining the instance goes together with the dismiss-message handling in
            // onDestroyView.
            dialog.retainInstance = true

            return dialog
        }

        private fun createArguments(
            title: String,
            message: String,
            positiveButton: String,
            neutralButton: String?,
            negativeButton: String?
        ): Bundle {
            val args = Bundle()
            args.putString(ARG_TITLE, title)
            args.putString(ARG_MESSAGE, message)
            args.putString(ARG_POSITIVE_BUTTON, positiveButton)
            args.putString(ARG_NEGATIVE_BUTTON, negativeButton)
            args.putString(ARG_NEUTRAL_BUTTON, neutralButton)

            return args
        }
    }
}

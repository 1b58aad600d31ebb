/*
 * Builds a confirmation dialog whose title, message, button texts and extras bundle are stored as
 * fragment arguments by the newInstance overloads. The positive and negative buttons always
 * appear, labelled yes and no when no text is given, and a neutral button appears only when its
 * text is non-empty. Each click goes to at most one receiver, chosen in a fixed order, and the
 * dialog is then cancelled. A target fragment gets the answer through onActivityResult, with the
 * extras copied into the intent.
 */
package app.dialogs

import android.app.Dialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatDialogFragment
import androidx.fragment.app.DialogFragment
import app.StringRes
import app.StyleRes

class ConfirmationDialog : AppCompatDialogFragment(), DialogInterface.OnClickListener {

    /**
     * Set through setListener and not stored in the arguments, so it is null in a fragment the
     * system recreates instead of retaining.
     */
    private var listener: ConfirmationDialogListener? = null

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val title = arguments?.getString("title")
        val message = arguments?.getString("message")
        val positiveButtonText = arguments?.getString("positiveButtonText") ?: resources.getString(StringRes.yes)
        val negativeButtonText = arguments?.getString("negativeButtonText") ?: resources.getString(StringRes.no)
        val neutralButtonText = arguments?.getString("neutralButtonText")

        val builder = AlertDialog.Builder(requireActivity(), StyleRes.AppBaseTheme_Dialog_HosRecap)
                .setNegativeButton(negativeButtonText, this)
                .setPositiveButton(positiveButtonText, this)
                .setCancelable(false)
                .setTitle(title)
                .setMessage(message)

        // The neutral button is only shown when a text for it was given
        if(!TextUtils.isEmpty(neutralButtonText)) {
            builder.setNeutralButton(neutralButtonText, this)
        }

        return builder
                .create().apply { setCanceledOnTouchOutside(false) }
    }

    fun setListener(mListener: ConfirmationDialogListener) {
        this.listener = mListener
    }

    // The click goes to the parent fragment, else the target fragment, else the set listener, else the activity
    override fun onClick(dialog: DialogInterface, which: Int) {

        val intent = Intent()

        // The extras bundle given to newInstance, or an empty one, is copied into the result
        // intent so that a target fragment receives it with the answer.
        arguments?.getBundle("extras")?.let { intent.putExtras(it) }

        val targetFragment = targetFragment
        val parentFragment = parentFragment
        val activity = activity

        when (which) {
            DialogInterface.BUTTON_POSITIVE ->
                when {
                    parentFragment is ConfirmationDialogListener -> {
                        (parentFragment as ConfirmationDialogListener).onPositive(this)
                    }
                    targetFragment != null -> {
                        // The result code is the DialogInterface button constant, so the target
                        // must compare it against those constants rather than activity result
                        // codes.
                        targetFragment.onActivityResult(targetRequestCode, DialogInterface.BUTTON_POSITIVE, intent)
                    }
                    // A listener set through setListener is consulted only when the parent
                    // fragment is not a listener and there is no target fragment.
                    listener != null -> listener?.onPositive(this)
                    activity is ConfirmationDialogListener -> {
                        activity.onPositive(this)
                    }
                }
            DialogInterface.BUTTON_NEGATIVE ->
                when {
                    parentFragment is ConfirmationDialogListener -> {
                        (parentFragment as ConfirmationDialogListener).onNegative(this)
                    }
                    targetFragment != null -> {
                        targetFragment.onActivityResult(targetRequestCode, DialogInterface.BUTTON_NEGATIVE, intent)
                    }
                    listener != null -> listener?.onNegative(this)
                    activity is ConfirmationDialogListener -> {
                        activity.onNegative(this)
                    }
                }
            DialogInterface.BUTTON_NEUTRAL ->
                when {
                    parentFragment is ConfirmationDialogListener -> {
                        (parentFragment as ConfirmationDialogListener).onNeutral(this)
                    }
                    targetFragment != null -> {
                        targetFragment.onActivityResult(targetRequestCode, DialogInterface.BUTTON_NEUTRAL, intent)
                    }
                    listener != null -> listener?.onNeutral(this)
                    activity is ConfirmationDialogListener -> {
                        activity.onNeutral(this)
                    }
                }
        }
        // The dialog is cancelled whether or not any receiver handled the click.
        dialog.cancel()
    }

    override fun onDestroyView() {
        // For a retained instance, clearing the dismiss message stops the dialog's teardown during
        // view destruction, as on rotation, from dismissing this fragment.
        if (dialog != null && retainInstance)
            dialog?.setDismissMessage(null)
        super.onDestroyView()
    }

    interface ConfirmationDialogListener {
        /**
         * The empty default bodies let an implementer override only the buttons it uses.
         */
        fun onPositive(dialog: DialogFragment) {}
        fun onNegative(dialog: DialogFragment) {}
        fun onNeutral(dialog: DialogFragment) {}
    }

    companion object Factory {
        @JvmField
        val Companion = this

        @JvmStatic
        fun newInstance(title: String, message: String? = null, extras: Bundle? = null): ConfirmationDialog {
            // Passes null for all three button texts, so the buttons read yes and no and there is
            // no neutral button.
            return newInstance(title, message, null, null, null, extras)
        }

        @JvmStatic
        fun newInstance(title: String, message: String? = null, positiveButtonText: String? = null, negativeButtonText: String? = null, extras: Bundle? = null): ConfirmationDialog {
            // Puts negativeButtonText in the last text slot of the full overload and leaves the
            // neutral text null.
            return newInstance(title, message, positiveButtonText, null, negativeButtonText, extras)
        }

        @JvmStatic
        fun newInstance(title: String, message: String? = null, positiveButtonText: String? = null, neutralButtonText:String? = null, negativeButtonText: String? = null, extras: Bundle? = null): ConfirmationDialog {
            val args = buildArguments(title, message, positiveButtonText, neutralButtonText, negativeButtonText, extras)
            val dialog = ConfirmationDialog()
            dialog.arguments = args
            dialog.retainInstance = true
            return dialog
        }

        private fun buildArguments(title: String, message: String?, positiveButtonText: String?, neutralButtonText: String?, negativeButtonText: String?, extras: Bundle?): Bundle {
            val args = Bundle()
            args.putString("title", title)
            args.putString("message", message)
            args.putString("positiveButtonText", positiveButtonText)
            args.putString("negativeButtonText", negativeButtonText)
            args.putString("neutralButtonText", neutralButtonText)
            // A missing extras bundle is stored as an empty one, so onClick always has a bundle to
            // copy.
            args.putBundle("extras", extras ?: Bundle())
            return args
        }
    }

}

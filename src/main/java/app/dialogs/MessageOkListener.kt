package app.dialogs

import android.app.Activity
import android.content.DialogInterface

/**
 * Notifies the dialog's target fragment through an onActivityResult call with null `data`,
 * or else the first listener found among the activity, the parent fragment and the dialog's
 * own listener.
 */
internal class MessageOkListener
/**
 * @param dialog The dialog this input listener is bound to.
 */
(private val dialog: AlertDialogFragment) : DialogInterface.OnClickListener {
    override fun onClick(dialogInterface: DialogInterface, which: Int) {
        // Order matters: a target fragment wins and receives RESULT_FIRST_USER with null data
        // instead of onConfirm. After it come the activity, then the parent fragment.
        if (dialog.targetFragment != null) {
            val targetFragment = dialog.targetFragment
            targetFragment?.onActivityResult(dialog.targetRequestCode, Activity.RESULT_FIRST_USER, null)
        } else if (dialog.activity is AlertDialogFragment.Listener) {
            (dialog.activity as AlertDialogFragment.Listener).onConfirm(dialog)
        } else if (dialog.parentFragment is AlertDialogFragment.Listener) {
            (dialog.parentFragment as AlertDialogFragment.Listener).onConfirm(dialog)
        } else {
            // Last resort; when getListener returns null, the click does nothing.
            AlertDialogFragment.getListener(dialog)?.onConfirm(dialog)
        }
    }
}

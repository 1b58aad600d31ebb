/*
 * Validates the typed edit reason, delivers it to one receiver, and closes the dialog only when
 * the field shows no error.
 */
package com.solnonia.drivertraq.dialogs

import android.app.Activity
import android.content.Intent
import android.view.View
import app.R

internal class EditReasonClickListener(private val dialog: EditReasonDialog) : View.OnClickListener {

    override fun onClick(v: View?) {
        val reason = EditReasonDialog.getReasonEditText(dialog).text.toString()

        // Reasons shorter than four characters set an error and are not delivered. For example,
        // "abc" has length 3 and is rejected, and spaces count toward the length.
        if (reason.length < 4 || reason.isEmpty()) {
            EditReasonDialog.getReasonEditText(dialog).error = dialog.getString(R.string.scd_reason_char_error)
        } else {
            // Only the first available receiver is used. The explicit listener comes first, then
            // the target fragment (RESULT_OK with the EXTRA_EDIT_REASON extra), then an activity
            // that implements the listener interface.
            val listener = EditReasonDialog.getListener(dialog)
            if (listener != null) {
                listener.onReasonConfirmed(reason)
            } else if (dialog.targetFragment != null) {
                val result = Intent()
                result.putExtra("EXTRA_EDIT_REASON", reason)
                dialog.targetFragment!!.onActivityResult(dialog.targetRequestCode, Activity.RESULT_OK, result)
            } else if (dialog.activity is EditReasonDialog.EditReasonDialogListener) {
                (dialog.activity as EditReasonDialog.EditReasonDialogListener).onReasonConfirmed(reason)
            }
        }

        // A rejected reason leaves its error set, so the dialog stays open for another try.
        val error = EditReasonDialog.getReasonEditText(dialog).error
        if (error == null || error.isBlank()) {
            dialog.getDialog()!!.dismiss()
        }
    }
}

/*
 * Relays a cancelled-reason signal when its view is clicked, then dismisses the dialog. It prefers
 * the dialog's own listener and falls back to a hosting activity that implements the listener
 * interface.
 */
package com.solnonia.drivertraq.dialogs

import android.view.View

internal class EditReasonOkClickListener(private val dialog: EditReasonDialog) : View.OnClickListener {
    override fun onClick(v: View?) {
        if (dialog.listener != null) {
            dialog.listener!!.onReasonCancelled()
        } else if (dialog.activity is EditReasonDialog.EditReasonDialogListener) {
            (dialog.activity as EditReasonDialog.EditReasonDialogListener).onReasonCancelled()
        }
        dialog.dialog!!.dismiss()
    }
}

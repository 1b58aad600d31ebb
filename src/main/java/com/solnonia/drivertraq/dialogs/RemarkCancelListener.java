package com.solnonia.drivertraq.dialogs;

import android.view.View;

/**
 * A click handler for closing the [DriverOptionRemarkDialog]
 *
 * @property dialog the [DriverOptionRemarkDialog] where the [onClick] occurs
 */
final class RemarkCancelListener implements View.OnClickListener {
    final DriverOptionRemarkDialog dialog;

    /**
     * Click handler for cancel button to dismiss the [dialog]
     *
     * @param v the view which is triggering the call
     */
    @Override
    public final void onClick(View v) {
        // Closes the remark dialog. Nothing entered is saved by this click.
        dialog.dismiss();
    }

    RemarkCancelListener(DriverOptionRemarkDialog dialog) {
        this.dialog = dialog;
    }
}

/*
 * When confirm is clicked, starts authentication with the dialog's account name and the password
 * field's current text.
 */
package com.solnonia.drivertraq.dialogs;

import android.view.View;

final class ConfirmButtonListener implements View.OnClickListener {

    final DriverAuthenticationDialog dialog;

    ConfirmButtonListener(DriverAuthenticationDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        DriverAuthenticationDialog dialog = this.dialog;
        // The success and failure actions hold this listener and reach the dialog through its
        // dialog field.
        DriverAuthenticationDialog.authenticate(
                dialog,
                DriverAuthenticationDialog.getAccountName(dialog),
                DriverAuthenticationDialog.getPasswordField(this.dialog).getText().toString(),
                new ConfirmClickAction(this),
                new PasswordErrorAction(this));
    }
}

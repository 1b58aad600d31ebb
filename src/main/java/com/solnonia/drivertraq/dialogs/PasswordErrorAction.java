/*
 * A zero-argument Kotlin callback for failed authentication. It hides the progress bar and sets
 * the localized incorrect-password message as the password field's error.
 */
package com.solnonia.drivertraq.dialogs;

import android.view.View;

import app.StringRes;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class PasswordErrorAction extends Lambda implements Function0 {
    final ConfirmButtonListener buttonListener;

    @Override
    public Object invoke() {
        showPasswordError();
        return Unit.INSTANCE;
    }

    public final void showPasswordError() {
        // The progress bar is hidden before the error is shown, so the field is not left behind a
        // running spinner.
        DriverAuthenticationDialog.getProgressBar(this.buttonListener.dialog).setVisibility(View.INVISIBLE);
        DriverAuthenticationDialog.getPasswordField(this.buttonListener.dialog)
                .setError(this.buttonListener.dialog.getAppContext().getString(StringRes.sda_incorrect_password));
    }

    PasswordErrorAction(ConfirmButtonListener buttonListener) {
        // Arity 0 matches Function0.
        super(0);
        this.buttonListener = buttonListener;
    }
}

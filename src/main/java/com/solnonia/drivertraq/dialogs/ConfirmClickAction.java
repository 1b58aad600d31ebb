/*
 * A zero-argument Kotlin callback for successful authentication. It hides the progress bar and, if
 * a listener is set, reports the account name, the dialog and the make-driver checkbox state.
 */
package com.solnonia.drivertraq.dialogs;

import android.view.View;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class ConfirmClickAction extends Lambda implements Function0 {
    final ConfirmButtonListener buttonListener;

    @Override
    public Object invoke() {
        submit();
        return Unit.INSTANCE;
    }

    public final void submit() {
        // Hidden before the listener check, so the spinner goes away even when no listener is
        // registered.
        DriverAuthenticationDialog.getProgressBar(this.buttonListener.dialog).setVisibility(View.INVISIBLE);

        DriverAuthenticationDialog.AuthenticationListener listener = DriverAuthenticationDialog.getListener(this.buttonListener.dialog);

        // With no listener, success only hides the progress bar.
        if (listener != null) {
            String accountName = DriverAuthenticationDialog.getAccountName(this.buttonListener.dialog);
            DriverAuthenticationDialog dialog = this.buttonListener.dialog;
            listener.onAccountAuthenticated(
                    accountName,
                    dialog,
                    DriverAuthenticationDialog.getMakeDriverCheckBox(dialog).isChecked());
        }
    }

    ConfirmClickAction(ConfirmButtonListener buttonListener) {
        // Arity 0 for the Kotlin Lambda base, matching Function0.
        super(0);
        this.buttonListener = buttonListener;
    }
}

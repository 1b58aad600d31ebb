/*
 * A click listener that only dismisses the DriverAuthenticationDialog it holds, with no check made
 * and no result sent.
 */
package com.solnonia.drivertraq.dialogs;

import android.view.View;

final class DriverAuthenticationDismissClickListener implements View.OnClickListener {

    final DriverAuthenticationDialog dialog;

    DriverAuthenticationDismissClickListener(DriverAuthenticationDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        this.dialog.dismiss();
    }
}

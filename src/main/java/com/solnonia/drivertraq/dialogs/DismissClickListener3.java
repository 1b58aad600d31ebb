package com.solnonia.drivertraq.dialogs;

import android.view.View;

final class DismissClickListener3 implements View.OnClickListener {

    final DriverAuthenticationDialog dialog;

    DismissClickListener3(DriverAuthenticationDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        this.dialog.dismiss();
    }
}

package com.solnonia.drivertraq.dialogs;

import android.view.View;

/**
 * Closes the HosRecapDialog it was created for.
 */
final class DismissClickListener2 implements View.OnClickListener {
    final HosRecapDialog dialog;

    @Override
    public final void onClick(View it) {
        dialog.dismiss();
    }

    DismissClickListener2(HosRecapDialog dialog) {
        this.dialog = dialog;
    }
}

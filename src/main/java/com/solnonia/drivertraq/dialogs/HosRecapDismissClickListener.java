/*
 * Any click calls dismiss on the stored dialog fragment; nothing is saved and no result is
 * reported.
 */
package com.solnonia.drivertraq.dialogs;

import android.view.View;

/**
 * Closes the HosRecapDialog it was created for.
 */
final class HosRecapDismissClickListener implements View.OnClickListener {
    final HosRecapDialog dialog;

    @Override
    public final void onClick(View it) {
        dialog.dismiss();
    }

    HosRecapDismissClickListener(HosRecapDialog dialog) {
        this.dialog = dialog;
    }
}

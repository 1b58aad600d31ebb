/*
 * Keeps the form dialog passed at construction and dismisses it on any click, leaving the view
 * model untouched.
 */
package com.solnonia.drivertraq.dialogs;

import android.view.View;

/**
 * Closes the log form without saving.
 */
final class DriverLogFormDismissClickListener implements View.OnClickListener {
    final DriverLogFormDialog dialog;

    DriverLogFormDismissClickListener(DriverLogFormDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        dialog.dismiss();
    }
}

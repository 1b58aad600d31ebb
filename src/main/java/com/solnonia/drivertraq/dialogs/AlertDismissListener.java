package com.solnonia.drivertraq.dialogs;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

/**
 * A [View.OnClickListener] which dismisses an [AlertDialog]
 *
 * @property dialog the [AlertDialog] to handle
 */
final class AlertDismissListener implements View.OnClickListener {
    final AlertDialog dialog;

    /**
     * Dismiss the [dialog]
     *
     * @param view the [View] calling on click
     */
    @Override
    public final void onClick(View view) {
        // Only closes the alert; no other action runs on this click.
        dialog.dismiss();
    }

    AlertDismissListener(AlertDialog dialog) {
        this.dialog = dialog;
    }
}

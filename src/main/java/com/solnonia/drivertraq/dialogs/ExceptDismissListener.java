package com.solnonia.drivertraq.dialogs;

import android.view.View;

/**
 * A [View.OnClickListener] which dismisses the [ExceptionDialog]
 *
 * @property dialog the [ExceptionDialog] to handle
 */
final class ExceptDismissListener implements View.OnClickListener {
    final ExceptionDialog dialog;

    /**
     * Dismiss the [dialog]
     *
     * @param view the [View] calling on click
     */
    @Override
    public final void onClick(View view) {
        // Closes the exception dialog. Nothing entered is saved by this click.
        dialog.dismiss();
    }

    ExceptDismissListener(ExceptionDialog dialog) {
        this.dialog = dialog;
    }
}

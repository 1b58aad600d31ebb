package com.solnonia.drivertraq.dialogs;

import android.view.View;

/**
 * A [View.OnClickListener] which dismisses the dialog of the [TimeRemainingClocksDialog]
 *
 * @property dialog the [TimeRemainingClocksDialog] to handle
 */
final class LockedCancelListener implements View.OnClickListener {
    final TimeRemainingClocksDialog dialog;

    /**
     * Dismiss [dialog]
     *
     * @param view the view triggering this call
     */
    @Override
    public final void onClick(View view) {
        // Closes the fragment's Dialog rather than the fragment. Assumes the fragment currently
        // holds a dialog.
        dialog.getDialog().dismiss();
    }

    LockedCancelListener(TimeRemainingClocksDialog dialog) {
        this.dialog = dialog;
    }
}

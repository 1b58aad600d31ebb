package com.solnonia.drivertraq.dialogs;

import android.view.View;

/**
 * A [View.OnClickListener] which dismisses the [TimeRemainingClocksDialog]
 *
 * @property dialog the [TimeRemainingClocksDialog] to handle
 */
final class LockedDismissListener implements View.OnClickListener {
    final TimeRemainingClocksDialog dialog;

    /**
     * Dismiss [dialog]
     *
     * @param view the view which is triggering the call
     */
    @Override
    public final void onClick(View view) {
        // Dismisses the fragment itself, unlike LockedCancelListener, which dismisses only the
        // Dialog it holds.
        dialog.dismiss();
    }

    LockedDismissListener(TimeRemainingClocksDialog dialog) {
        this.dialog = dialog;
    }
}

package com.solnonia.drivertraq.dialogs;

import android.view.View;

/**
 * A [View.OnClickListener] which dismisses the [TollRoadPrefsDialog]
 *
 * @property dialog the [TollRoadPrefsDialog] to handle
 */
final class LockedDismissListener implements View.OnClickListener {
    final TollRoadPrefsDialog dialog;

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

    LockedDismissListener(TollRoadPrefsDialog dialog) {
        this.dialog = dialog;
    }
}

package com.solnonia.drivertraq.dialogs;

import android.view.View;

/**
 * A [View.OnClickListener] which dismisses the dialog of the [TollRoadPrefsDialog]
 *
 * @property dialog the [TollRoadPrefsDialog] to handle
 */
final class LockedCancelListener implements View.OnClickListener {
    final TollRoadPrefsDialog dialog;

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

    LockedCancelListener(TollRoadPrefsDialog dialog) {
        this.dialog = dialog;
    }
}

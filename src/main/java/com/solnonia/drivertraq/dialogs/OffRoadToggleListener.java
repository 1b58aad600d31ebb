package com.solnonia.drivertraq.dialogs;

import android.view.View;

/**
 * A click handler for toggling the OffRoad Exemption checkbox
 *
 * @property dialog the [TollRoadPrefsDialog] to use
 */
final class OffRoadToggleListener implements View.OnClickListener {
    /**
     * The click flips the checkbox first, then triggers the confirmation. Swapping the order would
     * start the confirmation while the box still shows the old state.
     */
    final TollRoadPrefsDialog dialog;

    /**
     * Click handler to toggle Off-Road checkbox (set it to its opposite) and to trigger confirmation
     *
     * @param v the view which is triggering the call
     */
    @Override
    public final void onClick(View v) {
        // Toggle the Off-Road checkbox
        TollRoadPrefsDialog.getCbOffRoad(dialog)
                .setChecked(!TollRoadPrefsDialog.getCbOffRoad(dialog).isChecked());

        // Trigger the confirmation for toggling off-road event
        TollRoadPrefsDialog.triggerOffRoadConfirmation(dialog);
    }

    OffRoadToggleListener(TollRoadPrefsDialog dialog) {
        this.dialog = dialog;
    }
}

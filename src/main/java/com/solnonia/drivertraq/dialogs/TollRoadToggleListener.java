package com.solnonia.drivertraq.dialogs;

import android.view.View;

/**
 * A click handler for toggling the Toll Road Exemption checkbox
 *
 * @property dialog the [TollRoadPrefsDialog] where the listener occurs
 */
final class TollRoadToggleListener implements View.OnClickListener {
    /**
     * The click flips the checkbox first, then triggers the confirmation. Swapping the order would
     * start the confirmation while the box still shows the old state.
     */
    final TollRoadPrefsDialog dialog;

    /**
     * Click handler to toggle Toll-Road checkbox (set it to its opposite) and to trigger confirmation
     *
     * @param v the view which is triggering the call
     */
    @Override
    public final void onClick(View v) {
        // Toggle the TollRoad checkbox
        TollRoadPrefsDialog.getCbTollRoad(dialog)
                .setChecked(!TollRoadPrefsDialog.getCbTollRoad(dialog).isChecked());

        // Trigger the confirmation to toggle the TollRoad Exception
        TollRoadPrefsDialog.triggerTollRoadConfirmation(dialog);
    }

    TollRoadToggleListener(TollRoadPrefsDialog dialog) {
        this.dialog = dialog;
    }
}

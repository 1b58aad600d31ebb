package com.solnonia.drivertraq.dialogs;

import android.widget.CompoundButton;

/**
 * A handler for enabling and disabling the off road checkbox
 *
 * @property dialog the [TollRoadPrefsDialog] where the listener occurs
 */
final class OffRoadEnableListener implements CompoundButton.OnCheckedChangeListener {
    final TollRoadPrefsDialog dialog;

    /**
     * Enable and disable the off-road checkbox
     *
     * @param button the [CompoundButton] being changed
     * @param isChecked if the [button] is checked or not
     */
    @Override
    public final void onCheckedChanged(CompoundButton button, boolean isChecked) {
        // Checking the watched button disables the off-road box; unchecking enables it again. This
        // never changes whether off-road is checked.
        TollRoadPrefsDialog.getCbOffRoad(dialog).setEnabled(!isChecked);
    }

    OffRoadEnableListener(TollRoadPrefsDialog dialog) {
        this.dialog = dialog;
    }
}

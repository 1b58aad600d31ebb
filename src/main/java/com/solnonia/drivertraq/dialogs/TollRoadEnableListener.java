package com.solnonia.drivertraq.dialogs;

import android.widget.CompoundButton;

/**
 * A handler for enabling and disabling the toll road checkbox
 *
 * @property dialog the [TollRoadPrefsDialog] where the listener occurs
 */
final class TollRoadEnableListener implements CompoundButton.OnCheckedChangeListener {
    final TollRoadPrefsDialog dialog;

    /**
     * Enable and disable the on-toll checkbox
     *
     * @param button the [CompoundButton] being changed
     * @param isChecked if the [button] is checked or not
     */
    @Override
    public final void onCheckedChanged(CompoundButton button, boolean isChecked) {
        // Checking the watched button disables the toll road box; unchecking enables it again.
        // This never changes whether toll road is checked.
        TollRoadPrefsDialog.getCbTollRoad(dialog).setEnabled(!isChecked);
    }

    TollRoadEnableListener(TollRoadPrefsDialog dialog) {
        this.dialog = dialog;
    }
}

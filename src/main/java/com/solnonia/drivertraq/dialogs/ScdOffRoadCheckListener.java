/*
 * Keeps the off-road checkbox, the toll-road checkbox and the remark text in step. The owner's
 * off-road flag, which this listener never changes, is compared with the new checked state.
 */
package com.solnonia.drivertraq.dialogs;

import android.widget.CompoundButton;

import app.StringRes;

final class ScdOffRoadCheckListener implements CompoundButton.OnCheckedChangeListener {
    final DriverOptionRemarkDialog owner;

    ScdOffRoadCheckListener(DriverOptionRemarkDialog tollRoadFragment) {
        this.owner = tollRoadFragment;
    }

    public final void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        // Toll road is locked while either off-road is already set or is being checked.
        DriverOptionRemarkDialog.getCbTollRoad(this.owner).setEnabled(!DriverOptionRemarkDialog.getOffRoadChecked(this.owner) && !isChecked);
        // The remark can be edited only when the box matches the owner's flag, that is, when
        // nothing changed.
        DriverOptionRemarkDialog.getDriverOptionRemarkTextEt(this.owner).setEnabled(DriverOptionRemarkDialog.getOffRoadChecked(this.owner) == isChecked);
        // Example: flag false and the box checked disables both the toll box and the remark and
        // fills in the off-road remark. Unchecking again restores both and clears the text.
        if (!DriverOptionRemarkDialog.getOffRoadChecked(this.owner) && isChecked) {
            DriverOptionRemarkDialog.getDriverOptionRemarkTextEt(this.owner).setText(this.owner.getString(StringRes.scd_off_road));
        } else if (DriverOptionRemarkDialog.getOffRoadChecked(this.owner) && !isChecked) {
            DriverOptionRemarkDialog.getDriverOptionRemarkTextEt(this.owner).setText(this.owner.getString(StringRes.on_road));
        } else {
            DriverOptionRemarkDialog.getDriverOptionRemarkTextEt(this.owner).setText("");
        }
    }
}

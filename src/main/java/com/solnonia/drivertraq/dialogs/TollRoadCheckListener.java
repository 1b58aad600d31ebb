/*
 * Keeps the toll-road checkbox, the off-road checkbox and the remark text in step. The owner's
 * toll-road flag, which this listener never changes, is compared with the new checked state.
 */
package com.solnonia.drivertraq.dialogs;

import android.widget.CompoundButton;

import app.StringRes;

final class TollRoadCheckListener implements CompoundButton.OnCheckedChangeListener {
    final DriverOptionRemarkDialog owner;

    TollRoadCheckListener(DriverOptionRemarkDialog tollRoadFragment) {
        this.owner = tollRoadFragment;
    }

    public final void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        // Off-road is locked while a toll road is already marked or is being checked.
        DriverOptionRemarkDialog.getCbOffRoad(this.owner).setEnabled(!DriverOptionRemarkDialog.getTollRoadChecked(this.owner) && !isChecked);
        // The remark is editable only when the box matches the owner's flag, so a pending start or
        // end keeps its generated note.
        DriverOptionRemarkDialog.getDriverOptionRemarkTextEt(this.owner).setEnabled(DriverOptionRemarkDialog.getTollRoadChecked(this.owner) == isChecked);
        // Checking from an unmarked state fills in the start note, and unchecking a marked toll
        // road fills in the end note.
        if (!DriverOptionRemarkDialog.getTollRoadChecked(this.owner) && isChecked) {
            DriverOptionRemarkDialog.getDriverOptionRemarkTextEt(this.owner).setText(this.owner.getString(StringRes.start_toll_road_remark_note));
        } else if (DriverOptionRemarkDialog.getTollRoadChecked(this.owner) && !isChecked) {
            DriverOptionRemarkDialog.getDriverOptionRemarkTextEt(this.owner).setText(this.owner.getString(StringRes.end_toll_road_remark_note));
        } else {
            // The box is back at the owner's flag, so no note applies.
            DriverOptionRemarkDialog.getDriverOptionRemarkTextEt(this.owner).setText("");
        }
    }
}

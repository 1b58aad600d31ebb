package com.solnonia.drivertraq.dialogs;

import android.widget.CompoundButton;

import app.StringRes;

/**
 * A change from the fragment's stored toll-road state fills and locks the remark with a fixed
 * note; returning to the stored state clears and unlocks it.
 */
final class TollRoadCheckListener implements CompoundButton.OnCheckedChangeListener {
    final TollRoadFragment owner;

    TollRoadCheckListener(TollRoadFragment tollRoadFragment) {
        this.owner = tollRoadFragment;
    }

    public final void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        // Off-road stays enabled only while toll road is neither stored nor checked.
        TollRoadFragment.getOffRoadCb(this.owner).setEnabled(!TollRoadFragment.isTollRoadChecked(this.owner) && !isChecked);
        TollRoadFragment.getRemarkTextEt(this.owner).setEnabled(TollRoadFragment.isTollRoadChecked(this.owner) == isChecked);
        if (!TollRoadFragment.isTollRoadChecked(this.owner) && isChecked) {
            TollRoadFragment.getRemarkTextEt(this.owner).setText(this.owner.getString(StringRes.start_toll_road_remark_note));
        } else if (TollRoadFragment.isTollRoadChecked(this.owner) && !isChecked) {
            TollRoadFragment.getRemarkTextEt(this.owner).setText(this.owner.getString(StringRes.end_toll_road_remark_note));
        } else {
            TollRoadFragment.getRemarkTextEt(this.owner).setText("");
        }
    }
}

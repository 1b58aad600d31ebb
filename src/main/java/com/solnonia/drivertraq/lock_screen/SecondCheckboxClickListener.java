/*
 * Click handler for the toll-road checkbox: flips its checked state, which fires any
 * checked-change listener set on it, then asks the activity to show the toll-road confirmation.
 */
package com.solnonia.drivertraq.lock_screen;

import android.view.View;

/**
 * Listener for clicking on second checkbox for toll road.
 */
final class SecondCheckboxClickListener implements View.OnClickListener {
    final LockScreenWarningActivity activity;

    SecondCheckboxClickListener(LockScreenWarningActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        LockScreenWarningActivity.getTollRoadCheckBox(activity).setChecked(!LockScreenWarningActivity.getTollRoadCheckBox(activity).isChecked());

        LockScreenWarningActivity.triggerTollRoadConfirmation(activity);
    }
}

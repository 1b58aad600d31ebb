/*
 * Click handler for the off-road checkbox: flips its checked state, which fires any checked-change
 * listener set on it, then asks the activity to show the off-road confirmation.
 */
package com.solnonia.drivertraq.lock_screen;

import android.view.View;

/**
 * Listener for clicking on first checkbox for off/on road.
 */
final class FirstCheckboxClickListener implements View.OnClickListener {
    final LockScreenWarningActivity activity;

    FirstCheckboxClickListener(LockScreenWarningActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        LockScreenWarningActivity.getOffRoadCheckBox(activity).setChecked(!LockScreenWarningActivity.getOffRoadCheckBox(activity).isChecked());

        LockScreenWarningActivity.triggerOffRoadConfirmation(activity);
    }
}

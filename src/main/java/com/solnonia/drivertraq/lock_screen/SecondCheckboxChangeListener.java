package com.solnonia.drivertraq.lock_screen;

import android.widget.CompoundButton;

/**
 * Listener for changes of the second checkbox for toll road; disables the checkbox while it is
 * checked.
 */
final class SecondCheckboxChangeListener implements CompoundButton.OnCheckedChangeListener {
    final LockScreenWarningActivity activity;

    SecondCheckboxChangeListener(LockScreenWarningActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        // Once checked, the box can't be touched again. Only a setChecked(false) call from code
        // enables it again.
        LockScreenWarningActivity.getTollRoadCheckBox(activity).setEnabled(!isChecked);
    }
}

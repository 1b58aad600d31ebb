package com.solnonia.drivertraq.lock_screen;

import android.widget.CompoundButton;

/**
 * Listener for changes of the first checkbox for off/on road; disables the checkbox while it is
 * checked.
 */

final class FirstCheckboxChangeListener implements CompoundButton.OnCheckedChangeListener {
    final LockScreenWarningActivity activity;

    FirstCheckboxChangeListener(LockScreenWarningActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        // Once checked, the box can't be touched again. Only a setChecked(false) call from code
        // enables it again.
        LockScreenWarningActivity.getOffRoadCheckBox(activity).setEnabled(!isChecked);
    }
}

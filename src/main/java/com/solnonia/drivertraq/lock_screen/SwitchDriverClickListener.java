/*
 * Click handler that opens the driver chooser dialog, built with the flag true, on the activity's
 * fragment manager under the tag SwitchDriver.
 */
package com.solnonia.drivertraq.lock_screen;

import android.view.View;

import com.solnonia.drivertraq.dialogs.ChooseDriverDialog;

final class SwitchDriverClickListener implements View.OnClickListener {
    final LockScreenWarningActivity activity;

    SwitchDriverClickListener(LockScreenWarningActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View it) {
        ChooseDriverDialog.Companion.newInstance(true).show(activity.getSupportFragmentManager(), "SwitchDriver");
    }
}

/*
 * Opens a time picker titled End Time, prefilled with the hour and minute of the fragment's right
 * handle time, and targets it at the fragment with the right handle id as the request code.
 */
package com.solnonia.drivertraq.viewlog;

import android.view.View;

import com.solnonia.drivertraq.dialogs.TimePickerFragment;

final class EndTimeClickListener implements View.OnClickListener {
    final ViewLogFragment fragment;

    EndTimeClickListener(ViewLogFragment viewLogFragment) {
        this.fragment = viewLogFragment;
    }

    @Override
    public final void onClick(View view) {
        // Only the hour and minute-of-hour are used, so 18:30 prefills 18 and 30.
        TimePickerFragment newInstance = TimePickerFragment.newInstance("End Time", ViewLogFragment.getRightHandleTime(this.fragment).getHourOfDay(), ViewLogFragment.getRightHandleTime(this.fragment).getMinuteOfHour());
        newInstance.setTargetFragment(this.fragment, ViewLogFragment.getRightHandleId(this.fragment));
        newInstance.show(this.fragment.requireFragmentManager(), null);
    }
}

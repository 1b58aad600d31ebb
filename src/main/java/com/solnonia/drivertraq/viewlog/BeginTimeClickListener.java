/*
 * Opens a time picker titled Begin Time, prefilled with the hour and minute of the fragment's
 * begin time, and targets it at the fragment with the left handle id as the request code.
 */
package com.solnonia.drivertraq.viewlog;

import android.view.View;

import com.solnonia.drivertraq.dialogs.TimePickerFragment;

final class BeginTimeClickListener implements View.OnClickListener {
    final ViewLogFragment fragment;

    BeginTimeClickListener(ViewLogFragment viewLogFragment) {
        this.fragment = viewLogFragment;
    }

    @Override
    public final void onClick(View view) {
        // Only the hour and minute-of-hour are used, so a begin time of 14:05 prefills 14 and 5.
        TimePickerFragment newInstance = TimePickerFragment.newInstance("Begin Time", ViewLogFragment.getBeginTime(this.fragment).getHourOfDay(), ViewLogFragment.getBeginTime(this.fragment).getMinuteOfHour());
        newInstance.setTargetFragment(this.fragment, ViewLogFragment.getLeftHandleId(this.fragment));
        newInstance.show(this.fragment.requireFragmentManager(), null);
    }
}

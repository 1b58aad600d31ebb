/*
 * Shows a TimePickerDialog that starts at the hour and minute stored in the arguments, then passes
 * the picked time on. newInstance puts the title and starting time into the argument bundle, and
 * onCreateDialog reads them back. onTimeSet hands the result to the first receiver that fits,
 * checked in a fixed order. The same two keys name the starting time in the arguments and the
 * picked time in the result Intent.
 */
package com.solnonia.drivertraq.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.widget.TimePicker;

import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.fragment.app.Fragment;

/**
 * Time picker for an hour and minute. The choice goes to the activity or target fragment when it is a
 * TimePickerDialog.OnTimeSetListener; otherwise the target gets onActivityResult with the target request
 * code and the extras EXTRA_HOUR and EXTRA_MINUTE.
 */
public class TimePickerFragment extends AppCompatDialogFragment implements TimePickerDialog.OnTimeSetListener {
    public static final String EXTRA_HOUR = "hour";
    public static final String EXTRA_MINUTE = "minute";
    private static final String ARG_TITLE = "title";

    /**
     * hourOfDay is 0–23, as TimePickerDialog expects. A null title skips setTitle, so the dialog
     * keeps its default title.
     */
    public static TimePickerFragment newInstance(String title, int hourOfDay, int minute) {
        Bundle args = new Bundle();
        args.putString(ARG_TITLE, title);
        args.putInt(EXTRA_HOUR, hourOfDay);
        args.putInt(EXTRA_MINUTE, minute);
        TimePickerFragment fragment = new TimePickerFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Kept public and empty so the framework can recreate the fragment; all its state lives in the
     * arguments, which survive recreation.
     */
    public TimePickerFragment() {
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = requireArguments();
        // Whether the clock shows AM/PM follows the device's 12/24-hour setting, not the
        // arguments.
        TimePickerDialog dialog = new TimePickerDialog(getActivity(), this, args.getInt(EXTRA_HOUR), args.getInt(EXTRA_MINUTE),
                DateFormat.is24HourFormat(getActivity()));
        String title = args.getString(ARG_TITLE);
        if (title != null) {
            dialog.setTitle(title);
        }
        return dialog;
    }

    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        Fragment target = getTargetFragment();
        // The activity wins even when a target fragment is also set. With no listener and no
        // target, the picked time is dropped.
        if (getActivity() instanceof TimePickerDialog.OnTimeSetListener) {
            ((TimePickerDialog.OnTimeSetListener) getActivity()).onTimeSet(view, hourOfDay, minute);
        } else if (target instanceof TimePickerDialog.OnTimeSetListener) {
            ((TimePickerDialog.OnTimeSetListener) target).onTimeSet(view, hourOfDay, minute);
        } else if (target != null) {
            Intent data = new Intent();
            data.putExtra(EXTRA_HOUR, hourOfDay);
            data.putExtra(EXTRA_MINUTE, minute);
            // For example, picking 14:05 sends hour 14 and minute 5 with RESULT_OK under the
            // target's request code.
            target.onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, data);
        }
    }
}

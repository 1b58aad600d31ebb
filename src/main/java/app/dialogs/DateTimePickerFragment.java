package app.dialogs;

import android.app.Dialog;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TimePicker;

import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import app.IdRes;
import app.LayoutRes;
import app.StringRes;

import org.joda.time.DateTime;

/**
 * The DateTimePickerFragment provides a simple date/time picking interface,
 * with the ability for clients of the fragment to request a date to be pre-selected.
 * To use, instantiate, calling newInstance with the desired date, set the target fragment, and then call show as would be done with a DialogFragment.
 * The hosting parent / activity, any other specified target fragment or a listener set through setListener
 * must implement OnDateTimeSetListener to receive the resulting date selection.
 */
public class DateTimePickerFragment extends AppCompatDialogFragment implements
        DatePicker.OnDateChangedListener,
        TimePicker.OnTimeChangedListener {

    /**
     * Receives the chosen date and time together with the dialog that produced it.
     */
    public interface OnDateTimeSetListener {
        void onDateTimeSet(DialogFragment fragment, DateTime dateTime);
    }

    /**
     * Key into the Bundle args for the date and time, represented in milliseconds since the epoch.
     */
    private static final String ARG_DATE_MILLIS = "ARG_DATE_MILLIS";

    /**
     * Held only in memory, so an instance the framework recreates has no listener until
     * setListener is called again.
     */
    private OnDateTimeSetListener mListener;
    private DateTime mDateTime;
    private DatePicker mDatePicker;
    private TimePicker mTimePicker;

    /**
     * Instantiate a new DateTimePickerFragment for use as a dialog.
     *
     * @param dateTimeMillis The desired date/time for selection, in milliseconds since the epoch.
     *
     * @return A new instance of DateTimePickerFragment.
     */
    public static DateTimePickerFragment newInstance(final long dateTimeMillis) {

        final Bundle args = new Bundle();
        args.putLong(ARG_DATE_MILLIS, dateTimeMillis);

        final DateTimePickerFragment fragment = new DateTimePickerFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Empty constructor required for the fragment manager when this fragment is recreated.
     */
    public DateTimePickerFragment() {
    }

    /**
     * Rebuilds mDateTime from both pickers, so seconds and milliseconds become zero and the
     * default time zone applies.
     */
    private void updateDateTime() {

        int currentHour;
        int currentMinute;

        // getHour and getMinute exist from API 23. Older releases only offer the deprecated
        // getCurrentHour and getCurrentMinute.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            currentHour = mTimePicker.getHour();
            currentMinute = mTimePicker.getMinute();
        } else {
            currentHour = mTimePicker.getCurrentHour();
            currentMinute = mTimePicker.getCurrentMinute();
        }

        // Adds 1 because DatePicker months are 0-based. For example, picker month 11 becomes
        // December (12).
        mDateTime = new DateTime(mDatePicker.getYear(), mDatePicker.getMonth() + 1, mDatePicker.getDayOfMonth(), currentHour, currentMinute);
    }

    public void setListener(OnDateTimeSetListener listener) {
        mListener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        LayoutInflater inflater = requireActivity().getLayoutInflater();
        View dialogView = inflater.inflate(LayoutRes.dialog_date_time_picker, null);
        long dateTimeMillis = getArguments().getLong(ARG_DATE_MILLIS, 0);

        // 0, which is also the default for a missing key, means now, so the epoch itself cannot be
        // preselected.
        if (dateTimeMillis == 0) {
            mDateTime = DateTime.now();
        } else {
            mDateTime = new DateTime(dateTimeMillis);
        }

        mDatePicker = (DatePicker)dialogView.findViewById(IdRes.datePicker);
        // Registers this fragment so any date change refreshes mDateTime. If nothing changes, the
        // original instant is returned unchanged, seconds included.
        mDatePicker.init(
                mDateTime.getYear(),
                mDateTime.getMonthOfYear() - 1,
                mDateTime.getDayOfMonth(),
                this);

        mTimePicker = (TimePicker)dialogView.findViewById(IdRes.timePicker);
        mTimePicker.setOnTimeChangedListener(this);

        // Same API 23 split as in updateDateTime.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            mTimePicker.setHour(mDateTime.getHourOfDay());
            mTimePicker.setMinute(mDateTime.getMinuteOfHour());
        } else {
            mTimePicker.setCurrentHour(mDateTime.getHourOfDay());
            mTimePicker.setCurrentMinute(mDateTime.getMinuteOfHour());
        }

        // INVISIBLE keeps the hidden picker's space, so the dialog does not resize when switching
        // between date and time.
        dialogView.findViewById(IdRes.setDate).setOnClickListener((view) -> {
            mTimePicker.setVisibility(View.INVISIBLE);
            mDatePicker.setVisibility(View.VISIBLE);
        });

        dialogView.findViewById(IdRes.setTime).setOnClickListener((view) -> {
            mTimePicker.setVisibility(View.VISIBLE);
            mDatePicker.setVisibility(View.INVISIBLE);
        });

        final Button cancelBtn = (Button)dialogView.findViewById(IdRes.standardCancelBtn);
        cancelBtn.setVisibility(View.VISIBLE);
        cancelBtn.setText(getText(StringRes.cancel));
        cancelBtn.setOnClickListener((view) -> dismiss());

        final View positiveBtn = dialogView.findViewById(IdRes.standardPositiveBtn);
        positiveBtn.setOnClickListener((view) -> {

            // The activity wins over the target fragment, which wins over the setListener
            // listener. Only the first match is notified.
            if (getActivity() instanceof OnDateTimeSetListener) {
                ((OnDateTimeSetListener)getActivity()).onDateTimeSet(DateTimePickerFragment.this, mDateTime);
            } else if (getTargetFragment() instanceof OnDateTimeSetListener) {
                ((OnDateTimeSetListener)getTargetFragment()).onDateTimeSet(DateTimePickerFragment.this, mDateTime);
            } else if (mListener != null) {
                mListener.onDateTimeSet(DateTimePickerFragment.this, mDateTime);
            }

            // Dismisses even when no listener was found.
            dismiss();
        });

        // A plain Dialog holds the custom layout, with buttons supplied by that layout.
        Dialog dialog = new Dialog(requireContext());
        dialog.setContentView(dialogView);
        return dialog;
    }

    @Override
    public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        updateDateTime();
    }

    @Override
    public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
        updateDateTime();
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        super.show(manager, tag);
    }

}

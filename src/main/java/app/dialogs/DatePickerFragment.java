package app.dialogs;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.widget.DatePicker;

import androidx.appcompat.app.AppCompatDialogFragment;

import org.joda.time.DateTime;

/**
 * The DatePickerFragment provides a simple date picking interface, with the ability for clients of the fragment to request a date to be pre-selected.
 * To use, instantiate, calling newInstance with the desired date, set the target fragment, and then call show as would be done with a DialogFragment.
 * The hosting parent / activity or any other specified target fragment must implement DatePickerDialog.OnDateSetListener to receive the resulting date selection.
 */
public class DatePickerFragment extends AppCompatDialogFragment implements DatePickerDialog.OnDateSetListener {

    /**
     * Key into the Bundle args for the date, represented in milliseconds since the epoch.
     */
    private static final String ARG_DATE_MILLIS = "ARG_DATE_MILLIS";

    /**
     * Instantiate a new DatePickerFragment for use as a dialog.
     *
     * @param dateMillis The desired date for selection, in milliseconds since the epoch.
     *
     * @return A new instance of DatePickerFragment.
     */
    public static app.dialogs.DatePickerFragment newInstance(final long dateMillis) {

        final Bundle args = new Bundle();
        args.putLong(ARG_DATE_MILLIS, dateMillis);

        final app.dialogs.DatePickerFragment fragment = new app.dialogs.DatePickerFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Empty constructor required for the fragment manager when this fragment is recreated.
     */
    public DatePickerFragment() {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // A missing key also reads as 0, so a value of 0 preselects the current date, and the
        // epoch itself cannot be preselected.
        long dateTimeMillis = getArguments().getLong(ARG_DATE_MILLIS, 0);
        DateTime dateTime;

        if (dateTimeMillis == 0) {
            dateTime = DateTime.now();
        } else {
            dateTime = new DateTime(dateTimeMillis);
        }

        // Joda months are 1-based and DatePickerDialog months are 0-based. For example, March is 3
        // in Joda and is passed as 2.
        return new DatePickerDialog(getActivity(),
                this,
                dateTime.getYear(),
                dateTime.getMonthOfYear() - 1,
                dateTime.getDayOfMonth());
    }

    /**
     * Respond to user date selection.
     * <br><br>
     * If the parent activity implements the OnDateSetListener interface, then it is notified of the user's selection.
     * If a target fragment is set and it implements the OnDateSetListener interface, then it is notified of the user selection.
     */
    @Override
    public void onDateSet(DatePicker view, int year, int month, int day) {

        // The activity wins over the target fragment, and only one of them is notified. The month
        // is still 0-based here. If neither implements the listener, the selection is dropped.
        if (getActivity() instanceof DatePickerDialog.OnDateSetListener) {
            ((DatePickerDialog.OnDateSetListener) getActivity()).onDateSet(view, year, month, day);
        } else if (getTargetFragment() instanceof DatePickerDialog.OnDateSetListener) {
            ((DatePickerDialog.OnDateSetListener) getTargetFragment()).onDateSet(view, year, month, day);
        }
    }

}

package com.solnonia.drivertraq.dialogs;

import android.text.Editable;

import com.solnonia.hos.model.impl.OdometerSource;
import com.solnonia.vtlib.util.extensions.TextWatcherCompat;

import kotlin.text.StringsKt;

/**
 * A text watcher to change the odometer source based on the user changing the odometer value
 *
 * @property dialog the [HistoryChangeDialog] to use
 * @property originalOdometer the original odometer value
 */
public final class HistoryChangeOdometerTextWatcher implements TextWatcherCompat {
    final HistoryChangeDialog dialog;
    /**
     * Compared by exact double equality.
     */
    final double originalOdometer;

    HistoryChangeOdometerTextWatcher(HistoryChangeDialog dialog, double originalOdometer) {
        this.dialog = dialog;
        this.originalOdometer = originalOdometer;
    }

    @Override
    public void afterTextChanged(Editable s) {
        TextWatcherCompat.DefaultImpls.afterTextChanged(this, s);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        TextWatcherCompat.DefaultImpls.beforeTextChanged(this, s, start, count, after);
    }

    /**
     * Change the odometer source based on the value changing.
     *
     * @param s the charsequence holding the new string
     * @param start the starting point of the change
     * @param before the length of the replaced text
     * @param count the number of characters in the new text
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        Double odometer = StringsKt.toDoubleOrNull(s.toString());
        // Text that does not parse, including an empty field, or any value differing from the
        // original sets the source to Manual. Typing the original back does not restore the
        // earlier source. Example: original 1200.5; typing 1200.50 parses equal and changes
        // nothing, while 1200.6 sets Manual.
        if (odometer == null || originalOdometer != odometer.doubleValue()) {
            HistoryChangeDialog.setOdometerSource(dialog, OdometerSource.Manual);
        }
    }
}

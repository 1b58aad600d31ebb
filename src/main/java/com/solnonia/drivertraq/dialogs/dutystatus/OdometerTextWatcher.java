/*
 * Parses each change of the odometer field and, unless it equals the value the watcher was built
 * with, marks the model's odometer as Manual and stores a converted reading.
 */
package com.solnonia.drivertraq.dialogs.dutystatus;

import android.text.Editable;

import com.solnonia.hos.model.impl.OdometerSource;
import com.solnonia.vtlib.util.OdometerCalculator;
import com.solnonia.vtlib.util.extensions.TextWatcherCompat;

import kotlin.text.StringsKt;

/** An odometer value that differs from the original one is stored as a manual odometer. */
public final class OdometerTextWatcher implements TextWatcherCompat {
    final DutyStatusChangeDialog dialog;
    final double originalOdometer;

    @Override
    public void afterTextChanged(Editable s) {
        TextWatcherCompat.DefaultImpls.afterTextChanged(this, s);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        TextWatcherCompat.DefaultImpls.beforeTextChanged(this, s, start, count, after);
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        Double typedOdometer = StringsKt.toDoubleOrNull(s.toString());
        // Example: with original 1200.0, the text 1200 parses equal, so nothing changes; 1205 or
        // empty text both set Manual. Going back to 1200 after an edit leaves Manual in place.
        if (!(typedOdometer != null && typedOdometer == this.originalOdometer)) {
            Double odometer = StringsKt.toDoubleOrNull(DutyStatusChangeDialog.getOdometerEt(dialog).getText().toString());
            dialog.getModel().setOdometerSource(OdometerSource.Manual);

            // Unparseable text stores NaN; a number goes through OdometerCalculator with the
            // dialog's odometer unit and current asset.
            dialog.getModel().setOdometerKm(odometer == null ? Double.NaN : OdometerCalculator.instance.getOdometerDifference(
                    odometer, DutyStatusChangeDialog.getOdometerUnit(dialog), dialog.getAppState().getCurrentAsset()));
        }

    }

    OdometerTextWatcher(DutyStatusChangeDialog dialog, double originalOdometer) {
        this.dialog = dialog;
        this.originalOdometer = originalOdometer;
    }
}

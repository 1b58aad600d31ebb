/*
 * Every change to the location field goes through onTextChanged, which uses the dialog's
 * ignoreLocationChanges flag to tell a display of the model's own location from an edit. An edit
 * stores the field text as the location, swaps usable coordinates for the manual marker and shows
 * it, then disposes the dialog's running location lookup so its result cannot overwrite the typed
 * text.
 */
package com.solnonia.drivertraq.dialogs.dutystatus;

import android.text.Editable;

import com.solnonia.vtlib.util.extensions.TextWatcherCompat;

import io.reactivex.disposables.Disposable;

import kotlin.jvm.internal.Intrinsics;

import hos.rules.exemptions.DistanceUnits;
import hos.rules.exemptions.FieldFormatter;

/**
 * A location typed by the user replaces the GPS coordinates and stops the running location lookup.
 */
public final class LocationTextWatcher implements TextWatcherCompat {
    final DutyStatusChangeDialog dialog;

    @Override
    public void afterTextChanged(Editable s) {
        // Before and after callbacks defer to the interface defaults; only onTextChanged acts.
        TextWatcherCompat.DefaultImpls.afterTextChanged(this, s);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        TextWatcherCompat.DefaultImpls.beforeTextChanged(this, s, start, count, after);
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Either outcome leaves the flag true, so unless the dialog clears it again, only the
        // first change is compared and every later change counts as an edit.
        if (DutyStatusChangeDialog.isIgnoreLocationChanges(dialog) == false) {
            String currentLocation = dialog.getModel().getLocation();
            String nextLocation = s.toString().trim();
            // A change that only shows the location already in the model is not a user edit
            if (Intrinsics.areEqual(currentLocation, nextLocation)) {
                DutyStatusChangeDialog.setIgnoreLocationChanges(dialog, true);
                return;
            }
        }

        // Coordinates equal to the invalid marker stay; a NaN coordinate passes, since != is true
        // for NaN, and is replaced.
        if (dialog.getModel().getLatitude() != DistanceUnits.Companion.getInvalidCoordinate() && dialog.getModel().getLongitude() != DistanceUnits.Companion.getInvalidCoordinate()) {
            dialog.getModel().setLongitude(DistanceUnits.Companion.getManualCoordinate());
            dialog.getModel().setLatitude(DistanceUnits.Companion.getManualCoordinate());
            DutyStatusChangeDialog.getLatitudeTV(dialog).setText(FieldFormatter.INSTANCE.formatCoordinate(dialog.getModel().getLatitude(), DutyStatusChangeDialog.isPersonalUse(dialog)));
            DutyStatusChangeDialog.getLongitudeTV(dialog).setText(FieldFormatter.INSTANCE.formatCoordinate(dialog.getModel().getLongitude(), DutyStatusChangeDialog.isPersonalUse(dialog)));
        }

        // Reads the field itself, untrimmed, though the comparison above used trimmed text.
        dialog.getModel().setLocation(DutyStatusChangeDialog.getLocationEt(dialog).getText().toString());
        DutyStatusChangeDialog.setIgnoreLocationChanges(dialog, true);
        Disposable locationDisposable = DutyStatusChangeDialog.getLocationDisposable(dialog);
        if (locationDisposable != null) {
            locationDisposable.dispose();
        }
    }

    LocationTextWatcher(DutyStatusChangeDialog dialog) {
        this.dialog = dialog;
    }
}

/*
 * Reacts to edits of the HistoryChangeDialog location text. Until the location is loaded, text
 * that equals the stored location only marks the location as edited. Any other change replaces set
 * coordinates with the manual marker, refreshes both coordinate labels, marks the location as
 * edited and disposes the pending reverse-geocode subscription. The before and after callbacks
 * only delegate to the TextWatcherCompat defaults.
 */
package com.solnonia.drivertraq.dialogs;

import android.text.Editable;

import hos.rules.exemptions.DistanceUnits;
import hos.rules.exemptions.FieldFormatter;

import com.solnonia.vtlib.util.extensions.TextWatcherCompat;

import io.reactivex.disposables.Disposable;

/**
 * Watches the location text of the [HistoryChangeDialog]
 *
 * @property dialog the [HistoryChangeDialog] to update
 */
public final class RemarkTextWatcher implements TextWatcherCompat {
    final HistoryChangeDialog dialog;

    RemarkTextWatcher(HistoryChangeDialog dialog) {
        this.dialog = dialog;
    }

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
        // Example: with the stored location "Main St", a text of "Main St " trims to an equal
        // value and returns here, keeping the coordinates. Once the location is loaded, this check
        // is skipped and every change falls through.
        if (!HistoryChangeDialog.isLocationLoaded(dialog)) {
            String origLoc = HistoryChangeDialog.getLocation(dialog);
            String newLoc = s.toString().trim();

            // If the text matches the original location, only mark the location as edited
            if (newLoc.equals(origLoc)) {
                HistoryChangeDialog.setLocationEdited(dialog, true);
                return;
            }
        }

        // Reset the coordinates unless they are unset
        if (HistoryChangeDialog.getLatitude(dialog) != DistanceUnits.Companion.getInvalidCoordinate()
                && HistoryChangeDialog.getLongitude(dialog) != DistanceUnits.Companion.getInvalidCoordinate()) {
            // Runs only when neither coordinate holds the invalid marker; both are then set to the
            // manual marker and formatted into the labels, using the personal-use flag.
            HistoryChangeDialog.setLongitude(dialog, DistanceUnits.Companion.getManualCoordinate());
            HistoryChangeDialog.setLatitude(dialog, DistanceUnits.Companion.getManualCoordinate());
            HistoryChangeDialog.getLatitudeTV(dialog).setText(FieldFormatter.INSTANCE.formatCoordinate(
                    HistoryChangeDialog.getLatitude(dialog), HistoryChangeDialog.isPersonalUse(dialog)));
            HistoryChangeDialog.getLongitudeTV(dialog).setText(FieldFormatter.INSTANCE.formatCoordinate(
                    HistoryChangeDialog.getLongitude(dialog), HistoryChangeDialog.isPersonalUse(dialog)));
        }

        // A null subscriber is skipped; otherwise disposing it stops a reverse geocode that is
        // still running.
        HistoryChangeDialog.setLocationEdited(dialog, true);
        Disposable subscriber = HistoryChangeDialog.getEldPosReverseGeocodeSubscriber(dialog);
        if (subscriber != null) {
            subscriber.dispose();
        }
    }
}

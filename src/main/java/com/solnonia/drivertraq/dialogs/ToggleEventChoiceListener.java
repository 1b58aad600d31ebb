package com.solnonia.drivertraq.dialogs;

import androidx.fragment.app.DialogFragment;

import app.dialogs.ConfirmationDialog;
import app.event.VbusDataEvent;
import app.hos.event.OffRoadEvent;
import app.hos.event.OnRoadEvent;

import com.solnonia.vtlib.model.impl.VbusData;

import org.greenrobot.eventbus.EventBus;
import org.joda.time.DateTime;

/**
 * Handles confirmation to change the toggle status
 *
 * @property dialog the [TollRoadPrefsDialog] to use
 */
public final class ToggleEventChoiceListener implements ConfirmationDialog.ConfirmationDialogListener {
    final TollRoadPrefsDialog dialog;

    ToggleEventChoiceListener(TollRoadPrefsDialog dialog) {
        this.dialog = dialog;
    }

    /**
     * Use the default negative handling
     *
     * @param dialog the [ConfirmationDialog] to affect
     */
    @Override
    public void onNegative(DialogFragment dialog) {
        ConfirmationDialog.ConfirmationDialogListener.DefaultImpls.onNegative(this, dialog);
    }

    /**
     * Trigger the status change
     *
     * @param dialog the [ConfirmationDialog] to affect
     */
    @Override
    public void onPositive(DialogFragment dialog) {
        // Retrieve the VBUS data from the sticky event
        VbusData vbusData = EventBus.getDefault().getStickyEvent(VbusDataEvent.class).getVbusData();

        // Currently off road?
        if (TollRoadPrefsDialog.isOffRoad(this.dialog)) {
            // Requires a sticky VbusDataEvent to have been posted; getStickyEvent returns null
            // otherwise. The event is chosen from the state before the toggle: while off road an
            // OnRoadEvent is saved, otherwise an OffRoadEvent, both stamped now.
            OnRoadEvent event = new OnRoadEvent(this.dialog.getUserSession(), vbusData, DateTime.now());
            event.save();
        } else {
            OffRoadEvent event = new OffRoadEvent(this.dialog.getUserSession(), vbusData, DateTime.now());
            event.save();
        }

        // Toggle the stored value and update the checkbox from it
        this.dialog.getUserPrefs().setOffRoad(!TollRoadPrefsDialog.isOffRoad(this.dialog));
        // The field is reloaded from preferences rather than negated locally, so the preference,
        // field and checkbox end with the same value.
        TollRoadPrefsDialog.setOffRoad(this.dialog, this.dialog.getUserPrefs().isOffRoad());
        TollRoadPrefsDialog.getCbOffRoad(this.dialog)
                .setChecked(TollRoadPrefsDialog.isOffRoad(this.dialog));
    }

    /**
     * Use the default neutral handling
     *
     * @param dialog the [ConfirmationDialog] to affect
     */
    @Override
    public void onNeutral(DialogFragment dialog) {
        ConfirmationDialog.ConfirmationDialogListener.DefaultImpls.onNeutral(this, dialog);
    }
}

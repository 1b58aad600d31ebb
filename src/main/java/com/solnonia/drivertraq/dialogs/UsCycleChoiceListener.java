package com.solnonia.drivertraq.dialogs;

import androidx.fragment.app.DialogFragment;

import app.dialogs.ConfirmationDialog;

import com.solnonia.hos.model.impl.Country;
import com.solnonia.hos.model.impl.Cycle;
import com.solnonia.hos.model.impl.HosException;

import java.util.Objects;

import org.joda.time.DateTime;

/**
 * Handles selection of the US-70-8 cycle
 *
 * @property dialog the [ExceptionDialog] to use
 */
public final class UsCycleChoiceListener implements ConfirmationDialog.ConfirmationDialogListener {
    final ExceptionDialog dialog;

    UsCycleChoiceListener(ExceptionDialog dialog) {
        this.dialog = dialog;
    }

    /**
     * Set as not checked
     *
     * @param dialog the dialog to interact with
     */
    @Override
    public void onNegative(DialogFragment dialog) {
        // Declining unchecks the oil field operations exception.
        ExceptionDialog.setExceptionChecked(this.dialog, HosException.OilFieldOperations, false);
    }

    /**
     * Set cycle to 70-8
     *
     * @param dialog the dialog to interact with
     */
    @Override
    public void onPositive(DialogFragment dialog) {
        // Set the cycle
        ExceptionDialog.getDaily(this.dialog).setCycleType(Cycle.US70hr8days);

        // If the cycle is the current day, update the cycle
        if (Objects.equals(this.dialog.getHosAlg().getLocalDate(DateTime.now()), ExceptionDialog.getDate(this.dialog))) {
            // Preferences change only when the edited date equals today's local date from the HOS
            // algorithm. Editing another day changes just that day's daily record.
            this.dialog.getUserPrefs().setSecondaryCycle(Cycle.US70hr8days);
            // Country is set together with the cycle so the pair stays consistent.
            this.dialog.getUserPrefs().setCountry(Country.USA);
        }
    }

    /**
     * Use the default neutral handling
     *
     * @param dialog the dialog to interact with
     */
    @Override
    public void onNeutral(DialogFragment dialog) {
        // Defers to the interface's default neutral handling.
        ConfirmationDialog.ConfirmationDialogListener.DefaultImpls.onNeutral(this, dialog);
    }
}

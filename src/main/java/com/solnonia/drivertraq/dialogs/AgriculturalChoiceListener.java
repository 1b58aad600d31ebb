package com.solnonia.drivertraq.dialogs;

import androidx.fragment.app.DialogFragment;

import app.dialogs.ConfirmationDialog;

import com.solnonia.hos.model.impl.HosException;

/**
 * Handles selection of the agricultural exception
 *
 * @property dialog the [ExceptionDialog] to use
 */
public final class AgriculturalChoiceListener implements ConfirmationDialog.ConfirmationDialogListener {
    /**
     * The confirmation callbacks get that confirmation as their parameter; this.dialog is the
     * ExceptionDialog being changed.
     */
    final ExceptionDialog dialog;

    AgriculturalChoiceListener(ExceptionDialog dialog) {
        this.dialog = dialog;
    }

    /**
     * Select the exception
     *
     * @param dialog the dialog to handle positive response
     */
    @Override
    public void onPositive(DialogFragment dialog) {
        // Confirming marks the agricultural exception checked.
        ExceptionDialog.setExceptionChecked(this.dialog, HosException.Agricultural, true);
    }

    /**
     * Deselect the exception
     *
     * @param dialog the dialog to handle negative response
     */
    @Override
    public void onNegative(DialogFragment dialog) {
        // Declining unchecks it, so the exception stays selected only after an explicit yes.
        ExceptionDialog.setExceptionChecked(this.dialog, HosException.Agricultural, false);
    }

    /**
     * Use the default neutral handling
     *
     * @param dialog the dialog to handle neutral response
     */
    @Override
    public void onNeutral(DialogFragment dialog) {
        // Defers to the interface's default neutral handling.
        ConfirmationDialog.ConfirmationDialogListener.DefaultImpls.onNeutral(this, dialog);
    }
}

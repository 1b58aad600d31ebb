/*
 * Handles the answer to the confirmation that drops the Not CMV exception: a positive answer
 * completes the change through the confirming dialog's callback, while negative and neutral
 * answers use the listener interface defaults.
 */
package com.solnonia.drivertraq.dialogs.dutystatus;

import androidx.fragment.app.DialogFragment;

import app.dialogs.ConfirmationDialog;

public final class RemoveExceptionDialogListener implements ConfirmationDialog.ConfirmationDialogListener {
    final ConfirmButtonListener parent;

    @Override
    public void onPositive(DialogFragment dialog) {
        parent.dialog.getDutyStatusChangePresenter().onComplete();
    }

    @Override
    public void onNegative(DialogFragment dialog) {
        ConfirmationDialog.ConfirmationDialogListener.DefaultImpls.onNegative(this, dialog);
    }

    @Override
    public void onNeutral(DialogFragment dialog) {
        ConfirmationDialog.ConfirmationDialogListener.DefaultImpls.onNeutral(this, dialog);
    }

    RemoveExceptionDialogListener(ConfirmButtonListener parent) {
        this.parent = parent;
    }
}

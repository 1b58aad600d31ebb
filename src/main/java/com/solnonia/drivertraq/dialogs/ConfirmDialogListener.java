/*
 * Confirmation callback whose positive answer saves the event held by the owning click listener's
 * dialog and then closes the confirmation. Negative and neutral answers use the interface
 * defaults.
 */
package com.solnonia.drivertraq.dialogs;

import androidx.fragment.app.DialogFragment;

import app.dialogs.ConfirmationDialog.ConfirmationDialogListener;

public final class ConfirmDialogListener implements ConfirmationDialogListener {
    final SubmitEventClickListener owner;

    @Override
    public void onNegative(DialogFragment dialog) {
        ConfirmationDialogListener.DefaultImpls.onNegative(this, dialog);
    }

    ConfirmDialogListener(SubmitEventClickListener confirmDialogOwner) {
        this.owner = confirmDialogOwner;
    }

    @Override
    public void onPositive(DialogFragment dialog) {
        // The save runs on the owner's dialog, not on the confirmation dialog passed in, which is
        // only dismissed.
        this.owner.getDialog().saveEvent();
        dialog.dismiss();
    }

    @Override
    public void onNeutral(DialogFragment dialog) {
        ConfirmationDialogListener.DefaultImpls.onNeutral(this, dialog);
    }
}

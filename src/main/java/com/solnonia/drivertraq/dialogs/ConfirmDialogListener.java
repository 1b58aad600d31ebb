package com.solnonia.drivertraq.dialogs;

import androidx.fragment.app.DialogFragment;

import app.dialogs.ConfirmationDialogListener;

public final class ConfirmDialogListener implements ConfirmationDialogListener {
    final ConfirmDialogOwner owner;

    @Override
    public void onDialogShown(DialogFragment dialog) {
        ConfirmationDialogListener.DefaultImpls.onNegative(this, dialog);
    }

    ConfirmDialogListener(ConfirmDialogOwner confirmDialogOwner) {
        this.owner = confirmDialogOwner;
    }

    @Override
    public void onDialogPositiveClick(DialogFragment dialog) {
        // Validation runs on the owner's helper before closing; the dialog is dismissed afterwards
        // unless validation throws.
        DialogFragmentHelper.validateInputsFor(this.owner.helper);
        dialog.dismiss();
    }

    @Override
    public void onDialogNegativeClick(DialogFragment dialog) {
        ConfirmationDialogListener.DefaultImpls.onNeutral(this, dialog);
    }
}

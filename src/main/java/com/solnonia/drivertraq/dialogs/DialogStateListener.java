/*
 * Confirmation-dialog listener tied to one DriverAuthenticationDialog. A negative answer unchecks
 * that dialog's make-driver checkbox, while the positive and neutral answers fall back to the
 * interface's default implementations.
 */
package com.solnonia.drivertraq.dialogs;

import androidx.fragment.app.DialogFragment;

import app.dialogs.ConfirmationDialog;

public final class DialogStateListener implements ConfirmationDialog.ConfirmationDialogListener {
    @Override
    public void onNegative(DialogFragment dialog) {
        DriverAuthenticationDialog.getMakeDriverCheckBox(this.owner).setChecked(false);
    }

    @Override
    public void onPositive(DialogFragment dialog) {
        // DefaultImpls holds the interface's Kotlin default bodies, which a Java implementer must
        // call explicitly.
        ConfirmationDialog.ConfirmationDialogListener.DefaultImpls.onPositive(this, dialog);
    }

    @Override
    public void onNeutral(DialogFragment dialog) {
        ConfirmationDialog.ConfirmationDialogListener.DefaultImpls.onNeutral(this, dialog);
    }


    final DriverAuthenticationDialog owner;


    DialogStateListener(DriverAuthenticationDialog owner) {
        this.owner = owner;
    }
}

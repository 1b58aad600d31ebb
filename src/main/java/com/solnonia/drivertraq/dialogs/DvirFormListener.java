/*
 * A confirmation listener for SwitchEquipmentDialog whose positive answer starts
 * SelectDvirFormActivity from the application context; negative and neutral answers use the
 * interface's default bodies.
 */
package com.solnonia.drivertraq.dialogs;

import android.content.Intent;

import androidx.fragment.app.DialogFragment;

import app.dialogs.ConfirmationDialog;

import com.solnonia.drivertraq.dvir.SelectDvirFormActivity;

/**
 * Listener for a confirmation dialog; the positive action opens the DVIR form selection screen.
 */
public final class DvirFormListener implements ConfirmationDialog.ConfirmationDialogListener {

    final SwitchEquipmentDialog fragment;

    DvirFormListener(SwitchEquipmentDialog fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onPositive(DialogFragment dialog) {
        Intent intent = new Intent(this.fragment.getAppContext(), SelectDvirFormActivity.class);
        // FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from an application
        // context, not from an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        this.fragment.getAppContext().startActivity(intent);
    }

    @Override
    public void onNegative(DialogFragment dialog) {
        // Kotlin interface default bodies reach Java implementers through DefaultImpls rather than
        // as Java default methods.
        ConfirmationDialog.ConfirmationDialogListener.DefaultImpls.onNegative(this, dialog);
    }

    @Override
    public void onNeutral(DialogFragment dialog) {
        ConfirmationDialog.ConfirmationDialogListener.DefaultImpls.onNeutral(this, dialog);
    }
}

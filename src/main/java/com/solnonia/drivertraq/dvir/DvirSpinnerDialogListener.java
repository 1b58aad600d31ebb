/*
 * Answers the confirmation dialog raised for a form spinner. A positive answer makes the host's
 * fragment pick a form for that spinner. Negative and neutral answers fall back to the interface's
 * default behavior.
 */
package com.solnonia.drivertraq.dvir;

import android.widget.Spinner;

import androidx.fragment.app.DialogFragment;

import app.dialogs.ConfirmationDialog.ConfirmationDialogListener;

public final class DvirSpinnerDialogListener implements ConfirmationDialogListener {

    DvirSpinnerDialogListener(DvirFormSelectionCallbacks host, Spinner spinner) {
        this.host = host;
        this.spinner = spinner;
    }

    @Override
    public void onNegative(DialogFragment dialog) {
        ConfirmationDialogListener.DefaultImpls.onNegative(this, dialog);
    }

    @Override
    public void onPositive(DialogFragment dialog) {
        SelectDvirFormFragment.pickFormForSpinner(host.fragment, spinner);
    }

    @Override
    public void onNeutral(DialogFragment dialog) {
        ConfirmationDialogListener.DefaultImpls.onNeutral(this, dialog);
    }
    /**
     * The host supplies the fragment the form pick runs on.
     */
    final DvirFormSelectionCallbacks host;
    final Spinner spinner;
}

/*
 * Closes the vehicle selection dialog when its dialog button is pressed, no matter which button it
 * was.
 */
package com.solnonia.fmcsa.transfer;

import android.content.DialogInterface;

final class CancelDialogClickListener implements DialogInterface.OnClickListener {

    final VehicleSelectionDialog fragment;

    CancelDialogClickListener(VehicleSelectionDialog vehicleSelectionDialog) {
        this.fragment = vehicleSelectionDialog;
    }

    @Override
    public final void onClick(DialogInterface dialog, int it) {
        this.fragment.dismiss();
    }
}

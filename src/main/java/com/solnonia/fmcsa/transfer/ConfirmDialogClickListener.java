/*
 * Starts the vehicle selection dialog's transfer step when its dialog button is pressed. The
 * button index is not used.
 */
package com.solnonia.fmcsa.transfer;

import android.content.DialogInterface;

final class ConfirmDialogClickListener implements DialogInterface.OnClickListener {

    final VehicleSelectionDialog fragment;

    ConfirmDialogClickListener(VehicleSelectionDialog vehicleSelectionDialog) {
        this.fragment = vehicleSelectionDialog;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        VehicleSelectionDialog.triggerOpenTransfer(this.fragment);
    }
}

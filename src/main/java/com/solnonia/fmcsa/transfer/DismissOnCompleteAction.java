/*
 * Closes the vehicle selection dialog's progress dialog when run. It allows state loss, so it
 * still works after the fragment's state has been saved.
 */
package com.solnonia.fmcsa.transfer;

import io.reactivex.functions.Action;

final class DismissOnCompleteAction implements Action {

    final VehicleSelectionDialog fragment;

    @Override
    public final void run() {
        VehicleSelectionDialog.getProgressDialog(this.fragment).dismissAllowingStateLoss();
    }

    DismissOnCompleteAction(VehicleSelectionDialog vehicleSelectionDialog) {
        this.fragment = vehicleSelectionDialog;
    }
}

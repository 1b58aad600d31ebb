/*
 * Runs after the vehicle list has been loaded and decides what the selection dialog does next.
 * With no vehicles, it reports an error and closes the dialog; otherwise it shows the vehicle
 * list. The Boolean it receives is ignored.
 */
package com.solnonia.fmcsa.transfer;

import android.widget.Toast;

import app.StringRes;
import app.dialogs.ErrorDialogFragment;

import io.reactivex.functions.Consumer;

import kotlin.jvm.internal.Intrinsics;

final class VehicleSelectConsumer implements Consumer<Boolean> {

    final VehicleSelectionDialog fragment;

    @Override
    public final void accept(Boolean it) {
        if (VehicleSelectionDialog.getAssets(this.fragment).isEmpty()) {
            String errorMessage = this.fragment.getAppContext().getString(StringRes.error_select_vehicle_first);
            // An error dialog needs a resumed fragment with an activity to attach to. When either
            // is missing, a long toast from the application context shows the same message
            // instead.
            if (this.fragment.getActivity() == null || !this.fragment.isResumed()) {
                Toast.makeText(this.fragment.getAppContext(), errorMessage, Toast.LENGTH_LONG).show();
            } else {
                ErrorDialogFragment.Companion companion = ErrorDialogFragment.Companion;
                Intrinsics.checkExpressionValueIsNotNull(errorMessage, "errorMessage");
                companion.newInstance(errorMessage).show(this.fragment.requireFragmentManager(), null);
            }
            this.fragment.dismiss();
            return;
        }
        VehicleSelectionDialog.triggerShowVehicles(this.fragment);
    }

    VehicleSelectConsumer(VehicleSelectionDialog vehicleSelectionDialog) {
        this.fragment = vehicleSelectionDialog;
    }
}

/*
 * Shows the vehicle selection dialog's progress dialog as soon as a subscription starts. It reuses
 * the dialog the fragment already holds instead of creating one, so that dialog must exist before
 * subscribing. The Disposable itself is not used.
 */
package com.solnonia.fmcsa.transfer;

import androidx.fragment.app.FragmentManager;

import app.dialogs.ProgressDialogFragment;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import kotlin.jvm.internal.Intrinsics;

final class ProgressShowConsumer implements Consumer<Disposable> {

    final VehicleSelectionDialog fragment;

    @Override
    public final void accept(Disposable disposable) {
        ProgressDialogFragment progressDialog = VehicleSelectionDialog.getProgressDialog(this.fragment);
        FragmentManager requireFragmentManager = this.fragment.requireFragmentManager();
        Intrinsics.checkExpressionValueIsNotNull(requireFragmentManager, "requireFragmentManager()");
        progressDialog.showProgress(requireFragmentManager);
    }

    ProgressShowConsumer(VehicleSelectionDialog vehicleSelectionDialog) {
        this.fragment = vehicleSelectionDialog;
    }
}

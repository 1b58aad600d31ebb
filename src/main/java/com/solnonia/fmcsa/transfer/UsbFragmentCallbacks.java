/*
 * Listens to an alert dialog for the USB transfer activity. Confirming only runs the Listener's
 * default handling, while dismissing the dialog launches the activity's document tree picker.
 */
package com.solnonia.fmcsa.transfer;

import androidx.fragment.app.DialogFragment;

import app.dialogs.AlertDialogFragment;

import kotlin.jvm.internal.Intrinsics;

public final class UsbFragmentCallbacks implements AlertDialogFragment.Listener {

    final UsbDataTransferActivity activity;

    UsbFragmentCallbacks(UsbDataTransferActivity usbDataTransferActivity) {
        this.activity = usbDataTransferActivity;
    }

    @Override
    public void onConfirm(DialogFragment fragment) {
        Intrinsics.checkParameterIsNotNull(fragment, "fragment");
        AlertDialogFragment.Listener.ListenerDefaults.onConfirm(this, fragment);
    }

    @Override
    public void onDismissed(DialogFragment fragment) {
        Intrinsics.checkParameterIsNotNull(fragment, "fragment");
        UsbDataTransferActivity.launchDocumentTreePicker(this.activity);
    }
}

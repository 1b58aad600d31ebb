/*
 * Ends USB verification when it fails. It closes the progress dialog, sets result 11, logs the
 * error and finishes the activity. If the activity has no progress dialog, it throws
 * NullPointerException instead and none of these steps run.
 */
package com.solnonia.fmcsa.transfer;

import android.util.Log;

import app.dialogs.ProgressDialogFragment;

import io.reactivex.functions.Consumer;

import kotlin.jvm.internal.Intrinsics;

final class UsbErrorConsumer<T> implements Consumer<Throwable> {
    final UsbDialogListener owner;

    UsbErrorConsumer(UsbDialogListener usbDialogListener) {
        this.owner = usbDialogListener;
    }

    @Override
    public final void accept(Throwable e) {
        ProgressDialogFragment progressDialog = com.solnonia.fmcsa.transfer.UsbDataTransferActivity.getProgressDialog(this.owner.activity);
        if (progressDialog != null) {
            progressDialog.dismissProgress();
            this.owner.activity.setResult(11);
            Log.e(com.solnonia.fmcsa.transfer.UsbDataTransferActivity.getTag(), "Unknown error occurred", e);
            this.owner.activity.finish();
            return;
        }
        Intrinsics.throwNpe();
        throw null;
    }
}

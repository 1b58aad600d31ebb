/*
 * Receives the result of verifying the chosen USB file, after first closing the progress dialog. A
 * true result shows the activity's verification success dialog and leaves the activity open. A
 * false result finishes the activity with result 10. If there is no progress dialog, it throws
 * NullPointerException instead.
 */
package com.solnonia.fmcsa.transfer;

import app.dialogs.ProgressDialogFragment;

import io.reactivex.functions.Consumer;

import kotlin.jvm.internal.Intrinsics;

final class UsbVerifiedConsumer<T> implements Consumer<Boolean> {
    final UsbDialogListener owner;

    UsbVerifiedConsumer(UsbDialogListener usbDialogListener) {
        this.owner = usbDialogListener;
    }

    @Override
    public final void accept(Boolean isFileVerified) {
        ProgressDialogFragment progressDialog = com.solnonia.fmcsa.transfer.UsbDataTransferActivity.getProgressDialog(this.owner.activity);
        if (progressDialog != null) {
            progressDialog.dismissProgress();
            Intrinsics.checkExpressionValueIsNotNull(isFileVerified, "isFileVerified");
            if (isFileVerified.booleanValue()) {
                com.solnonia.fmcsa.transfer.UsbDataTransferActivity.showVerificationSuccessDialog(this.owner.activity);
                return;
            } else {
                this.owner.activity.setResult(10);
                this.owner.activity.finish();
                return;
            }
        }
        Intrinsics.throwNpe();
        throw null;
    }
}

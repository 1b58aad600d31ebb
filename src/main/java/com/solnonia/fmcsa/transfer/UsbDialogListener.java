/*
 * Reacts to the directory picker for the USB transfer activity. Dismissing the picker finishes the
 * activity with result 0, and confirming without a usable file finishes it with result 11.
 * Otherwise it shows the activity's progress dialog and compares the chosen file with a bundled
 * resource on an IO thread. UsbVerifiedConsumer handles the outcome and UsbErrorConsumer handles
 * any failure.
 */
package com.solnonia.fmcsa.transfer;

import android.annotation.SuppressLint;
import android.content.DialogInterface;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import app.dialogs.ProgressDialogFragment;

import com.solnonia.vtlib.util.DirectoryPicker;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.File;

import kotlin.jvm.internal.Intrinsics;

public final class UsbDialogListener implements DirectoryPicker.PickListener {

    final UsbDataTransferActivity activity;

    UsbDialogListener(UsbDataTransferActivity usbDataTransferActivity) {
        this.activity = usbDataTransferActivity;
    }

    @Override
    public void onDismissed(DialogInterface dialog) {
        Intrinsics.checkParameterIsNotNull(dialog, "dialog");
        this.activity.setResult(0);
        this.activity.finish();
    }

    @Override
    @SuppressLint({"CheckResult"})
    public void onSelectionConfirmed(DialogFragment dialog, File dir) {
        Intrinsics.checkParameterIsNotNull(dialog, "dialog");
        // The selection passes only when it is non-null and is an existing regular file.
        if (dir == null || !dir.isFile()) {
            this.activity.setResult(11);
            this.activity.finish();
            return;
        }
        ProgressDialogFragment progressDialog = com.solnonia.fmcsa.transfer.UsbDataTransferActivity.getProgressDialog(this.activity);
        if (progressDialog != null) {
            FragmentManager requireFragmentManager = dialog.requireFragmentManager();
            Intrinsics.checkExpressionValueIsNotNull(requireFragmentManager, "dialog.requireFragmentManager()");
            progressDialog.showProgress(requireFragmentManager);
            // The file is read on Schedulers.io, off the main thread. Results come back on the
            // main thread because the consumers touch dialogs and the activity.
            Observable.fromCallable(new UsbVerifyCallable(this, dir)).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new UsbVerifiedConsumer(this), new UsbErrorConsumer(this));
            return;
        }
        // Reached only when the activity has no progress dialog. A NullPointerException is thrown
        // and nothing is verified.
        Intrinsics.throwNpe();
        throw null;
    }
}

/*
 * Runs on a background thread. It opens the chosen file and the bundled raw resource as streams
 * and returns whatever the activity's compareStreams reports for the two. Opening the file can
 * throw an IOException, for example when the file does not exist. Under Observable.fromCallable,
 * that error reaches UsbErrorConsumer.
 */
package com.solnonia.fmcsa.transfer;

import app.RawIds;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.Callable;

import kotlin.jvm.internal.Intrinsics;

final class UsbVerifyCallable implements Callable<Boolean> {
    final UsbDialogListener owner;
    final File file;

    UsbVerifyCallable(UsbDialogListener usbDialogListener, File file) {
        this.owner = usbDialogListener;
        this.file = file;
    }

    @Override
    public final Boolean call() throws IOException {
        UsbDataTransferActivity activity = this.owner.activity;
        FileInputStream fileInputStream = new FileInputStream(this.file);
        InputStream openRawResource = this.owner.activity.getResources().openRawResource(RawIds.eldusbtx);
        Intrinsics.checkExpressionValueIsNotNull(openRawResource, "resources.openRawResource(R.raw.eldusbtx)");
        return Boolean.valueOf(com.solnonia.fmcsa.transfer.UsbDataTransferActivity.compareStreams(activity, fileInputStream, openRawResource));
    }
}

/*
 * An RxJava error-mapping function for SwitchEquipmentDialog that logs the throwable under the
 * dialog's tag and returns the dialog's current equipment total in its place.
 */
package com.solnonia.drivertraq.dialogs;

import android.util.Log;

import io.reactivex.functions.Function;

final class ErrorHandler<T, R> implements Function {

    final SwitchEquipmentDialog owner;

    public final int handleError(Throwable onError) {
        Log.e(SwitchEquipmentDialog.getLogTag(this.owner), "Unknown Error Occurred", onError);
        return SwitchEquipmentDialog.getEquipmentTotal(this.owner);
    }

    @Override
    public Object apply(Object o) {
        // The cast means a non-Throwable input throws ClassCastException.
        return handleError((Throwable) o);
    }

    ErrorHandler(SwitchEquipmentDialog owner) {
        this.owner = owner;
    }
}

/*
 * Maps any Throwable to false, so an error gives the same result as an unsent file, which
 * EmailSentConsumer reports as a failure. Each error goes to the Android log, and ErrorLogger gets
 * it too only in debug mode.
 */
package com.solnonia.fmcsa.transfer;

import android.util.Log;

import app.crash.ErrorLogger;
import io.reactivex.functions.Function;

final class ErrorLogHandler implements Function<Throwable, Boolean> {
    final FmcsaTransferFragment fragment;

    ErrorLogHandler(FmcsaTransferFragment fragment) {
        super();
        this.fragment = fragment;
    }

    public final boolean logError(Throwable throwable) {
        if (fragment.getDevicePrefs().isDebugMode()) {
            ErrorLogger.INSTANCE.logThrowable(throwable);
        }
        Log.e(FmcsaTransferFragment.getTag(fragment), "Unknown Error Occurred", throwable);
        return false;
    }

    @Override
    public Boolean apply(Throwable o) {
        return logError(o);
    }

}

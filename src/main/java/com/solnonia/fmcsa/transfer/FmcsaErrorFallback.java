/*
 * Turns any error from the transfer request into an absent Optional, so the stream goes on instead
 * of ending in error. The throwable is always logged to logcat. It is also sent to ErrorLogger
 * when the device preferences are in debug mode.
 */
package com.solnonia.fmcsa.transfer;

import android.util.Log;

import app.crash.ErrorLogger;

import com.google.common.base.Optional;
import com.solnonia.hos.model.impl.FmcsaResponseModel;

import io.reactivex.functions.Function;

import kotlin.jvm.internal.Intrinsics;

final class FmcsaErrorFallback implements Function<Throwable, Optional<FmcsaResponseModel>> {

    final FmcsaTransferFragment fragment;

    FmcsaErrorFallback(FmcsaTransferFragment fmcsaTransferFragment) {
        this.fragment = fmcsaTransferFragment;
    }

    @Override
    public final Optional<FmcsaResponseModel> apply(Throwable th) {
        Intrinsics.checkParameterIsNotNull(th, "throwable");
        if (this.fragment.getDevicePrefs().isDebugMode()) {
            ErrorLogger.INSTANCE.logThrowable(th);
        }
        Log.e(FmcsaTransferFragment.getTag(this.fragment), "Unknown Error Occurred", th);
        return Optional.absent();
    }
}

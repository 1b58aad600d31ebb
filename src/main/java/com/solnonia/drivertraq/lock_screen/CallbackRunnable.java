/*
 * Adapts a Kotlin no-argument function to Runnable: run invokes the callback and throws if it
 * returns null, so callbacks must return a value such as Unit.
 */
package com.solnonia.drivertraq.lock_screen;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

/**
 * Runnable that wraps a callback function.
 */

final class CallbackRunnable implements Runnable {
    private final Function0 callback;

    CallbackRunnable(Function0 callback) {
        this.callback = callback;
    }

    @Override
    public final void run() {
        Object invoke = callback.invoke();
        Intrinsics.checkExpressionValueIsNotNull(invoke, "invoke(...)");
    }
}

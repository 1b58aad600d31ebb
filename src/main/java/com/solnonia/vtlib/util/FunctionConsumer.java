/*
 * Adapts a Kotlin one-argument function into an RxJava Consumer, passing each emitted item to it
 * and ignoring what it returns.
 */
package com.solnonia.vtlib.util;

import kotlin.jvm.functions.Function1;

final class FunctionConsumer implements io.reactivex.functions.Consumer {
    private final Function1 function;

    FunctionConsumer(Function1 function) {
        this.function = function;
    }

    @Override
    public final void accept(Object o) {
        this.function.invoke(o);
    }
}

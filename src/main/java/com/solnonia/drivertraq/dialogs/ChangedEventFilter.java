/*
 * An RxJava consumer that routes a boolean result to one of two callbacks: onSuccess when true,
 * onFailure when false.
 */
package com.solnonia.drivertraq.dialogs;

import io.reactivex.functions.Consumer;

import kotlin.jvm.functions.Function0;

final class ChangedEventFilter<T> implements Consumer<Boolean> {

    final Function0 onFailure;
    final Function0 onSuccess;

    ChangedEventFilter(Function0 onSuccess, Function0 onFailure) {
        this.onSuccess = onSuccess;
        this.onFailure = onFailure;
    }

    @Override
    public final void accept(Boolean authSuccess) {
        // A null Boolean throws NullPointerException on unboxing, so neither callback runs.
        if (authSuccess) {
            this.onSuccess.invoke();
        } else {
            this.onFailure.invoke();
        }
    }
}

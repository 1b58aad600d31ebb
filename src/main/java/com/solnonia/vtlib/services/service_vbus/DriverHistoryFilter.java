/*
 * A stateless one-argument Kotlin lambda, shared through INSTANCE, that keeps only active driver
 * history entries: invoke returns isActive of the item it is given.
 */
package com.solnonia.vtlib.services.service_vbus;

import com.solnonia.hos.model.IDriverHistory;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

final class DriverHistoryFilter extends Lambda implements Function1 {
    public static final DriverHistoryFilter INSTANCE = new DriverHistoryFilter();

    DriverHistoryFilter() {
        // The argument 1 declares the lambda's arity to the Kotlin runtime.
        super(1);
    }

    @Override
    public Object invoke(Object o) {
        // The generic Function1 entry point casts to IDriverHistory, so any other type throws
        // ClassCastException.
        return invoke((IDriverHistory) o);
    }

    public final boolean invoke(IDriverHistory iDriverHistory) {
        Intrinsics.checkParameterIsNotNull(iDriverHistory, "it");
        return iDriverHistory.isActive();
    }
}

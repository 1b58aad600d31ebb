/*
 * Predicate singleton over driver history entries that keeps only the active ones, usable wherever
 * a Kotlin one-argument function is expected.
 */
package com.solnonia.vtlib.util;

import com.solnonia.hos.model.IDriverHistory;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

final class DriverHistoryFilter extends Lambda implements Function1 {

    public static final DriverHistoryFilter INSTANCE = new DriverHistoryFilter();

    @Override
    public Object invoke(Object history) {
        // Casts its argument, so a non-IDriverHistory value raises ClassCastException and null
        // fails the check in matchesFilter.
        return matchesFilter((IDriverHistory) history);
    }

    public final boolean matchesFilter(IDriverHistory it) {
        Intrinsics.checkParameterIsNotNull(it, "it");
        return it.isActive();
    }

    DriverHistoryFilter() {
        super(1);
    }
}

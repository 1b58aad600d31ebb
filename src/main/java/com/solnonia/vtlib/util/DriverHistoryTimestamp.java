/*
 * One-argument function singleton that maps a driver history entry to its event timestamp, usable
 * as a key selector wherever a Kotlin function is expected.
 */
package com.solnonia.vtlib.util;

import com.solnonia.hos.model.IDriverHistory;

import org.joda.time.DateTime;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

final class DriverHistoryTimestamp extends Lambda<DateTime> implements Function1<IDriverHistory, DateTime> {

    public static final DriverHistoryTimestamp INSTANCE = new DriverHistoryTimestamp();

    @Override
    public final DateTime invoke(IDriverHistory it) {
        Intrinsics.checkParameterIsNotNull(it, "it");
        return it.getEventTimestamp();
    }

    DriverHistoryTimestamp() {
        // The 1 passed to Lambda is the function's arity.
        super(1);
    }
}

/*
 * Singleton one-argument function that reports whether a bus data sample has engine hours, speed
 * and rpm all present. invoke casts its argument to VbusData, so another type throws
 * ClassCastException and null fails the parameter check.
 */
package com.solnonia.vtlib.services.gps;

import com.solnonia.vtlib.model.impl.VbusData;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

final class VbusDataCompleteCheck extends Lambda implements Function1 {
    public static final VbusDataCompleteCheck INSTANCE = new VbusDataCompleteCheck();

    public final boolean isComplete(VbusData vbusData) {
        Intrinsics.checkParameterIsNotNull(vbusData, "vbusData");
        return vbusData.getEngineHours() != null && vbusData.getSpeed() != null && vbusData.getRpm() != null;
    }

    VbusDataCompleteCheck() {
        super(1);
    }

    @Override
    public Object invoke(Object obj) {
        return isComplete((VbusData)obj);
    }
}

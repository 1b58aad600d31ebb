/*
 * Passes the RPM of each vehicle-bus sample, together with the sample itself, to
 * VbusCacheProcessing.triggerPowerData.
 */
package com.solnonia.vtlib.services.service_vbus;

import com.solnonia.vtlib.model.impl.VbusData;

import kotlin.jvm.internal.Intrinsics;

final class OdometerPowerDataConsumer<T> implements io.reactivex.functions.Consumer<VbusData> {
    final VbusCacheProcessing service;

    OdometerPowerDataConsumer(VbusCacheProcessing vbusCacheProcessing) {
        this.service = vbusCacheProcessing;
    }

    @Override
    public final void accept(VbusData vbusData) {
        Double rpm = vbusData.getRpm();
        // A sample without RPM ends the call with nothing passed on; the value is unboxed only
        // after this check, since unboxing null would throw.
        if (rpm != null) {
            double doubleValue = rpm;
            VbusCacheProcessing vbusCacheProcessing = this.service;
            Intrinsics.checkExpressionValueIsNotNull(vbusData, "vbusData");
            VbusCacheProcessing.triggerPowerData(vbusCacheProcessing, doubleValue, vbusData);
        }
    }
}

/*
 * An RxJava consumer that forwards each VbusData item carrying a vehicle speed to
 * VbusCacheProcessing.triggerSpeedData, passing the speed and the whole item.
 */
package com.solnonia.vtlib.services.service_vbus;

import com.solnonia.vtlib.model.impl.VbusData;

import kotlin.jvm.internal.Intrinsics;

final class EngineHoursConsumer<T> implements io.reactivex.functions.Consumer<VbusData> {
    final VbusCacheProcessing service;

    EngineHoursConsumer(VbusCacheProcessing vbusCacheProcessing) {
        this.service = vbusCacheProcessing;
    }

    @Override
    public final void accept(VbusData vbusData) {
        Double speed = vbusData.getVehicleSpeed();
        // Items without a speed are dropped silently, and no trigger runs for them.
        if (speed != null) {
            // The speed is unboxed only after the null test, so this cannot throw.
            double doubleValue = speed;
            VbusCacheProcessing vbusCacheProcessing = this.service;
            Intrinsics.checkExpressionValueIsNotNull(vbusData, "vbusData");
            VbusCacheProcessing.triggerSpeedData(vbusCacheProcessing, doubleValue, vbusData);
        }
    }
}

/*
 * An RxJava consumer that stores each incoming VbusData item as the latest value in
 * VbusCacheProcessing, which StationaryTimeoutConsumer later reads back through getLatestVbusData.
 */
package com.solnonia.vtlib.services.service_vbus;

import com.solnonia.vtlib.model.impl.VbusData;

import kotlin.jvm.internal.Intrinsics;

final class VbusDataConsumer<T> implements io.reactivex.functions.Consumer<VbusData> {
    final VbusCacheProcessing service;

    VbusDataConsumer(VbusCacheProcessing vbusCacheProcessing) {
        this.service = vbusCacheProcessing;
    }

    @Override
    public final void accept(VbusData vbusData) {
        VbusCacheProcessing vbusCacheProcessing = this.service;
        // A null item throws here before anything is stored, so the cached value is never replaced
        // by null.
        Intrinsics.checkExpressionValueIsNotNull(vbusData, "vbusData");
        VbusCacheProcessing.setLatestVbusData(vbusCacheProcessing, vbusData);
    }
}

package com.solnonia.vtlib.services.service_vbus;

import com.solnonia.vtlib.model.impl.VbusData;

import kotlin.jvm.internal.Intrinsics;

final class VbusDataConsumer<T> implements e.a.c.e_2<VbusData> {
    final VbusCacheProcessing $service;

    VbusDataConsumer(VbusCacheProcessing vbusCacheProcessing) {
        this.$service = vbusCacheProcessing;
    }

    @Override
    public final void accept(VbusData vbusData) {
        VbusCacheProcessing vbusCacheProcessing = this.$service;
        Intrinsics.checkExpressionValueIsNotNull(vbusData, "vbusData");
        VbusCacheProcessing.setLatestVbusData(vbusCacheProcessing, vbusData);
    }
}

/*
 * Passes each bus data sample to the service's invalid-position check, after the intrinsics call
 * rejects a null sample.
 */
package com.solnonia.vtlib.services.gps;

import com.solnonia.vtlib.model.impl.VbusData;

import io.reactivex.functions.Consumer;

import kotlin.jvm.internal.Intrinsics;

final class VbusDataConsumer<T> implements Consumer<VbusData> {
    final GpsService service;

    @Override
    public final void accept(VbusData vbusData) {
        GpsService service = this.service;
        Intrinsics.checkExpressionValueIsNotNull(vbusData, "vbusData");
        GpsService.updateInvalidPositionCheck(service, vbusData);
    }

    VbusDataConsumer(GpsService service) {
        this.service = service;
    }
}

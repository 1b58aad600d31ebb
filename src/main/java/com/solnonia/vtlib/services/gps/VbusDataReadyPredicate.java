/*
 * Passes a bus sample only after the service has a last fix; the sample itself is checked only for
 * being non-null.
 */
package com.solnonia.vtlib.services.gps;

import com.solnonia.vtlib.model.impl.VbusData;

import io.reactivex.functions.Predicate;

import kotlin.jvm.internal.Intrinsics;

final class VbusDataReadyPredicate<T> implements Predicate<VbusData> {
    final GpsService service;

    @Override
    public final boolean test(VbusData vbusData) {
        Intrinsics.checkParameterIsNotNull(vbusData, "it");
        return GpsService.getLastFix(service) != null;
    }

    VbusDataReadyPredicate(GpsService service) {
        this.service = service;
    }
}

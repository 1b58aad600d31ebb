/*
 * Shared stateless predicate that passes only samples carrying an odometer reading. Samples that
 * pass it meet VbusDataOffsetConsumer's requirement of a non-null odometer.
 */
package com.solnonia.vtlib.services.gps;

import com.solnonia.vtlib.model.impl.VbusData;

import io.reactivex.functions.Predicate;

import kotlin.jvm.internal.Intrinsics;

final class VbusDataNonNullPredicate<T> implements Predicate<VbusData> {
    public static final VbusDataNonNullPredicate INSTANCE = new VbusDataNonNullPredicate();

    @Override
    public final boolean test(VbusData vbusData) {
        Intrinsics.checkParameterIsNotNull(vbusData, "vbusData");
        return vbusData.getOdometer() != null;
    }
}

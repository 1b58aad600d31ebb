/*
 * An RxJava filter that lets a VbusData item through only while the selected vehicle of the given
 * VbusCacheProcessing is in ELD regulation mode; the item itself is only null-checked.
 */
package com.solnonia.vtlib.services.service_vbus;

import com.solnonia.hos.model.impl.RegulationMode;
import com.solnonia.vtlib.model.impl.VbusData;

import kotlin.jvm.internal.Intrinsics;

final class EldModePredicate<T> implements io.reactivex.functions.Predicate<VbusData> {
    final VbusCacheProcessing service;

    EldModePredicate(VbusCacheProcessing vbusCacheProcessing) {
        this.service = vbusCacheProcessing;
    }

    @Override
    public final boolean test(VbusData vbusData) {
        Intrinsics.checkParameterIsNotNull(vbusData, "it");
        // The selected vehicle is read anew on every test, so a change of vehicle or mode applies
        // from the next item on.
        return VbusCacheProcessing.getSelectedVehicle(this.service).getRegulationMode() == RegulationMode.ELD;
    }
}

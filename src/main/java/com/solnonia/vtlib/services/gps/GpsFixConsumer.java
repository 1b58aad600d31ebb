/*
 * Passes each fix to the service's clock-drift check, after the intrinsics call rejects a null fix
 * delivered by the stream.
 */
package com.solnonia.vtlib.services.gps;

import io.reactivex.functions.Consumer;

import kotlin.jvm.internal.Intrinsics;

final class GpsFixConsumer<T> implements Consumer<GpsFix> {
    final GpsService service;

    @Override
    public final void accept(GpsFix gpsFix) {
        GpsService service = this.service;
        Intrinsics.checkExpressionValueIsNotNull(gpsFix, "gpsFix");
        GpsService.checkClockDrift(service, gpsFix);
    }

    GpsFixConsumer(GpsService service) {
        this.service = service;
    }
}

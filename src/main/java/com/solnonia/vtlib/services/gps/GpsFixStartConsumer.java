package com.solnonia.vtlib.services.gps;

import io.reactivex.functions.Consumer;

import kotlin.jvm.internal.Intrinsics;

/**
 * Records the starting odometer and first fix time, then stores the fix as the location state
 * with zero distance offset.
 */
final class GpsFixStartConsumer<T> implements Consumer<GpsFix> {
    final GpsService service;

    @Override
    public final void accept(GpsFix gpsFix) {
        GpsService service = this.service;
        Double odometer = GpsService.getVbusData(service).getOdometer();
        // NaN when the vehicle bus has no odometer, which makes every later offset NaN.
        GpsService.setStartOdometer(service, odometer != null ? odometer.doubleValue() : Double.NaN);
        GpsService.setFirstFixTime(this.service, gpsFix.getFixTimestamp());
        Intrinsics.checkExpressionValueIsNotNull(gpsFix, "gpsFix");
        GpsService.getApplicationState(this.service).setLocationState(new ReverseGeocoder(gpsFix, 0.0d, false));
    }

    GpsFixStartConsumer(GpsService service) {
        this.service = service;
    }
}

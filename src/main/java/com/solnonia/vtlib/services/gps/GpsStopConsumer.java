/*
 * Ignores the fix's contents and uses each fix only as a trigger for the service to record
 * position malfunctions.
 */
package com.solnonia.vtlib.services.gps;

import io.reactivex.functions.Consumer;

final class GpsStopConsumer<T> implements Consumer<GpsFix> {
    final GpsService service;

    @Override
    public final void accept(GpsFix gpsFix) {
        GpsService.recordPositionMalfunctions(service);
    }

    GpsStopConsumer(GpsService service) {
        this.service = service;
    }
}

/*
 * Passes the service's latest vehicle bus data, together with each fix's coordinates, to the
 * border crossing tracker, so both arrive in a single call.
 */
package com.solnonia.vtlib.services.gps;

import io.reactivex.functions.Consumer;

final class GpsLocationUpdateConsumer<T> implements Consumer<GpsFix> {
    final GpsService service;

    @Override
    public final void accept(GpsFix gpsFix) {
        GpsService.getBorderCrossingUtil(service).onVbusData(GpsService.getVbusData(service), gpsFix.getLatitude(), gpsFix.getLongitude());
    }

    GpsLocationUpdateConsumer(GpsService service) {
        this.service = service;
    }
}

/*
 * When the asset's GPS source setting is EITHER_DEVICE, each fix it receives restarts the
 * service's GPS timeout; with any other setting it does nothing.
 */
package com.solnonia.vtlib.services.gps;

import com.solnonia.hos.model.impl.GpsSource;

import io.reactivex.functions.Consumer;

final class EitherDeviceStopConsumer<T> implements Consumer<GpsFix> {
    final GpsService service;

    @Override
    public final void accept(GpsFix gpsFix) {
        if (GpsService.getAssetGpsSource(service) == GpsSource.EITHER_DEVICE) {
            GpsService.restartGpsTimeout(service);
        }
    }

    EitherDeviceStopConsumer(GpsService service) {
        this.service = service;
    }
}

/*
 * When the asset's GPS source setting is EITHER_DEVICE, each incoming fix cancels the service's
 * GPS timeout; with any other setting the fix is ignored here.
 */
package com.solnonia.vtlib.services.gps;

import com.solnonia.hos.model.impl.GpsSource;

import io.reactivex.functions.Consumer;

final class EitherDeviceFixConsumer<T> implements Consumer<GpsFix> {
    final GpsService service;

    @Override
    public final void accept(GpsFix gpsFix) {
        if (GpsService.getAssetGpsSource(service) == GpsSource.EITHER_DEVICE) {
            GpsService.cancelTimeout(service);
        }
    }

    EitherDeviceFixConsumer(GpsService service) {
        this.service = service;
    }
}

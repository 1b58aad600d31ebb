/*
 * For each bus sample, publishes a new location state that pairs the service's last fix with the
 * distance since the start odometer. The fallback flag comes from the service's malfunction
 * detection.
 */
package com.solnonia.vtlib.services.gps;

import com.solnonia.vtlib.app.UserSessionManager;
import com.solnonia.vtlib.model.impl.VbusData;

import io.reactivex.functions.Consumer;

import kotlin.jvm.internal.Intrinsics;

final class VbusDataOffsetConsumer<T> implements Consumer<VbusData> {
    final GpsService service;

    @Override
    public final void accept(VbusData vbusData) {
        Double odometer = vbusData.getOdometer();
        if (odometer == null) {
            Intrinsics.throwNpe();
        }

        // For example, an odometer of 1250.5 with a start of 1200.0 gives an offset of 50.5. If
        // the start is NaN, as GpsFixStartConsumer sets when the first fix had no odometer, the
        // offset is NaN.
        double distanceOffset = odometer - GpsService.getStartOdometer(service);

        UserSessionManager userSessionManager = GpsService.getApplicationState(service);
        GpsFix lastFix = GpsService.getLastFix(service);
        // Throws when no fix has arrived yet; VbusDataReadyPredicate passes samples only once a
        // last fix exists.
        if (lastFix == null) {
            Intrinsics.throwNpe();
        }

        userSessionManager.setLocationState(new ReverseGeocoder(lastFix, distanceOffset, GpsService.isMalfunctionDetected(service)));
    }

    VbusDataOffsetConsumer(GpsService service) {
        this.service = service;
    }
}

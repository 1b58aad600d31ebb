/*
 * Android location callback that turns platform Location updates into GpsFix objects and pushes
 * them onto the service's fix subject. It does this only while the service uses the mobile device
 * as its source, and only for readings accurate enough to pass the check below. The provider and
 * status callbacks do nothing except check their arguments for null.
 */
package com.solnonia.vtlib.services.gps;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

import hos.rules.exemptions.DistanceUnits;

import com.solnonia.hos.model.impl.GpsSource;

import kotlin.jvm.internal.Intrinsics;
import kotlin.math.MathKt;

import org.joda.time.DateTime;

public final class GpsLocationListener implements LocationListener {
    final GpsService locationService;

    @Override
    public final void onLocationChanged(Location loc) {
        Intrinsics.checkParameterIsNotNull(loc, "loc");
        // Converts the allowed precision from kilometres to metres; for example, 0.1 km gives 100
        // m.
        double c2 = DistanceUnits.INSTANCE.getLocationPrecisionKm() * ((double) 1000);
        if (GpsService.isMobileDeviceSource(locationService)) {
            double accuracy = (double) loc.getAccuracy();
            double d = 2;
            Double.isNaN(d);
            // Only fixes more accurate than half the allowed radius are published.
            if (accuracy < c2 / d) {
                // The bearing is rounded to the nearest integer, and the fix time comes from the
                // Location's millisecond time.
                GpsFix fix = new GpsFix(loc.getLatitude(), loc.getLongitude(), MathKt.roundToInt(loc.getBearing()), GpsSource.MOBILE_DEVICE, new DateTime(loc.getTime()));
                GpsService.getFixSubject(locationService).onNext(fix);
            }
        }
    }

    @Override
    public void onProviderDisabled(String provider) {
        Intrinsics.checkParameterIsNotNull(provider, "s");
    }

    @Override
    public void onProviderEnabled(String provider) {
        Intrinsics.checkParameterIsNotNull(provider, "s");
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
        Intrinsics.checkParameterIsNotNull(provider, "provider");
        // Throws if the platform passes a null extras bundle.
        Intrinsics.checkParameterIsNotNull(extras, "extras");
    }

    GpsLocationListener(GpsService gpsService) {
        this.locationService = gpsService;
    }
}

/*
 * Immutable GPS reading that holds the position, a whole-number bearing, the source that produced
 * it and that source's fix time, plus the device time at which the object was built.
 */
package com.solnonia.vtlib.services.gps;

import com.solnonia.hos.model.impl.GpsSource;

import kotlin.jvm.internal.Intrinsics;

import org.joda.time.DateTime;

public final class GpsFix {
    private final double latitude;
    private final double longitude;
    private final int bearing;
    private final GpsSource gpsSource;
    private final DateTime fixTimestamp;
    /**
     * Taken at construction, so it can differ from fixTimestamp whenever the fix is delayed or the
     * clocks disagree.
     */
    private final DateTime createdAt = DateTime.now();

    public final DateTime getFixTimestamp() {
        return this.fixTimestamp;
    }

    public final GpsSource getGpsSource() {
        return this.gpsSource;
    }

    public final int getBearing() {
        return this.bearing;
    }

    public final double getLatitude() {
        return this.latitude;
    }

    public final double getLongitude() {
        return this.longitude;
    }

    public final DateTime getCreatedAt() {
        return this.createdAt;
    }

    public GpsFix(double latitude, double longitude, int bearing, GpsSource gpsSource, DateTime gpsFixTimestamp) {
        // Source and timestamp must be non-null; these checks throw on null, while the numeric
        // fields accept any value.
        Intrinsics.checkParameterIsNotNull(gpsSource, "gpsSource");
        Intrinsics.checkParameterIsNotNull(gpsFixTimestamp, "gpsFixTimestamp");
        this.latitude = latitude;
        this.longitude = longitude;
        this.bearing = bearing;
        this.gpsSource = gpsSource;
        this.fixTimestamp = gpsFixTimestamp;
    }
}

/*
 * Wraps one GpsFix with a distance offset and a fallback flag, and provides coordinates, short or
 * long location text, and a reverse geocode. The first call to a coordinate or text method checks
 * once whether the selected asset has a position malfunction event, and that answer then holds for
 * the life of the instance. Each text form is looked up once and reused. getReverseGeocode returns
 * the session's last result when it is recent or close by; otherwise it defers a
 * ReverseGeocodeTask to the io scheduler.
 */
package com.solnonia.vtlib.services.gps;

import android.location.Geocoder;
import android.location.Location;

import app.di.component.AppComponent;
import app.geo.ReverseGeocodedLocation;
import app.geo.GeoLookup;
import hos.rules.exemptions.DistanceUnits;

import com.solnonia.hos.model.impl.EventType;
import com.solnonia.hos.model.impl.GpsSource;
import com.solnonia.hos.model.impl.OdometerUnits;
import com.solnonia.vtlib.app.VtApplication;
import com.solnonia.vtlib.provider.dao.EldMalfunctionDao;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

import java.util.Locale;

import kotlin.jvm.internal.Intrinsics;

import org.joda.time.DateTime;
import org.joda.time.Duration;

/**
 * Describes one GPS fix for the location state. A recorded position malfunction or the fallback
 * flag replaces both the coordinates and the location text.
 */
public final class ReverseGeocoder {

    private final GpsFix gpsFix;
    private final double distanceOffset;
    private final boolean useFallbackLocation;
    private final String tag;
    private final Geocoder geocoder;
    /**
     * The cache is keyed only by form and not by unit, so the unit of the first call decides the
     * text that later calls get.
     */
    private String cachedShortLocation;
    private String cachedLongLocation;
    /**
     * Null until first checked; after that it holds the cached result.
     */
    private Boolean malPosActive;

    public static final Geocoder getGeocoder(ReverseGeocoder reverseGeocoder) {
        return reverseGeocoder.geocoder;
    }

    public static final String getTag(ReverseGeocoder reverseGeocoder) {
        return reverseGeocoder.tag;
    }

    private final boolean hasMalPosEvent() {
        AppComponent appComponent = VtApplication.Companion.getInstance().getAppComponent();

        Long assetId = appComponent.getSessionState().getSelectedAssetId();
        EldMalfunctionDao eldMalfunctionDao = appComponent.getEldMalfunctionDao();

        // Returns false when no asset is selected, without querying the malfunction table.
        return assetId != null && eldMalfunctionDao.hasEventOfType(assetId, EventType.MalPos);
    }

    public final DateTime getFixTimestamp() {
        return gpsFix.getFixTimestamp();
    }

    public final int getBearing() {
        return gpsFix.getBearing();
    }

    public final double getLatitude() {
        if (malPosActive == null) {
            malPosActive = Boolean.valueOf(hasMalPosEvent());
        }

        // A malfunction takes precedence over the fallback flag; the raw fix latitude is used only
        // when neither applies.
        if (Intrinsics.areEqual(malPosActive, Boolean.valueOf(true))) {
            return DistanceUnits.INSTANCE.getMalfunctionCoordinate();
        } else if (useFallbackLocation) {
            return DistanceUnits.INSTANCE.getFallbackCoordinate();
        } else {
            return gpsFix.getLatitude();
        }
    }

    public final double getLongitude() {
        if (malPosActive == null) {
            malPosActive = Boolean.valueOf(hasMalPosEvent());
        }
        if (Intrinsics.areEqual(malPosActive, Boolean.valueOf(true))) {
            return DistanceUnits.INSTANCE.getMalfunctionCoordinate();
        } else if (useFallbackLocation) {
            return DistanceUnits.INSTANCE.getFallbackCoordinate();
        } else {
            return gpsFix.getLongitude();
        }
    }

    public final double getDistanceOffset() {
        return distanceOffset;
    }

    public final GpsSource getGpsSource() {
        return gpsFix.getGpsSource();
    }

    private final double roundTo(double d, int decimals) {
        // For example, with d = 45.678 and 2 decimals: pow is 100, Math.round(4567.8) is 4568, and
        // dividing gives 45.68; with 1 decimal the result is 45.7.
        double pow = (double) ((int) Math.pow(10.0d, (double) decimals));
        return ((double) Math.round(d * pow)) / pow;
    }

    public static String formatLocation$default(ReverseGeocoder reverseGeocoder, boolean longForm, OdometerUnits odometerUnits, int mask, Object obj) {
        // Bit 2 in the mask means the unit argument was omitted, so it defaults to MILES.
        if ((mask & 2) != 0) {
            odometerUnits = OdometerUnits.MILES;
        }
        return reverseGeocoder.formatLocation(longForm, odometerUnits);
    }

    public final String formatLocation(boolean longForm, OdometerUnits unit) {
        Intrinsics.checkParameterIsNotNull(unit, "unit");
        if (this.malPosActive == null) {
            this.malPosActive = Boolean.valueOf(hasMalPosEvent());
        }
        if (Intrinsics.areEqual(this.malPosActive, Boolean.valueOf(true))) {
            // Both the malfunction case and the fallback case yield empty text rather than a place
            // description.
            return "";
        } else if (this.useFallbackLocation) {
            return "";
        } else {
            if (longForm) {
                if (this.cachedLongLocation == null) {
                    // The long form rounds the raw fix coordinates to 1 decimal, and the short
                    // form below rounds them to 2. Neither uses the substituted coordinates from
                    // the getters.
                    this.cachedLongLocation = GeoLookup.INSTANCE.describeDistance(roundTo(this.gpsFix.getLatitude(), 1), roundTo(this.gpsFix.getLongitude(), 1), unit, true);
                }
                String longLocation = this.cachedLongLocation;
                // If the lookup returned null, the cache stays null, so the next call looks up
                // again and this call returns an empty string.
                return longLocation != null ? longLocation : "";
            }
            if (this.cachedShortLocation == null) {
                this.cachedShortLocation = GeoLookup.INSTANCE.describeDistance(roundTo(this.gpsFix.getLatitude(), 2), roundTo(this.gpsFix.getLongitude(), 2), unit, false);
            }
            String shortLocation = this.cachedShortLocation;
            return shortLocation != null ? shortLocation : "";
        }
    }

    public final Observable<ReverseGeocodedLocation> getReverseGeocode(OdometerUnits odometerUnits) {
        Intrinsics.checkParameterIsNotNull(odometerUnits, "units");

        AppComponent vehicleSession = VtApplication.Companion.getInstance().getAppComponent();
        DateTime now = DateTime.now();
        ReverseGeocodedLocation lastReverseGeocode = vehicleSession.getSessionState().getLastReverseGeocode();

        // Reuse the last result while it is recent or still close to the current position.
        if (lastReverseGeocode != null) {
            Duration fiveMinutes = Duration.standardMinutes(5L);
            // A result at most five minutes old is reused wherever the vehicle now is. A timestamp
            // later than now gives a negative duration and is also reused.
            if (new Duration(lastReverseGeocode.getTimestamp(), now).compareTo(fiveMinutes) <= 0) {
                Observable<ReverseGeocodedLocation> a1 = Observable.just(lastReverseGeocode);
                Intrinsics.checkExpressionValueIsNotNull(a1, "Observable.just(lastReverseGeocode)");
                return a1;
            }

            float[] distanceInMeters = new float[1];
            // The distance is measured to this instance's getters, which may return malfunction or
            // fallback coordinates instead of the fix's position.
            Location.distanceBetween(lastReverseGeocode.getLatitude(), lastReverseGeocode.getLongitude(), this.getLatitude(), this.getLongitude(), distanceInMeters);
            // An older result is still reused when it lies within 50 metres of the current
            // position.
            if (distanceInMeters[0] <= 50.0) {
                Observable<ReverseGeocodedLocation> a2 = Observable.just(lastReverseGeocode);
                Intrinsics.checkExpressionValueIsNotNull(a2, "Observable.just(lastReverseGeocode)");
                return a2;
            }
        }

        // The lookup runs only on subscription, on an io thread. The time captured above becomes
        // the timestamp of the new result.
        Observable<ReverseGeocodedLocation> a3 = Observable.fromCallable(new ReverseGeocodeTask(this, now, vehicleSession, odometerUnits)).subscribeOn(Schedulers.io());
        Intrinsics.checkExpressionValueIsNotNull(a3, "Observable.fromCallable …scribeOn(Schedulers.io())");
        return a3;
    }

    public ReverseGeocoder(GpsFix gpsFix, double distanceOffset, boolean useFallbackLocation) {
        Intrinsics.checkParameterIsNotNull(gpsFix, "gpsFix");
        this.gpsFix = gpsFix;
        this.distanceOffset = distanceOffset;
        this.useFallbackLocation = useFallbackLocation;
        this.tag = ReverseGeocoder.class.getSimpleName();
        // A new Geocoder is created for each instance, using the default locale at that moment.
        this.geocoder = new Geocoder(VtApplication.Companion.getInstance(), Locale.getDefault());
    }
}

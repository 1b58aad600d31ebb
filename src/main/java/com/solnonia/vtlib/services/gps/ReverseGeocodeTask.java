/*
 * Blocking lookup that asks the platform geocoder for one address at the owner's coordinates. On
 * success it builds a location with the city, the state, its country and the first address line,
 * stores it as the session's last reverse geocode and returns it. If no address comes back, the
 * service fails with IOException, or the coordinates are rejected, it returns a location whose
 * text is the owner's short formatted location, with no state or country, and stores nothing.
 */
package com.solnonia.vtlib.services.gps;

import android.location.Address;
import android.util.Log;

import app.di.component.AppComponent;
import app.geo.ReverseGeocodedLocation;

import com.solnonia.hos.model.impl.Country;
import com.solnonia.hos.model.impl.OdometerUnits;
import com.solnonia.hos.model.impl.State;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.jvm.internal.Intrinsics;

import org.joda.time.DateTime;

final class ReverseGeocodeTask implements Callable<ReverseGeocodedLocation> {
    final ReverseGeocoder owner;
    final DateTime instant;
    final AppComponent vehicleSession;
    final OdometerUnits units;

    @Override
    public final ReverseGeocodedLocation call() {
        String city;
        State state;
        String fullAddress;
        try {
            // The coordinates come from the owner's getters, so malfunction or fallback
            // coordinates are looked up whenever those apply.
            List<Address> fromLocation = ReverseGeocoder.getGeocoder(owner).getFromLocation(owner.getLatitude(), owner.getLongitude(), 1);
            Intrinsics.checkExpressionValueIsNotNull(fromLocation, "addresses");
            if (!fromLocation.isEmpty()) {
                Address address = fromLocation.get(0);
                Intrinsics.checkExpressionValueIsNotNull(address, "address");
                String locality = address.getLocality();
                if (locality != null) {
                    city = locality;
                } else {
                    city = "";
                }
                // This is null when the admin area matches no known state, which also leaves the
                // country null.
                state = State.Companion.findByStateName(address.getAdminArea());
                String addressLine = address.getAddressLine(0);
                if (addressLine != null) {
                    fullAddress = addressLine;
                } else {
                    fullAddress = "";
                }
                Country country = state != null ? state.getCountry() : null;
                ReverseGeocodedLocation geoLocation = new ReverseGeocodedLocation(city, country, fullAddress, owner.getLatitude(), owner.getLongitude(), state, instant);
                // Only successful lookups update the session value that
                // ReverseGeocoder.getReverseGeocode reuses.
                vehicleSession.getSessionState().setLastReverseGeocode(geoLocation);
                return geoLocation;
            }
        } catch (IOException e) {
            Log.w(ReverseGeocoder.getTag(owner), "Service not available", e);
        } catch (IllegalArgumentException e) {
            Log.w(ReverseGeocoder.getTag(owner), "Invalid position. Latitude = " + owner.getLatitude() + ", Longitude = " + owner.getLongitude(), e);
        }

        // Also reached when the geocoder returns an empty list; the short form is used.
        String formatted = owner.formatLocation(false, units);
        return new ReverseGeocodedLocation("", null, formatted, owner.getLatitude(), owner.getLongitude(), null, instant);
    }

    ReverseGeocodeTask(ReverseGeocoder owner, DateTime instant, AppComponent vehicleSession, OdometerUnits units) {
        this.owner = owner;
        this.instant = instant;
        this.vehicleSession = vehicleSession;
        this.units = units;
    }
}

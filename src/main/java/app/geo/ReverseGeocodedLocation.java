/*
 * Immutable record of one reverse-geocoded position: its coordinates, city, full address, state,
 * country and a timestamp. The constructor sets every field once and checks nothing, so any object
 * field may be null. Latitude and longitude are stored as given, with no range check.
 */
package app.geo;

import com.solnonia.hos.model.impl.Country;
import com.solnonia.hos.model.impl.State;

import org.joda.time.DateTime;

public final class ReverseGeocodedLocation {
    private final String city;
    private final Country country;
    private final String fullAddress;
    private final double latitude;
    private final double longitude;
    private final State state;
    private final DateTime timestamp;

    public ReverseGeocodedLocation(String city, Country country, String fullAddress, double latitude, double longitude, State state, DateTime timestamp) {
        this.city = city;
        this.country = country;
        this.fullAddress = fullAddress;
        this.latitude = latitude;
        this.longitude = longitude;
        this.state = state;
        this.timestamp = timestamp;
    }

    public final String getCity() { return this.city; }

    public final String getFullAddress() { return this.fullAddress; }

    public final double getLatitude() { return this.latitude; }

    public final double getLongitude() { return this.longitude; }

    public final State getState() { return this.state; }

    public final DateTime getTimestamp() { return this.timestamp; }
}

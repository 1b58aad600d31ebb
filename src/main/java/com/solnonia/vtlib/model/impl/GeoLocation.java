/*
 * Represents a named place with country, state, time zone and population that is also a JTS Point,
 * so it can be passed straight into geometry operations. The constructor builds the point's single
 * coordinate from the latitude and longitude. It also keeps both values in its own fields, and
 * getLatitude and getLongitude read those fields.
 */
package com.solnonia.vtlib.model.impl;

import com.solnonia.vtlib.model.IGeoLocation;
import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.GeometryFactory;
import com.vividsolutions.jts.geom.Point;
import com.vividsolutions.jts.geom.impl.CoordinateArraySequenceFactory;

import org.joda.time.DateTimeZone;

public final class GeoLocation extends Point implements IGeoLocation {

    private final String name;

    private final String country;

    private final String state;

    private final DateTimeZone timeZone;
    private final double latitude;
    private final double longitude;
    private final int population;

    public double getLatitude() {
        return this.latitude;
    }

    public String getName() {
        return this.name;
    }

    public String getState() {
        return this.state;
    }

    public int getPopulation() {
        return this.population;
    }

    public double getLongitude() {
        return this.longitude;
    }

    public GeoLocation(String name, String country, String state,
                       DateTimeZone timeZone, double latitude, double longitude,
                       int population) {
        // Each instance gets its own new GeometryFactory. The coordinate sequence holds exactly
        // one Coordinate.
        super(CoordinateArraySequenceFactory.instance().create(new Coordinate[]{new Coordinate(latitude, longitude)}), new GeometryFactory());
        this.name = name;
        this.country = country;
        this.state = state;
        this.timeZone = timeZone;
        this.latitude = latitude;
        this.longitude = longitude;
        this.population = population;
    }
}

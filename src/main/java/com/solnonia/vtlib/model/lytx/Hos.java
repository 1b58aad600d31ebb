/*
 * Holds one set of engine readings from a Lytx message (RPM, engine hours, vehicle speed,
 * odometer, timestamp) with the VIN. There are no setters, and the boxed Double fields let an
 * absent reading stay null instead of 0.
 */
package com.solnonia.vtlib.model.lytx;

import org.joda.time.DateTime;

/**
 * Engine data of a Lytx message; a value the message leaves out is null.
 */
public final class Hos {
    private DateTime timestamp;
    private Double engineRpm;
    private Double engineHours;
    private Double vehicleSpeed;
    private Double odometer;
    private String vin;

    public final DateTime getTimestamp() {
        return this.timestamp;
    }

    public final Double getEngineRpm() {
        return this.engineRpm;
    }

    public final Double getEngineHours() {
        return this.engineHours;
    }

    public final Double getVehicleSpeed() {
        return this.vehicleSpeed;
    }

    public final Double getOdometer() {
        return this.odometer;
    }

    public final String getVin() {
        return this.vin;
    }
}

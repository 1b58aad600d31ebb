package com.iosix.eldblelib;

import org.joda.time.DateTime;

// Stand-in for the IOSiX ELD BLE library (not served): the data record ble/gatt/EldRecordUpdater
// reads, under the names it reads it by.
public class EldDataRecord {
    private DateTime speedTime;
    private String vin;
    private Double odometer;
    private Double engineHours;
    private Double rpm;
    private Double speed;
    private double latitude;
    private double longitude;
    private long positionTime;

    public DateTime c() {
        return speedTime;
    }

    public String j() {
        return vin;
    }

    public Double g() {
        return odometer;
    }

    public Double b() {
        return engineHours;
    }

    public Double h() {
        return rpm;
    }

    public Double i() {
        return speed;
    }

    public double e() {
        return latitude;
    }

    public double f() {
        return longitude;
    }

    public long d() {
        return positionTime;
    }
}

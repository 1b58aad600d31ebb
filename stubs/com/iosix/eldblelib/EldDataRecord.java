package com.iosix.eldblelib;

import app.eld.device.DataRecord;

import org.joda.time.DateTime;

// Stand-in for the IOSiX ELD BLE library (not served): the data record ble/gatt/EldRecordUpdater
// reads, under the names it reads it by, over the DataRecord that app.eld.device parses. That
// record holds no VIN, odometer or RPM: those read as null.
public class EldDataRecord {
    private final DataRecord record;

    public EldDataRecord(DataRecord record) {
        this.record = record;
    }

    public DateTime c() {
        return new DateTime(record.getTimestamp());
    }

    public String j() {
        return null;
    }

    public Double g() {
        return null;
    }

    public Double b() {
        return record.getEngineHours();
    }

    public Double h() {
        return null;
    }

    public Double i() {
        return record.getSpeed();
    }

    public double e() {
        return record.getLatitude();
    }

    public double f() {
        return record.getLongitude();
    }

    public long d() {
        return record.getTimestamp().getTime();
    }
}

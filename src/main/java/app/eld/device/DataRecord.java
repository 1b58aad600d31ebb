/*
 * Parses a "Data:" line from the device into engine state, driver id, position and fix quality, a
 * timestamp, engine hours, fuel level and several counters and codes, and exposes some of them
 * through getters. Each field is parsed on its own and falls back to a default when malformed, so
 * one bad value never rejects the whole line. Parsing runs only when EldRecord typed the object as
 * ELD_DATA_RECORD. Cached subclasses are typed ELD_CACHED_RECORD, skip this parser and read the
 * line themselves.
 */
package app.eld.device;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

@SuppressWarnings("FieldCanBeLocal")
public class DataRecord extends EldRecord {
    private EngineState engineState;
    private String driverId;
    private double latitude;
    private double longitude;
    private double speed;
    private double altitude;
    private double accuracy;
    private double heading;
    private double hdop;
    private Date timestamp;
    private double engineHours;
    private double fuelLevel;
    private int sequenceNumber;
    private int satelliteCount;
    private int eventCode;
    private int flags;
    private double temperature;
    private int checksum;
    private String note;

    public String getDriverId() {
        return this.driverId;
    }

    public double getLatitude() {
        return this.latitude;
    }

    public double getLongitude() {
        return this.longitude;
    }

    public double getSpeed() {
        return this.speed;
    }

    public double getFuelLevel() {
        return this.fuelLevel;
    }

    public double getEngineHours() {
        return this.engineHours;
    }

    public Date getTimestamp() {
        return this.timestamp;
    }

    public double getAltitude() {
        return this.altitude;
    }

    public String getNote() {
        return this.note;

    }

    /**
     * Empty placeholder used by RecordRegistry: every value is zeroed or blank, the engine is off,
     * and timestamp is the moment of creation.
     */
    DataRecord() {
        engineState = EngineState.ENGINE_OFF;
        driverId = "";
        latitude = 0.0;
        longitude = 0.0;
        speed = 0.0;
        heading = 0.0;
        altitude = 0.0;
        accuracy = 0.0;
        hdop = 0.0;
        timestamp = new Date();
        engineHours = 0.0;
        fuelLevel = 0.0;
        sequenceNumber = 0;
        satelliteCount = 0;
        eventCode = 0;
        flags = 0;
        temperature = 0.0;
        checksum = 0;
        note = "";
    }

    /**
     * Expects twenty comma fields, indexes 0 to 19, with the note last. Fewer fields throw
     * ArrayIndexOutOfBoundsException out of the constructor, since only the engine-state read
     * catches every exception.
     */
    DataRecord(String recordText) {
        super(recordText);

        if (this.getRecordType() == RecordType.ELD_DATA_RECORD ) {
            String[] tmp = recordText.split(",");
            tmp[0] = tmp[0].replace("Data: ", "");
            try {
                // After the prefix cut, "Data: 1,..." leaves "1" and sets ENGINE_ON; any other
                // first character gives ENGINE_OFF. An empty field throws
                // StringIndexOutOfBoundsException, which the catch below also turns into
                // ENGINE_OFF.
                if (tmp[0].charAt(0) == '1') {
                    this.engineState = EngineState.ENGINE_ON;
                } else {
                    this.engineState = EngineState.ENGINE_OFF;
                }
            } catch (Exception ex) {
                this.engineState = EngineState.ENGINE_OFF;
            }
            // Kept verbatim, including any spaces around it.
            this.driverId = tmp[1];
            try {
                this.latitude = Double.parseDouble(tmp[2]);
            } catch (NumberFormatException nfe) {
                this.latitude = 0.0;
            }
            try {
                this.longitude = Double.parseDouble(tmp[3]);
            } catch (NumberFormatException nfe) {
                this.longitude = 0.0;
            }
            try {
                this.speed = Double.parseDouble(tmp[4]);
            } catch (NumberFormatException nfe) {
                this.speed = 0.0;
            }
            try {
                this.heading = Double.parseDouble(tmp[5]);
            } catch (NumberFormatException nfe) {
                this.heading = 0.0;
            }
            try {
                this.altitude = Double.parseDouble(tmp[6]);
            } catch (NumberFormatException nfe) {
                this.altitude = 0.0;
            }
            try {
                this.accuracy = Double.parseDouble(tmp[7]);
            } catch (NumberFormatException nfe) {
                this.accuracy = 0.0;
            }
            try {
                this.hdop = Double.parseDouble(tmp[8]);
            } catch (NumberFormatException nfe) {
                this.hdop = 0.0;
            }

            try {
                // Fields 9 and 10 are joined with a space and read as "MM/dd/yy HH:mm:ss" in the
                // device's default time zone. SimpleDateFormat is lenient by default, so
                // out-of-range parts roll over instead of failing. Text that cannot be parsed
                // falls back to the current time.
                SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yy HH:mm:ss");
                Date tstamp = sdf.parse(tmp[9] + " " + tmp[10]);
                this.timestamp = tstamp;
            } catch (ParseException pe) {
                this.timestamp = new Date();
            }

            try {
                this.engineHours = Double.parseDouble(tmp[11]);
            } catch (NumberFormatException nfe) {
                this.engineHours = 0.0;
            }
            try {
                this.fuelLevel = Double.parseDouble((tmp[12]));
            } catch (NumberFormatException nfe) {
                this.fuelLevel = 0.0;
            }
            try {
                // Integer.parseInt rejects surrounding spaces and decimals, so " 5" or "5.0" falls
                // back to 0; the double fields above accept surrounding spaces.
                this.sequenceNumber = Integer.parseInt(tmp[13]);
            } catch (NumberFormatException nfe) {
                this.sequenceNumber = 0;
            }
            try {
                this.satelliteCount = Integer.parseInt(tmp[14]);
            } catch (NumberFormatException nfe) {
                this.satelliteCount = 0;
            }
            try {
                this.eventCode = Integer.parseInt(tmp[15]);
            } catch (NumberFormatException nfe) {
                this.eventCode = 0;
            }
            try {
                this.flags = Integer.parseInt(tmp[16]);
            } catch (NumberFormatException nfe) {
                this.flags = 0;
            }
            try {
                this.temperature = Double.parseDouble(tmp[17]);
            } catch (NumberFormatException nfe) {
                this.temperature = 0.0;
            }
            try {
                this.checksum = Integer.parseInt(tmp[18]);
            } catch (NumberFormatException nfe) {
                this.checksum = 0;
            }
            // Split cuts at every comma, so a note containing commas keeps only its first piece;
            // the regex removes the line's closing CRLF.
            this.note = tmp[19].replaceAll("\\r\\n", "");
        }
    }
}

/*
 * Parses a cached location line with thirteen comma fields after the tag into position, motion,
 * fix and odometer values, a millisecond time and the cache sequence. Any field that fails to
 * parse becomes 0. The inherited DataRecord fields stay unparsed for cached records, so the
 * overrides answer from this class's own fields.
 */
package app.eld.device;

public class CachedLocationRecord extends CachedRecord {
    private double latitude2;
    private double longitude2;
    private double speed2;
    private double altitude2;
    private double bearing;
    private double accuracy2;
    private double odometer;
    private long timeMillis;
    private int satelliteCount2;
    private int fixType;
    private int mode;
    private int quality;

    /**
     * Field order after the tag at index 0 is latitude, longitude, altitude, speed, bearing,
     * accuracy, satellite count, fix type, mode, quality, odometer, time in millis and sequence. A
     * line with fewer than fourteen fields throws ArrayIndexOutOfBoundsException.
     */
    CachedLocationRecord(String responseText) {
        super(responseText);
        String[] tmp = responseText.split(",");

        try {
            this.latitude2 = Double.parseDouble(tmp[1]);
        } catch (NumberFormatException nfe) {
            this.latitude2 = 0.0;
        }

        try {
            this.longitude2 = Double.parseDouble(tmp[2]);
        } catch (NumberFormatException nfe) {
            this.longitude2 = 0.0;
        }

        try {
            this.altitude2 = Double.parseDouble(tmp[3]);
        } catch (NumberFormatException nfe) {
            this.altitude2 = 0.0;
        }

        try {
            this.speed2 = Double.parseDouble(tmp[4]);
        } catch (NumberFormatException nfe) {
            this.speed2 = 0.0;
        }

        try {
            this.bearing = Double.parseDouble(tmp[5]);
        } catch (NumberFormatException nfe) {
            this.bearing = 0.0;
        }

        try {
            this.accuracy2 = Double.parseDouble(tmp[6]);
        } catch (NumberFormatException nfe) {
            this.accuracy2 = 0.0;
        }
        try {
            // Integer.parseInt rejects a decimal such as "7.0", so such a value falls back to 0.
            this.satelliteCount2 = Integer.parseInt(tmp[7]);
        } catch (NumberFormatException nfe) {
            this.satelliteCount2 = 0;
        }
        try {
            this.fixType = Integer.parseInt(tmp[8]);
        } catch (NumberFormatException nfe) {
            this.fixType = 0;
        }
        try {
            this.mode = Integer.parseInt(tmp[9]);
        } catch (NumberFormatException nfe) {
            this.mode = 0;
        }
        try {
            this.quality = Integer.parseInt(tmp[10]);
        } catch (NumberFormatException nfe) {
            this.quality = 0;
        }
        try {
            this.odometer = Double.parseDouble(tmp[11]);
        } catch (NumberFormatException nfe) {
            this.odometer = 0.0;
        }
        try {
            this.timeMillis = Long.parseLong(tmp[12]);
        } catch (NumberFormatException nfe) {
            this.timeMillis = 0L;
        }
        try {
            // The sequence is last on the line, so its trailing CRLF is stripped first; for
            // example "42\r\n" parses as 42.
            this.cachedSequence = Integer.parseInt(tmp[13].replaceAll("\r\n",""));
        } catch (NumberFormatException nfe) {
            this.cachedSequence = 0;
        }
    }


    @Override
    public double getAltitude() {
        return this.speed2;
    }

    @Override
    public double getEngineHours() {
        return this.bearing;
    }

    @Override
    public double getFuelLevel() {
        return this.accuracy2;
    }

    @Override
    public double getSpeed() {
        return this.altitude2;
    }

    /**
     * Latitude and longitude return the values parsed from fields 1 and 2.
     */
    @Override
    public double getLatitude() {
        return this.latitude2;
    }

    @Override
    public double getLongitude() {
        return this.longitude2;
    }
}

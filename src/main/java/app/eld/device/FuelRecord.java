/*
 * Holds one fuel sensor reading parsed from a "Fuel:" line: six decimal measurements followed by
 * six integer counters and ids. Each value falls back to 0 when its field is malformed. The
 * no-text constructor leaves every field at 0 for use as a placeholder.
 */
package app.eld.device;

@SuppressWarnings("unused")
public class FuelRecord extends EldRecord {
    private double fuelVolume;
    private double fuelRate;
    private double pressure;
    private double temperatureC;
    private double density;
    private double tankLevel;
    private int pulseCount;
    private int flowCount;
    private int errorCount;
    private int statusCode;
    private int sensorId;
    private int sensorIndex;

    /**
     * All fields keep Java's default 0, and RecordRegistry uses this as its empty fuel record.
     */
    FuelRecord() {
    }

    /**
     * Parses the comma fields after the "Fuel: " prefix: volume, rate, pressure, temperature,
     * density and level, then integer counts and ids; the last one ends the CRLF-ended line.
     */
    FuelRecord(String recordText) {
        super(recordText);

        // EldRecord sets ELD_FUEL_RECORD for any FuelRecord, so this guard holds for every
        // instance built from text.
        if (this.getRecordType() == RecordType.ELD_FUEL_RECORD) {
            String[] tmp = recordText.split(",");
            // Example: "Fuel: 12.5,0.8,..." leaves "12.5" in field 0 for fuelVolume. A line with
            // fewer than twelve fields throws ArrayIndexOutOfBoundsException.
            tmp[0] = tmp[0].replace("Fuel: ", "");

            try {
                this.fuelVolume = Double.parseDouble(tmp[0]);
            } catch (NumberFormatException nfe) {
                this.fuelVolume = 0.0;
            }
            try {
                this.fuelRate = Double.parseDouble(tmp[1]);
            } catch (NumberFormatException nfe) {
                this.fuelRate = 0.0;
            }
            try {
                this.pressure = Double.parseDouble(tmp[2]);
            } catch (NumberFormatException nfe) {
                this.pressure = 0.0;
            }
            try {
                this.temperatureC = Double.parseDouble(tmp[3]);
            } catch (NumberFormatException nfe) {
                this.temperatureC = 0.0;
            }
            try {
                this.density = Double.parseDouble(tmp[4]);
            } catch (NumberFormatException nfe) {
                this.density = 0.0;
            }
            try {
                this.tankLevel = Double.parseDouble(tmp[5]);
            } catch (NumberFormatException nfe) {
                this.tankLevel = 0.0;
            }
            try {
                // Integer.parseInt accepts no surrounding spaces, unlike Double.parseDouble above,
                // so " 4" becomes 0 here while " 4.0" still parses in a decimal field.
                this.pulseCount = Integer.parseInt(tmp[6]);
            } catch (NumberFormatException nfe) {
                this.pulseCount = 0;
            }
            try {
                this.flowCount = Integer.parseInt(tmp[7]);
            } catch (NumberFormatException nfe) {
                this.flowCount = 0;
            }
            try {
                this.errorCount = Integer.parseInt(tmp[8]);
            } catch (NumberFormatException nfe) {
                this.errorCount = 0;
            }
            try {
                this.statusCode = Integer.parseInt(tmp[9]);
            } catch (NumberFormatException nfe) {
                this.statusCode = 0;
            }

            try {
                this.sensorId = Integer.parseInt(tmp[10]);
            } catch (NumberFormatException nfe) {
                this.sensorId = 0;
            }

            try {
                // trim drops the closing CRLF and any spaces; for example "3\r\n" parses as 3.
                this.sensorIndex = Integer.parseInt(tmp[11].trim());
            } catch (NumberFormatException nfe) {
                this.sensorIndex = 0;
            }
        }

    }
}

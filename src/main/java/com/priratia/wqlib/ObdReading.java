/*
 * Each packet produces a new ObdReading copied from the previous one, so values the packet does
 * not carry keep both their value and the time they were last set. update reads the kind byte and
 * either stores a text or walks the field list. Each decoded field goes to apply, which scales the
 * raw integer into its unit and stamps it with the packet's time.
 */
package com.priratia.wqlib;

import org.joda.time.DateTime;

/**
 * Vehicle values the device has reported so far, each with the time it came in. A packet is
 * either a VIN (kind 2, text), a device info text (kind 3), or fields (kind 1): per field one id
 * byte, one type byte as read by ByteUtils.decodeValue, then the value.
 */
public class ObdReading {
    static final int KIND_FIELDS = 1;
    static final int KIND_VIN = 2;
    static final int KIND_DEVICE_INFO = 3;

    static final int ODOMETER = 1;          // 0.1 km
    static final int ENGINE_HOURS = 2;      // 0.1 h
    static final int SPEED = 3;             // km/h
    static final int BATTERY_VOLTAGE = 4;   // mV
    static final int IGNITION_VOLTAGE = 5;  // mV
    static final int DEVICE_BATTERY = 6;    // %
    static final int DEVICE_TIME = 7;       // epoch seconds
    static final int SOURCE_TIME = 8;       // epoch seconds of the source packet

    private String vin;
    private Double odometer;
    private DateTime odometerTime;
    private Double engineHours;
    private DateTime engineHoursTime;
    private Double speed;
    private DateTime speedTime;
    private DateTime packetTime;
    private String deviceInfo;
    private Double batteryVoltage;
    private Double ignitionVoltage;
    private Long lastSourcePacketTimestamp;
    private Integer deviceBatteryPct;
    private DateTime deviceTime;

    ObdReading() {
        odometer = null;
    }

    private ObdReading(ObdReading o) {
        vin = o.vin;
        odometer = o.odometer;
        odometerTime = o.odometerTime;
        engineHours = o.engineHours;
        engineHoursTime = o.engineHoursTime;
        speed = o.speed;
        speedTime = o.speedTime;
        packetTime = o.packetTime;
        deviceInfo = o.deviceInfo;
        batteryVoltage = o.batteryVoltage;
        ignitionVoltage = o.ignitionVoltage;
        lastSourcePacketTimestamp = o.lastSourcePacketTimestamp;
        deviceBatteryPct = o.deviceBatteryPct;
        deviceTime = o.deviceTime;
    }

    /**
     * A new reading: this one with the packet's values applied.
     */
    ObdReading update(byte[] value) {
        // The receiver is never changed; WQSmartService swaps its reference to the returned copy,
        // so a reading already handed out keeps its values.
        ObdReading r = new ObdReading(this);
        // One timestamp is shared by every field of this packet and by packetTime.
        DateTime now = DateTime.now();
        r.packetTime = now;
        // A null or empty packet still yields a copy whose only change is packetTime.
        if (value == null || value.length == 0)
            return r;
        // The kind is a signed byte, so a first byte above 127 comes out negative and matches no
        // kind; unknown kinds only refresh packetTime.
        int kind = value[0];
        if (kind == KIND_VIN) {
            r.vin = ByteUtils.readString(1, value);
        } else if (kind == KIND_DEVICE_INFO) {
            r.deviceInfo = ByteUtils.readString(1, value);
        } else if (kind == KIND_FIELDS) {
            int i = 1;
            // Each field needs at least its id and type bytes; the loop ends when fewer than two
            // remain or when decodeValue returns null.
            while (i + 2 <= value.length) {
                int id = value[i] & 0xFF;
                int type = value[i + 1] & 0xFF;
                Integer v = ByteUtils.decodeValue(type, i + 2, value);
                if (v == null)
                    break;
                // Ids apply does not know are ignored, but the loop still steps over their value
                // bytes.
                r.apply(id, v, now);
                // The value length is the low four bits of the type byte: a field at i = 1 with
                // type 0x04 puts the next field at i = 7.
                i += 2 + (type & 0x0F);
            }
        }
        return r;
    }

    private void apply(int id, int v, DateTime now) {
        switch (id) {
            // Raw 12345 becomes 1234.5 km; the time is set only for odometer, engine hours and
            // speed.
            case ODOMETER: odometer = v / 10.0; odometerTime = now; break;
            case ENGINE_HOURS: engineHours = v / 10.0; engineHoursTime = now; break;
            case SPEED: speed = (double) v; speedTime = now; break;
            // Raw 12600 mV becomes 12.6 V.
            case BATTERY_VOLTAGE: batteryVoltage = v / 1000.0; break;
            case IGNITION_VOLTAGE: ignitionVoltage = v / 1000.0; break;
            case DEVICE_BATTERY: deviceBatteryPct = v; break;
            // Multiplying by a long keeps seconds-to-milliseconds from overflowing int.
            case DEVICE_TIME: deviceTime = new DateTime(v * 1000L); break;
            // Masking reads the value as unsigned 32-bit seconds, so raw -1 becomes 4294967295 s
            // before conversion to milliseconds.
            case SOURCE_TIME: lastSourcePacketTimestamp = (v & 0xFFFFFFFFL) * 1000L; break;
        }
    }

    /**
     * Each getter returns null until a packet has set that value.
     */
    public String getVin() { return vin; }
    public Double getOdometer() { return odometer; }
    public DateTime getOdometerTime() { return odometerTime; }
    public Double getEngineHours() { return engineHours; }
    public DateTime getEngineHoursTime() { return engineHoursTime; }
    public Double getSpeed() { return speed; }
    public DateTime getSpeedTime() { return speedTime; }
    public DateTime getPacketTime() { return packetTime; }
    public String getDeviceInfo() { return deviceInfo; }
    public Double getBatteryVoltage() { return batteryVoltage; }
    public Double getIgnitionVoltage() { return ignitionVoltage; }
    public Long getLastSourcePacketTimestamp() { return lastSourcePacketTimestamp; }
    public Integer getDeviceBatteryPct() { return deviceBatteryPct; }
    public DateTime getDeviceTime() { return deviceTime; }
}

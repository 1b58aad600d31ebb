/*
 * Holds one vehicle-bus reading in nullable boxed fields; each field is reached through one or
 * more getter and setter names. Whichever alias a device reader uses, the value lands in the same
 * field: setRpm(1500.0) makes getEngineSpeedRpm() return 1500.0. The static key strings and the
 * Companion getters hand out the same strings for callers that look values up by name.
 * getLocation, isIgnitionOn and isVbusConnected derive results from the raw fields, and copy()
 * duplicates the whole reading.
 */
package com.solnonia.vtlib.model.impl;

import android.location.Location;

import kotlin.jvm.internal.DefaultConstructorMarker;

import org.joda.time.DateTime;

/**
 * One reading of the vehicle bus. The fields that are stored and synced are those of the vbus_data
 * table (speeds in km/h, distances in km, engine hours in hours); the transient ones only travel
 * from the device readers to the app. The device readers name some values in their own way: those
 * names are kept as other accessors of the same value.
 */
public class VbusData extends Model implements Cloneable {
    /**
     * The single Companion, built through its marker constructor with null; callers reach the key
     * and label getters as VbusData.Companion.getSpeedKey() and the like.
     */
    public static final Companion Companion = new Companion((DefaultConstructorMarker) null);

    /**
     * Each VBUS_ string equals its own constant name. The Companion's label getters return these
     * same strings, so getSpeedLabel() and getVBUS_VEHICLE_SPEED_KPH() give the same value.
     */
    public static final String VBUS_SERIAL = "VBUS_SERIAL";
    public static final String VBUS_TIMESTAMP = "VBUS_TIMESTAMP";
    public static final String VBUS_VIN = "VBUS_VIN";
    public static final String VBUS_ENG_RPM = "VBUS_ENG_RPM";
    public static final String VBUS_ENG_TOTAL_HOURS = "VBUS_ENG_TOTAL_HOURS";
    public static final String VBUS_ENG_COOLANT_TEMP = "VBUS_ENG_COOLANT_TEMP";
    public static final String VBUS_HEADING = "VBUS_HEADING";
    public static final String VBUS_LATITUDE = "VBUS_LATITUDE";
    public static final String VBUS_LONGITUDE = "VBUS_LONGITUDE";
    public static final String VBUS_ODOMETER_KM = "VBUS_ODOMETER_KM";
    public static final String VBUS_HI_RES_ODOMETER = "VBUS_HI_RES_ODOMETER";
    public static final String VBUS_VEHICLE_SPEED_KPH = "VBUS_VEHICLE_SPEED_KPH";
    public static final String VBUS_PARKING_BRAKE = "VBUS_PARKING_BRAKE";
    public static final String VBUS_TRANS_GEAR = "VBUS_TRANS_GEAR";
    public static final String VBUS_FUEL_USED = "VBUS_FUEL_USED";
    public static final String VBUS_FUEL_LEVEL = "VBUS_FUEL_LEVEL";
    public static final String VBUS_FUEL_ECONOMY = "VBUS_FUEL_ECONOMY";

    /**
     * Lower-case keys. Speed, rpm, odometer and engine hours each pair with a matching _timestamp
     * key. Latitude and longitude share the one gps_timestamp key, and manager and
     * firmware_version have none.
     */
    public static final String KEY_MANAGER = "manager";
    public static final String KEY_FIRMWARE_VERSION = "firmware_version";
    public static final String KEY_VIN = "vin";
    public static final String KEY_ODOMETER = "odometer";
    public static final String KEY_ODOMETER_TIMESTAMP = "odometer_timestamp";
    public static final String KEY_ENGINE_HOURS = "engine_hours";
    public static final String KEY_ENGINE_HOURS_TIMESTAMP = "engine_hours_timestamp";
    public static final String KEY_SPEED = "speed";
    public static final String KEY_SPEED_TIMESTAMP = "speed_timestamp";
    public static final String KEY_RPM = "rpm";
    public static final String KEY_RPM_TIMESTAMP = "rpm_timestamp";
    public static final String KEY_LATITUDE = "latitude";
    public static final String KEY_LONGITUDE = "longitude";
    public static final String KEY_GPS_TIMESTAMP = "gps_timestamp";

    /**
     * Primitive, so it reads 0 until set; both userId and userServerId accessors use it.
     */
    private long userId;
    /**
     * Boxed, so null means no vehicle is linked; the vehicleId accessors read and write the same
     * field.
     */
    private Long assetId;
    /**
     * Also reachable as eventId; null means the reading is tied to no history record.
     */
    private Long driverHistoryId;
    private String vin;
    /**
     * Shared by six accessor names, so setting any one of them replaces the value all of them
     * return.
     */
    private DateTime timestamp;
    /**
     * In this and the other boxed fields, null means the reader reported nothing, which stays
     * distinct from a reported 0.0.
     */
    private Double batteryVoltage;
    private Double engineCoolantTemp;
    private Double engineOilPressure;
    private Double engineSpeedRpm;
    private Double engineTotalHours;
    private Double fuelRate;
    private Double fuelEconomy;
    private Double fuelTotalUsed;
    private Double highResOdometer;
    private Double odometer;
    private Double tripOdometer;
    private Boolean ignition;
    /**
     * Kept as an Integer code, while seatBelt, ignition and ptoStatus are Booleans.
     * setSeatbeltState turns an int into the Boolean.
     */
    private Integer parkingBrake;
    private Boolean ptoStatus;
    private Boolean seatBelt;
    private Double throttle;
    private Integer transCurrentGear;
    private Double vehicleSpeed;
    private Double latitude;
    private Double longitude;
    /**
     * Object cloning copies every field, so copy() carries these transient values as well as the
     * stored ones.
     */
    private transient String managerName;
    private transient String deviceInfo;
    private transient String serialNumber;
    private transient String firmwareVersion;
    private transient DateTime firmwareDate;
    private transient Integer heading;
    private transient DateTime gpsTimestamp;
    private transient DateTime speedTimestamp;
    private transient DateTime rpmTimestamp;
    private transient DateTime engineHoursTimestamp;
    private transient DateTime odometerTimestamp;
    /**
     * A separate field from odometer: no accessor converts between them, so
     * setOdometerMiles(100.0) leaves getOdometer() unchanged.
     */
    private transient Double odometerMiles;
    private transient DateTime odometerMilesTimestamp;
    /**
     * trueOdometer and derivedOdometer are independent of odometer and highResOdometer; nothing in
     * this class fills them from another field.
     */
    private transient Double trueOdometer;
    private transient Double derivedOdometer;
    private transient Double primaryVoltage;
    private transient DateTime primaryVoltageTime;
    private transient DateTime voltageTime;
    private transient DateTime vinTime;
    /**
     * fuelLevel (Integer) and fuelPercent (Double) are separate fields; setting one leaves the
     * other as it was.
     */
    private transient Integer fuelLevel;
    private transient Double fuelPercent;
    private transient DateTime fuelPercentTime;
    private transient Double engineLoad;
    private transient Integer engineStatus;
    private transient Integer checkEngineStatus;
    private transient Double acceleration;
    private transient Double deceleration;
    private transient Double signalStrength;
    private transient DateTime signalStrengthTime;
    private transient Integer satelliteCount;
    private transient Integer gpsAccuracy;
    private transient Boolean gpsStatus;
    private transient Boolean protocolState;
    private transient String faultCode;
    private transient DateTime faultCodeTimestamp;
    /**
     * These two timestamps are declared last, but their accessors sit with the heading and
     * fuel-used accessors below.
     */
    private transient DateTime fuelUsedTimestamp;
    private transient DateTime headingTimestamp;


    public final long getUserId() { return this.userId; }
    public final void setUserId(long value) { this.userId = value; }
    /**
     * Same field as getUserId, under the name that matches the server-side user id.
     */
    public final long getUserServerId() { return this.userId; }
    public final void setUserServerId(long value) { this.userId = value; }

    public final Long getAssetId() { return this.assetId; }
    public final void setAssetId(Long value) { this.assetId = value; }
    public final Long getVehicleId() { return this.assetId; }
    public final void setVehicleId(Long value) { this.assetId = value; }

    public final Long getDriverHistoryId() { return this.driverHistoryId; }
    public final void setDriverHistoryId(Long value) { this.driverHistoryId = value; }
    public final Long getEventId() { return this.driverHistoryId; }
    public final void setEventId(Long value) { this.driverHistoryId = value; }

    public final String getVin() { return this.vin; }
    public final void setVin(String value) { this.vin = value; }

    public final DateTime getTimestamp() { return this.timestamp; }
    public final void setTimestamp(DateTime value) { this.timestamp = value; }
    /**
     * Alias names for timestamp. setDeviceTime has no getter of its own; its value reads back
     * through getDeviceDateTime or any other timestamp getter.
     */
    public final DateTime getGlobalTimeStamp() { return this.timestamp; }
    public final void setGlobalTimeStamp(DateTime value) { this.timestamp = value; }
    public final DateTime getPacketTime() { return this.timestamp; }
    public final void setPacketTime(DateTime value) { this.timestamp = value; }
    public final DateTime getLastUpdateTime() { return this.timestamp; }
    public final void setLastUpdateTime(DateTime value) { this.timestamp = value; }
    public final DateTime getDeviceDateTime() { return this.timestamp; }
    public final void setDeviceDateTime(DateTime value) { this.timestamp = value; }
    public final void setDeviceTime(DateTime value) { this.timestamp = value; }

    public final Double getBatteryVoltage() { return this.batteryVoltage; }
    public final void setBatteryVoltage(Double value) { this.batteryVoltage = value; }
    /**
     * Battery voltage under three names. It is separate from primaryVoltage, so
     * setIgnitionVoltage(12.6) leaves getVoltage() unchanged.
     */
    public final Double getBatteryPotential() { return this.batteryVoltage; }
    public final void setBatteryPotential(Double value) { this.batteryVoltage = value; }
    public final Double getVoltage() { return this.batteryVoltage; }
    public final void setVoltage(Double value) { this.batteryVoltage = value; }

    /**
     * Coolant temperature; a setCoolantTemp(int) overload further down also writes this field.
     */
    public final Double getEngineCoolantTemp() { return this.engineCoolantTemp; }
    public final void setEngineCoolantTemp(Double value) { this.engineCoolantTemp = value; }
    public final Double getCoolantTemp() { return this.engineCoolantTemp; }
    public final void setCoolantTemp(Double value) { this.engineCoolantTemp = value; }

    public final Double getEngineOilPressure() { return this.engineOilPressure; }
    public final void setEngineOilPressure(Double value) { this.engineOilPressure = value; }
    public final Double getOilPressure() { return this.engineOilPressure; }
    public final void setOilPressure(Double value) { this.engineOilPressure = value; }

    /**
     * Engine speed under four names, all on engineSpeedRpm; its time lives in rpmTimestamp, which
     * none of these setters touch.
     */
    public final Double getEngineSpeedRpm() { return this.engineSpeedRpm; }
    public final void setEngineSpeedRpm(Double value) { this.engineSpeedRpm = value; }
    public final Double getEngineRpm() { return this.engineSpeedRpm; }
    public final void setEngineRpm(Double value) { this.engineSpeedRpm = value; }
    public final Double getRpm() { return this.engineSpeedRpm; }
    public final void setRpm(Double value) { this.engineSpeedRpm = value; }
    public final Double getEngineSpeed() { return this.engineSpeedRpm; }
    public final void setEngineSpeed(Double value) { this.engineSpeedRpm = value; }

    /**
     * Engine hours under three names. engineHoursTimestamp is not updated by these setters and
     * must be set on its own.
     */
    public final Double getEngineTotalHours() { return this.engineTotalHours; }
    public final void setEngineTotalHours(Double value) { this.engineTotalHours = value; }
    public final Double getEngineHours() { return this.engineTotalHours; }
    public final void setEngineHours(Double value) { this.engineTotalHours = value; }
    public final Double getEngineRunTime() { return this.engineTotalHours; }
    public final void setEngineRunTime(Double value) { this.engineTotalHours = value; }

    public final Double getFuelRate() { return this.fuelRate; }
    public final void setFuelRate(Double value) { this.fuelRate = value; }

    public final Double getFuelEconomy() { return this.fuelEconomy; }
    public final void setFuelEconomy(Double value) { this.fuelEconomy = value; }

    /**
     * Total fuel used under three names. setFuelUsed writes the amount, while setFuelUsedTime
     * writes fuelUsedTimestamp, a different field.
     */
    public final Double getFuelTotalUsed() { return this.fuelTotalUsed; }
    public final void setFuelTotalUsed(Double value) { this.fuelTotalUsed = value; }
    public final Double getTotalFuelUsed() { return this.fuelTotalUsed; }
    public final void setTotalFuelUsed(Double value) { this.fuelTotalUsed = value; }
    public final Double getFuelUsed() { return this.fuelTotalUsed; }
    public final void setFuelUsed(Double value) { this.fuelTotalUsed = value; }

    /**
     * High-resolution odometer, separate from odometer; a reader that sends both fills two fields
     * that are never compared.
     */
    public final Double getHighResOdometer() { return this.highResOdometer; }
    public final void setHighResOdometer(Double value) { this.highResOdometer = value; }
    public final Double getHiResTotalDistance() { return this.highResOdometer; }
    public final void setHiResTotalDistance(Double value) { this.highResOdometer = value; }

    public final Double getOdometer() { return this.odometer; }
    public final void setOdometer(Double value) { this.odometer = value; }
    /**
     * The odometer under four names, including odometerKm and totalDistance. odometerMiles is
     * another field and is never derived from this one.
     */
    public final Double getOdometerKm() { return this.odometer; }
    public final void setOdometerKm(Double value) { this.odometer = value; }
    public final Double getTotalDistance() { return this.odometer; }
    public final void setTotalDistance(Double value) { this.odometer = value; }
    public final Double getEngineOdometer() { return this.odometer; }
    public final void setEngineOdometer(Double value) { this.odometer = value; }

    /**
     * Trip distance under three names, separate from the total odometer fields.
     */
    public final Double getTripOdometer() { return this.tripOdometer; }
    public final void setTripOdometer(Double value) { this.tripOdometer = value; }
    public final Double getTripDistance() { return this.tripOdometer; }
    public final void setTripDistance(Double value) { this.tripOdometer = value; }
    public final Double getAccumulatedDistance() { return this.tripOdometer; }
    public final void setAccumulatedDistance(Double value) { this.tripOdometer = value; }

    /**
     * Three states: null means the reader did not report ignition. isIgnitionOn turns that into a
     * plain flag.
     */
    public final Boolean getIgnition() { return this.ignition; }
    public final void setIgnition(Boolean value) { this.ignition = value; }
    public final Boolean getIgnitionOn() { return this.ignition; }
    public final void setIgnitionOn(Boolean value) { this.ignition = value; }

    /**
     * The only accessor pair for parkingBrake; the code is stored exactly as the reader gives it.
     */
    public final Integer getParkingBrake() { return this.parkingBrake; }
    public final void setParkingBrake(Integer value) { this.parkingBrake = value; }

    public final Boolean getPtoStatus() { return this.ptoStatus; }
    public final void setPtoStatus(Boolean value) { this.ptoStatus = value; }
    public final Boolean getPtoEngaged() { return this.ptoStatus; }
    public final void setPtoEngaged(Boolean value) { this.ptoStatus = value; }

    public final Boolean getSeatBelt() { return this.seatBelt; }
    public final void setSeatBelt(Boolean value) { this.seatBelt = value; }
    public final Boolean getSeatBeltFastened() { return this.seatBelt; }
    public final void setSeatBeltFastened(Boolean value) { this.seatBelt = value; }

    public final Double getThrottle() { return this.throttle; }
    public final void setThrottle(Double value) { this.throttle = value; }
    public final Double getThrottlePosition() { return this.throttle; }
    public final void setThrottlePosition(Double value) { this.throttle = value; }

    /**
     * Gear under three names; setGearPosition(int) also writes this field.
     */
    public final Integer getTransCurrentGear() { return this.transCurrentGear; }
    public final void setTransCurrentGear(Integer value) { this.transCurrentGear = value; }
    public final Integer getCurrentGear() { return this.transCurrentGear; }
    public final void setCurrentGear(Integer value) { this.transCurrentGear = value; }
    public final Integer getTransGear() { return this.transCurrentGear; }
    public final void setTransGear(Integer value) { this.transCurrentGear = value; }

    /**
     * Vehicle speed under four names. speedTimestamp is a separate field that these setters leave
     * alone.
     */
    public final Double getVehicleSpeed() { return this.vehicleSpeed; }
    public final void setVehicleSpeed(Double value) { this.vehicleSpeed = value; }
    public final Double getSpeed() { return this.vehicleSpeed; }
    public final void setSpeed(Double value) { this.vehicleSpeed = value; }
    public final Double getSpeedKph() { return this.vehicleSpeed; }
    public final void setSpeedKph(Double value) { this.vehicleSpeed = value; }
    public final Double getVehicleSpeedKph() { return this.vehicleSpeed; }
    public final void setVehicleSpeedKph(Double value) { this.vehicleSpeed = value; }

    /**
     * getLocation needs both latitude and longitude, so setting one alone yields no Location.
     */
    public final Double getLatitude() { return this.latitude; }
    public final void setLatitude(Double value) { this.latitude = value; }
    public final Double getGpsLatitude() { return this.latitude; }
    public final void setGpsLatitude(Double value) { this.latitude = value; }

    public final Double getLongitude() { return this.longitude; }
    public final void setLongitude(Double value) { this.longitude = value; }
    public final Double getGpsLongitude() { return this.longitude; }
    public final void setGpsLongitude(Double value) { this.longitude = value; }

    /**
     * managerName under four names. isVbusConnected tests this field, and getLocation uses it as
     * the Location provider, so setDeviceLabel alone marks the reading connected.
     */
    public final String getManagerName() { return this.managerName; }
    public final void setManagerName(String value) { this.managerName = value; }
    public final String getManager() { return this.managerName; }
    public final void setManager(String value) { this.managerName = value; }
    public final String getDeviceLabel() { return this.managerName; }
    public final void setDeviceLabel(String value) { this.managerName = value; }
    public final String getDeviceTypeLabel() { return this.managerName; }
    public final void setDeviceTypeLabel(String value) { this.managerName = value; }

    public final String getDeviceInfo() { return this.deviceInfo; }
    public final void setDeviceInfo(String value) { this.deviceInfo = value; }

    /**
     * Serial number under three names, one field.
     */
    public final String getSerialNumber() { return this.serialNumber; }
    public final void setSerialNumber(String value) { this.serialNumber = value; }
    public final String getSerial() { return this.serialNumber; }
    public final void setSerial(String value) { this.serialNumber = value; }
    public final String getDeviceSerialNumber() { return this.serialNumber; }
    public final void setDeviceSerialNumber(String value) { this.serialNumber = value; }

    /**
     * Firmware version, also reachable as getVersion; firmwareDate is a separate field.
     */
    public final String getFirmwareVersion() { return this.firmwareVersion; }
    public final void setFirmwareVersion(String value) { this.firmwareVersion = value; }
    public final String getVersion() { return this.firmwareVersion; }
    public final void setVersion(String value) { this.firmwareVersion = value; }

    public final DateTime getFirmwareDate() { return this.firmwareDate; }
    public final void setFirmwareDate(DateTime value) { this.firmwareDate = value; }

    /**
     * heading has only this pair. Its time is reached through the HeadingTime names, which map to
     * headingTimestamp. setFuelUsedTime is a setter-only alias of fuelUsedTimestamp.
     */
    public final Integer getHeading() { return this.heading; }
    public final void setHeading(Integer value) { this.heading = value; }
    public final DateTime getHeadingTime() { return this.headingTimestamp; }
    public final void setHeadingTime(DateTime value) { this.headingTimestamp = value; }
    public final DateTime getFuelUsedTimestamp() { return this.fuelUsedTimestamp; }
    public final void setFuelUsedTimestamp(DateTime value) { this.fuelUsedTimestamp = value; }
    public final void setFuelUsedTime(DateTime value) { this.fuelUsedTimestamp = value; }

    /**
     * GPS timestamp under six getter names plus the setter-only setLocationTime, all on one field
     * shared by latitude and longitude.
     */
    public final DateTime getGpsTimestamp() { return this.gpsTimestamp; }
    public final void setGpsTimestamp(DateTime value) { this.gpsTimestamp = value; }
    public final DateTime getLocationTimestamp() { return this.gpsTimestamp; }
    public final void setLocationTimestamp(DateTime value) { this.gpsTimestamp = value; }
    public final DateTime getPositionTime() { return this.gpsTimestamp; }
    public final void setPositionTime(DateTime value) { this.gpsTimestamp = value; }
    public final DateTime getPositionTimestamp() { return this.gpsTimestamp; }
    public final void setPositionTimestamp(DateTime value) { this.gpsTimestamp = value; }
    public final DateTime getPositionTimeStamp() { return this.gpsTimestamp; }
    public final void setPositionTimeStamp(DateTime value) { this.gpsTimestamp = value; }
    public final void setLocationTime(DateTime value) { this.gpsTimestamp = value; }

    /**
     * Speed timestamp under five names, one field.
     */
    public final DateTime getSpeedTimestamp() { return this.speedTimestamp; }
    public final void setSpeedTimestamp(DateTime value) { this.speedTimestamp = value; }
    public final DateTime getSpeedTime() { return this.speedTimestamp; }
    public final void setSpeedTime(DateTime value) { this.speedTimestamp = value; }
    public final DateTime getSpeedTimeStamp() { return this.speedTimestamp; }
    public final void setSpeedTimeStamp(DateTime value) { this.speedTimestamp = value; }
    public final DateTime getVehicleSpeedTime() { return this.speedTimestamp; }
    public final void setVehicleSpeedTime(DateTime value) { this.speedTimestamp = value; }
    public final DateTime getVehicleSpeedTimestamp() { return this.speedTimestamp; }
    public final void setVehicleSpeedTimestamp(DateTime value) { this.speedTimestamp = value; }

    /**
     * Rpm timestamp under several names. setEngineRpmTime is setter-only, and its value reads back
     * through any rpm timestamp getter.
     */
    public final DateTime getRpmTimestamp() { return this.rpmTimestamp; }
    public final void setRpmTimestamp(DateTime value) { this.rpmTimestamp = value; }
    public final DateTime getRpmTime() { return this.rpmTimestamp; }
    public final void setRpmTime(DateTime value) { this.rpmTimestamp = value; }
    public final DateTime getEngineRpmTimestamp() { return this.rpmTimestamp; }
    public final void setEngineRpmTimestamp(DateTime value) { this.rpmTimestamp = value; }
    public final void setEngineRpmTime(DateTime value) { this.rpmTimestamp = value; }
    public final DateTime getEngineRpmTimeStamp() { return this.rpmTimestamp; }
    public final void setEngineRpmTimeStamp(DateTime value) { this.rpmTimestamp = value; }
    public final DateTime getEngineSpeedTimestamp() { return this.rpmTimestamp; }
    public final void setEngineSpeedTimestamp(DateTime value) { this.rpmTimestamp = value; }

    /**
     * Engine hours timestamp under three names, one field.
     */
    public final DateTime getEngineHoursTimestamp() { return this.engineHoursTimestamp; }
    public final void setEngineHoursTimestamp(DateTime value) { this.engineHoursTimestamp = value; }
    public final DateTime getEngineHoursTime() { return this.engineHoursTimestamp; }
    public final void setEngineHoursTime(DateTime value) { this.engineHoursTimestamp = value; }
    public final DateTime getEngineHoursTimeStamp() { return this.engineHoursTimestamp; }
    public final void setEngineHoursTimeStamp(DateTime value) { this.engineHoursTimestamp = value; }

    /**
     * Odometer timestamp under five names. odometerMilesTimestamp is separate and is not touched
     * by these setters.
     */
    public final DateTime getOdometerTimestamp() { return this.odometerTimestamp; }
    public final void setOdometerTimestamp(DateTime value) { this.odometerTimestamp = value; }
    public final DateTime getOdometerTime() { return this.odometerTimestamp; }
    public final void setOdometerTime(DateTime value) { this.odometerTimestamp = value; }
    public final DateTime getOdometerTimeStamp() { return this.odometerTimestamp; }
    public final void setOdometerTimeStamp(DateTime value) { this.odometerTimestamp = value; }
    public final DateTime getOdometerKmTimestamp() { return this.odometerTimestamp; }
    public final void setOdometerKmTimestamp(DateTime value) { this.odometerTimestamp = value; }
    public final DateTime getTotalDistanceTimestamp() { return this.odometerTimestamp; }
    public final void setTotalDistanceTimestamp(DateTime value) { this.odometerTimestamp = value; }

    public final Double getOdometerMiles() { return this.odometerMiles; }
    public final void setOdometerMiles(Double value) { this.odometerMiles = value; }

    public final DateTime getOdometerMilesTimestamp() { return this.odometerMilesTimestamp; }
    public final void setOdometerMilesTimestamp(DateTime value) { this.odometerMilesTimestamp = value; }

    public final Double getTrueOdometer() { return this.trueOdometer; }
    public final void setTrueOdometer(Double value) { this.trueOdometer = value; }

    public final Double getDerivedOdometer() { return this.derivedOdometer; }
    public final void setDerivedOdometer(Double value) { this.derivedOdometer = value; }

    /**
     * primaryVoltage also takes the setter-only setIgnitionVoltage. It is independent of
     * batteryVoltage.
     */
    public final Double getPrimaryVoltage() { return this.primaryVoltage; }
    public final void setPrimaryVoltage(Double value) { this.primaryVoltage = value; }
    public final void setIgnitionVoltage(Double value) { this.primaryVoltage = value; }

    public final DateTime getPrimaryVoltageTime() { return this.primaryVoltageTime; }
    public final void setPrimaryVoltageTime(DateTime value) { this.primaryVoltageTime = value; }

    /**
     * voltageTime and primaryVoltageTime are separate fields; neither voltage setter updates
     * either one.
     */
    public final DateTime getVoltageTime() { return this.voltageTime; }
    public final void setVoltageTime(DateTime value) { this.voltageTime = value; }

    public final DateTime getVinTime() { return this.vinTime; }
    public final void setVinTime(DateTime value) { this.vinTime = value; }

    public final Integer getFuelLevel() { return this.fuelLevel; }
    public final void setFuelLevel(Integer value) { this.fuelLevel = value; }

    /**
     * Fuel percent under two names; fuelPercentTime must be set separately.
     */
    public final Double getFuelPercent() { return this.fuelPercent; }
    public final void setFuelPercent(Double value) { this.fuelPercent = value; }
    public final Double getFuelLevelPercent() { return this.fuelPercent; }
    public final void setFuelLevelPercent(Double value) { this.fuelPercent = value; }

    public final DateTime getFuelPercentTime() { return this.fuelPercentTime; }
    public final void setFuelPercentTime(DateTime value) { this.fuelPercentTime = value; }

    public final Double getEngineLoad() { return this.engineLoad; }
    public final void setEngineLoad(Double value) { this.engineLoad = value; }

    public final Integer getEngineStatus() { return this.engineStatus; }
    public final void setEngineStatus(Integer value) { this.engineStatus = value; }

    public final Integer getCheckEngineStatus() { return this.checkEngineStatus; }
    public final void setCheckEngineStatus(Integer value) { this.checkEngineStatus = value; }

    public final Double getAcceleration() { return this.acceleration; }
    public final void setAcceleration(Double value) { this.acceleration = value; }

    public final Double getDeceleration() { return this.deceleration; }
    public final void setDeceleration(Double value) { this.deceleration = value; }

    public final Double getSignalStrength() { return this.signalStrength; }
    public final void setSignalStrength(Double value) { this.signalStrength = value; }

    public final DateTime getSignalStrengthTime() { return this.signalStrengthTime; }
    public final void setSignalStrengthTime(DateTime value) { this.signalStrengthTime = value; }

    public final Integer getSatelliteCount() { return this.satelliteCount; }
    public final void setSatelliteCount(Integer value) { this.satelliteCount = value; }

    public final Integer getGpsAccuracy() { return this.gpsAccuracy; }
    public final void setGpsAccuracy(Integer value) { this.gpsAccuracy = value; }

    public final Boolean getGpsStatus() { return this.gpsStatus; }
    public final void setGpsStatus(Boolean value) { this.gpsStatus = value; }

    public final Boolean getProtocolState() { return this.protocolState; }
    public final void setProtocolState(Boolean value) { this.protocolState = value; }

    public final String getFaultCode() { return this.faultCode; }
    public final void setFaultCode(String value) { this.faultCode = value; }

    public final DateTime getFaultCodeTimestamp() { return this.faultCodeTimestamp; }
    public final void setFaultCodeTimestamp(DateTime value) { this.faultCodeTimestamp = value; }

    /** The ignition as a plain flag: false when unknown. */
    public final boolean isIgnitionOn() {
        // Null-safe: null and FALSE both give false, so an unreported ignition reads as off.
        return Boolean.TRUE.equals(this.ignition);
    }

    /**
     * Overload beside setCoolantTemp(Double). setCoolantTemp(90) picks this one and stores 90.0,
     * while a null argument resolves to the Double setter.
     */
    public final void setCoolantTemp(int value) {
        this.engineCoolantTemp = Double.valueOf(value);
    }

    public final void setEngineStatus(boolean on) {
        // Stores 1 for true and 0 for false; the Integer setter above can store any other code.
        this.engineStatus = on ? 1 : 0;
    }

    public final void setSeatbeltState(int state) {
        // Any nonzero state counts as fastened: 2 or -1 give true, and only 0 gives false.
        this.seatBelt = state != 0;
    }

    public final void setGearPosition(int gear) {
        // The int is boxed into transCurrentGear, the same field as setTransGear and
        // setCurrentGear.
        this.transCurrentGear = gear;
    }

    /** The position, or null while latitude or longitude is missing. */
    public final Location getLocation() {
        // Both coordinates must be set; one null returns null rather than a half-filled position.
        if (this.latitude == null || this.longitude == null) {
            return null;
        }
        // A new Location is built on each call, with managerName as its provider. Changing the
        // returned object does not change this reading, and only latitude and longitude are set.
        Location location = new Location(this.managerName);
        location.setLatitude(this.latitude);
        location.setLongitude(this.longitude);
        return location;
    }

    /** True once a device reader has filled this reading. */
    public final boolean isVbusConnected() {
        // Only managerName is tested, so a reading with position or speed but no manager name
        // reports not connected.
        return this.managerName != null;
    }

    /**
     * Returns a field-by-field duplicate. The fields declared here hold Strings, boxed numbers and
     * Joda DateTime values, which cannot be changed in place, so editing the copy through its
     * setters leaves the original as it was.
     */
    public final VbusData copy() {
        try {
            return (VbusData) super.clone();
        } catch (CloneNotSupportedException e) {
            // The checked CloneNotSupportedException is rethrown as an AssertionError, so copy()
            // declares no exception.
            throw new AssertionError(e);
        }
    }

    /** Keys and labels of the readings, as the device readers and the vehicle-bus commands name them. */
    public static final class Companion {
        /**
         * Private, so outside code builds the Companion only through the marker constructor, as
         * the static field above does.
         */
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        /**
         * These return the VBUS_ strings unchanged; each equals its constant name.
         */
        public final String getVBUS_VEHICLE_SPEED_KPH() { return VBUS_VEHICLE_SPEED_KPH; }
        public final String getVBUS_ENG_RPM() { return VBUS_ENG_RPM; }
        public final String getVBUS_ENG_COOLANT_TEMP() { return VBUS_ENG_COOLANT_TEMP; }
        public final String getVBUS_ENG_TOTAL_HOURS() { return VBUS_ENG_TOTAL_HOURS; }
        public final String getVBUS_FUEL_LEVEL() { return VBUS_FUEL_LEVEL; }
        public final String getVBUS_FUEL_ECONOMY() { return VBUS_FUEL_ECONOMY; }
        public final String getVBUS_HI_RES_ODOMETER() { return VBUS_HI_RES_ODOMETER; }
        public final String getVBUS_ODOMETER_KM() { return VBUS_ODOMETER_KM; }
        public final String getVBUS_VIN() { return VBUS_VIN; }
        /**
         * Return the lower-case KEY_ strings. The timestamp keys, KEY_MANAGER,
         * KEY_FIRMWARE_VERSION and KEY_VIN have no getter here and are read from the static
         * fields.
         */
        public final String getLatitudeKey() { return KEY_LATITUDE; }
        public final String getLongitudeKey() { return KEY_LONGITUDE; }
        public final String getSpeedKey() { return KEY_SPEED; }
        public final String getRpmKey() { return KEY_RPM; }
        public final String getOdometerKey() { return KEY_ODOMETER; }
        public final String getEngineHoursKey() { return KEY_ENGINE_HOURS; }
        /**
         * Each label returns the same VBUS_ string as the matching getter above, so getVinLabel()
         * equals getVBUS_VIN().
         */
        public final String getSpeedLabel() { return VBUS_VEHICLE_SPEED_KPH; }
        public final String getEngineRpmLabel() { return VBUS_ENG_RPM; }
        public final String getEngineHoursLabel() { return VBUS_ENG_TOTAL_HOURS; }
        public final String getTotalDistanceLabel() { return VBUS_ODOMETER_KM; }
        public final String getVinLabel() { return VBUS_VIN; }
    }
}

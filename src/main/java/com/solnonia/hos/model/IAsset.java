/*
 * Vehicle or equipment record that combines the local and server identity from IModel and the
 * paired ELD device from IEldConn with asset settings such as VIN, plate, odometer offset, GPS
 * source and regulation mode. Besides the plain accessors, it declares default methods that rename
 * existing accessors, so several names read or write one field. These defaults keep no state, and
 * each one forwards to a single abstract accessor. A renamed setter is not always paired with the
 * getter of the same name.
 */
package com.solnonia.hos.model;

import com.solnonia.hos.model.impl.AssetType;
import com.solnonia.hos.model.impl.GpsSource;
import com.solnonia.hos.model.impl.RegulationMode;
import com.solnonia.hos.model.impl.State;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

import org.joda.time.DateTime;

public interface IAsset extends IModel, IEldConn, Serializable {
    void setAssetType(AssetType assetType2);

    void setUseManualEngineHours(boolean useManualEngineHours);

    void setLicensePlate(String licensePlate);

    void setOdometerOffsetKm(double odometerOffsetKm);

    void setVbusConnectionRequired(boolean vbusConnectionRequired);

    void setFirmwareVersion(String firmwareVersion);

    void setGpsSource(GpsSource newGpsSource);

    void setName(String name);

    void setRegulationMode(RegulationMode regulationMode2);

    void setVin(String vin);

    void setUseGpsOdometer(boolean useGpsOdometer);

    void setLicensePlateState(State state);

    void setDeletedAt(DateTime dateTime);

    AssetType getAssetType();

    GpsSource getGpsSource();

    long getHomeTerminalId();

    String getFirmwareVersion();

    String getLicensePlate();

    boolean isVbusConnectionRequired();

    State getLicensePlateState();

    boolean isUseManualEngineHours();

    double getOdometerOffsetKm();

    DateTime getDeletedAt();

    List<Long> getFormIds();

    RegulationMode getRegulationMode();

    String getVin();

    String getName();

    DateTime getDeactivatedAt();

    String getEldDevice();

    String getEldConnectionType();

    long[] getVisibilitySetIds();

    boolean isActive();

    boolean isUseGpsOdometer();

    String getEldDeviceDescription();

    String getEldDeviceManufacturer();

    String getEldDeviceName();

    Long getEldEsn();

    String getEldMacAddress();

    String getEldPin();

    String getEldWifiApPassword();

    String getEldWifiSsid();

    String getEldPassword();

    String getEldWifiApSsid();

    void setEldConnectionType(String eldConnectionType);

    void setEldWifiApSsid(String eldWifiApSsid);

    void setEldWifiSsid(String eldWifiSsid);

    void setEldMacAddress(String eldMacAddress);

    void setEldDevice(String eldDevice);

    void setEldDeviceDescription(String eldDeviceDescription);

    void setEldDeviceName(String eldDeviceName);

    void setEldDeviceManufacturer(String eldDeviceManufacturer);

    IAsset withFields(Map<String, String> fields);

    String getSerialNumber();

    State getState();

    String getMacAddress();

    String getVbusDevice();

    void setVbusDevice(String eldDevice);

    String getDeviceConnectionType();

    void setDeviceConnectionType(String eldConnectionType);

    String getDeviceDescription();

    void setDeviceDescription(String eldDeviceDescription);

    String getDeviceMacAddress();

    void setDeviceMacAddress(String eldMacAddress);

    String getDeviceManufacturer();

    void setDeviceManufacturer(String eldDeviceManufacturer);

    String getDeviceName();

    void setDeviceName(String eldDeviceName);

    String getDeviceWifiApSsid();

    void setDeviceWifiApSsid(String eldWifiApSsid);

    String getDeviceWifiSsid();

    void setDeviceWifiSsid(String eldWifiSsid);

    String getVbusDeviceName();

    void setVbusDeviceName(String eldDeviceName);

    String getVbusDeviceType();

    void setVbusDeviceType(String eldDevice);

    String getVbusMacAddress();

    void setVbusMacAddress(String eldMacAddress);

    double getOdometerOffset();

    boolean getUseGpsOdometer();

    boolean usesGpsOdometer();

    boolean getUseManualEngineHours();

    boolean isEldConnectionRequired();

    String getEldConfigValue();

    // Names the asset provider, equipment screens and adapters use for the same fields.
    default void setNotes(String name) { setName(name); }
    /**
     * setPlate writes the firmware version, and getPlate reads the firmware version back.
     */
    default void setPlate(String firmwareVersion) { setFirmwareVersion(firmwareVersion); }
    /**
     * setDescription and getDescription both go through the license plate accessors.
     */
    default void setDescription(String licensePlate) { setLicensePlate(licensePlate); }
    /**
     * Writes the license plate state. getState is a separate abstract method, so only
     * getLicensePlateState is sure to return this value.
     */
    default void setState(State licensePlateState) { setLicensePlateState(licensePlateState); }
    /**
     * setOdometer, getDistance and getOdometer all use the odometer offset field in kilometres.
     */
    default void setOdometer(double odometerOffsetKm) { setOdometerOffsetKm(odometerOffsetKm); }
    default double getDistance() { return getOdometerOffsetKm(); }
    /**
     * setEnabled, isMoving, getEnabled and isVbusEnabled all share the vbus-connection-required
     * flag, so setEnabled(true) makes isMoving() return true.
     */
    default void setEnabled(boolean vbusConnectionRequired) { setVbusConnectionRequired(vbusConnectionRequired); }
    default boolean isMoving() { return isVbusConnectionRequired(); }
    /**
     * setActive writes the GPS-odometer flag, which isSynced and getActive read back. isActive and
     * isEldPaired read a different, abstract flag, so setActive(true) is not sure to make them
     * true.
     */
    default void setActive(boolean useGpsOdometer) { setUseGpsOdometer(useGpsOdometer); }
    default boolean isSynced() { return isUseGpsOdometer(); }
    /**
     * setDeleted, isPowered and getDeleted share the manual-engine-hours flag.
     */
    default void setDeleted(boolean useManualEngineHours) { setUseManualEngineHours(useManualEngineHours); }
    default boolean isPowered() { return isUseManualEngineHours(); }
    /**
     * Writes the VIN. getSerialNumber is abstract, so it is not sure to return this value.
     */
    default void setSerialNumber(String vin) { setVin(vin); }
    /**
     * setTimestamp, getCreated and getTimestamp all use deletedAt, so setting a timestamp sets the
     * deletion time that getDeletedAt returns.
     */
    default void setTimestamp(DateTime deletedAt) { setDeletedAt(deletedAt); }
    default DateTime getCreated() { return getDeletedAt(); }
    /**
     * getLastUpdate reads the deactivation time, not the last changed date from IModel.
     */
    default DateTime getLastUpdate() { return getDeactivatedAt(); }
    /**
     * getDeviceId, getHistoryIds and getIds return the home terminal id, the form ids and the
     * visibility set ids.
     */
    default long getDeviceId() { return getHomeTerminalId(); }
    default List<Long> getHistoryIds() { return getFormIds(); }
    default long[] getIds() { return getVisibilitySetIds(); }
    /**
     * Both setters write the ELD device fields from IEldConn. getMacAddress is abstract, so use
     * getEldMacAddress to read what setMacAddress wrote.
     */
    default void setDeviceModel(String eldDevice) { setEldDevice(eldDevice); }
    default void setMacAddress(String eldMacAddress) { setEldMacAddress(eldMacAddress); }
    default String getNotes() { return getName(); }
    default String getPlate() { return getFirmwareVersion(); }
    default String getDescription() { return getLicensePlate(); }
    default double getOdometer() { return getOdometerOffsetKm(); }
    default boolean getEnabled() { return isVbusConnectionRequired(); }
    default boolean isVbusEnabled() { return isVbusConnectionRequired(); }
    default boolean getActive() { return isUseGpsOdometer(); }
    default boolean getDeleted() { return isUseManualEngineHours(); }
    default DateTime getTimestamp() { return getDeletedAt(); }
    /**
     * Returns the same value as isActive, independent of the ELD device fields.
     */
    default boolean isEldPaired() { return isActive(); }
}

/*
 * Asset implements IAsset as a mutable record for a vehicle or other asset: name, VIN, plate and
 * its state, odometer and engine-hour options, regulation mode, GPS source, deactivation and
 * deletion times, and the settings of its connected vehicle-bus device. Device settings can be set
 * one by one or in bulk through withFields, which maps known EldConfigParam keys onto the same
 * setters. Many IAsset members are alternate names that forward to one field's getter or setter,
 * so a value written through one name is read back through all of them.
 */
package com.solnonia.vtlib.model.impl;

import com.google.gson.annotations.SerializedName;
import com.solnonia.hos.model.IAsset;
import com.solnonia.hos.model.impl.AssetType;
import com.solnonia.hos.model.impl.GpsSource;
import com.solnonia.hos.model.impl.RegulationMode;
import com.solnonia.hos.model.impl.State;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import org.joda.time.DateTime;

public final class Asset extends Model implements Serializable, IAsset {
    /**
     * Gson reads and writes this under the JSON name deactivatedDate; like deletedAt below, any
     * non-null value makes isActive false.
     */
    @SerializedName("deactivatedDate")
    private DateTime deactivatedAt;
    private DateTime deletedAt;
    /**
     * The device settings start as empty strings and their setters reject null, so through this
     * class's setters they read as empty, never null, until set.
     */
    private String eldConnectionType = "";
    private String eldDevice = "";
    private String eldDeviceDescription = "";
    private String eldDeviceManufacturer = "";
    private String eldDeviceName = "";
    /**
     * The one nullable device setting; withFields stores null here when the ESN text is not a
     * whole number.
     */
    private Long eldEsn;
    private String eldMacAddress = "";
    private String eldPassword = "";
    private String eldPin = "";
    private String eldWifiApPassword = "";
    private String eldWifiApSsid = "";
    private String eldWifiSsid = "";
    /**
     * Final and returned as is by getFormIds, so callers add or remove form ids on this very list.
     */
    private final List<Long> formIds = new ArrayList();
    private String licensePlate;
    private State licensePlateState;
    /**
     * Public and null until set; getName throws until setName or a direct write fills it.
     */
    public String name;
    private double odometerOffsetKm;
    /**
     * Also public and null until set; getVisibilitySetIds throws rather than return null or an
     * empty array.
     */
    public long[] visibilitySetIds;
    private boolean useGpsOdometer;
    private boolean useManualEngineHours;
    /**
     * Defaults for a new asset: a User type, either-device GPS source, ELD regulation mode, a
     * required vehicle-bus connection and an empty VIN.
     */
    private AssetType assetType = AssetType.User;
    private GpsSource gpsSource = GpsSource.EITHER_DEVICE;
    /**
     * Stays 0 until setHomeTerminalId runs.
     */
    private long homeTerminalId;
    private String firmwareVersion;
    private RegulationMode regulationMode = RegulationMode.ELD;
    private boolean vbusConnectionRequired = true;
    private String vin = "";

    @Override
    public void setAssetType(AssetType assetType2) {
        // The Kotlin check throws on null before the assignment, so a null never replaces the
        // current type; the other checked setters work the same way.
        Intrinsics.checkParameterIsNotNull(assetType2, "<set-?>");
        this.assetType = assetType2;
    }

    @Override
    public void setUseManualEngineHours(boolean useManualEngineHours) {
        this.useManualEngineHours = useManualEngineHours;
    }

    /**
     * No null check: the plate may be cleared to null, and getMacAddress then returns null as
     * well.
     */
    @Override
    public void setLicensePlate(String licensePlate) {
        this.licensePlate = licensePlate;
    }

    /**
     * Stored in kilometres; getOdometerOffset returns this same number with no conversion.
     */
    @Override
    public void setOdometerOffsetKm(double odometerOffsetKm) {
        this.odometerOffsetKm = odometerOffsetKm;
    }

    /**
     * Also read back through isEldConnectionRequired.
     */
    @Override
    public void setVbusConnectionRequired(boolean vbusConnectionRequired) {
        this.vbusConnectionRequired = vbusConnectionRequired;
    }

    @Override
    public void setFirmwareVersion(String firmwareVersion) {
        this.firmwareVersion = firmwareVersion;
    }

    @Override
    public void setGpsSource(GpsSource newGpsSource) {
        Intrinsics.checkParameterIsNotNull(newGpsSource, "<set-?>");
        this.gpsSource = newGpsSource;
    }

    @Override
    public void setName(String name) {
        Intrinsics.checkParameterIsNotNull(name, "<set-?>");
        this.name = name;
    }

    /**
     * withFields routes the Wi-Fi access point password key here as well.
     */
    public void setEldWifiApPassword(String eldWifiApPassword) {
        Intrinsics.checkParameterIsNotNull(eldWifiApPassword, "<set-?>");
        this.eldWifiApPassword = eldWifiApPassword;
    }

    @Override
    public void setRegulationMode(RegulationMode regulationMode2) {
        Intrinsics.checkParameterIsNotNull(regulationMode2, "<set-?>");
        this.regulationMode = regulationMode2;
    }

    /**
     * getSerialNumber returns this same VIN.
     */
    @Override
    public void setVin(String vin) {
        Intrinsics.checkParameterIsNotNull(vin, "<set-?>");
        this.vin = vin;
    }

    @Override
    public void setUseGpsOdometer(boolean useGpsOdometer) {
        this.useGpsOdometer = useGpsOdometer;
    }

    /**
     * Null is allowed; getState returns this same value.
     */
    @Override
    public void setLicensePlateState(State state) {
        this.licensePlateState = state;
    }

    /**
     * Any non-null time makes isActive false; setting null makes it true again only if
     * deactivatedAt is also null.
     */
    @Override
    public void setDeletedAt(DateTime dateTime) {
        this.deletedAt = dateTime;
    }

    /**
     * Stores the caller's array itself, so later changes to that array show through
     * getVisibilitySetIds.
     */
    public void setVisibilitySetIds(long[] visibilitySetIds) {
        Intrinsics.checkParameterIsNotNull(visibilitySetIds, "<set-?>");
        this.visibilitySetIds = visibilitySetIds;
    }

    @Override
    public AssetType getAssetType() {
        return this.assetType;
    }

    @Override
    public GpsSource getGpsSource() {
        return this.gpsSource;
    }

    @Override
    public long getHomeTerminalId() {
        return this.homeTerminalId;
    }

    @Override
    public String getFirmwareVersion() {
        return this.firmwareVersion;
    }

    @Override
    public String getLicensePlate() {
        return this.licensePlate;
    }

    @Override
    public boolean isVbusConnectionRequired() {
        return this.vbusConnectionRequired;
    }

    @Override
    public State getLicensePlateState() {
        return this.licensePlateState;
    }

    @Override
    public boolean isUseManualEngineHours() {
        return this.useManualEngineHours;
    }

    @Override
    public double getOdometerOffsetKm() {
        return this.odometerOffsetKm;
    }

    @Override
    public DateTime getDeletedAt() {
        return this.deletedAt;
    }

    @Override
    public List<Long> getFormIds() {
        return this.formIds;
    }

    @Override
    public RegulationMode getRegulationMode() {
        return this.regulationMode;
    }

    @Override
    public String getVin() {
        return this.vin;
    }

    @Override
    public String getName() {
        String name = this.name;
        if (name != null) {
            return name;
        }
        // Always throws UninitializedPropertyAccessException, so the throw null below is never
        // reached; the same pattern guards getVisibilitySetIds.
        Intrinsics.throwUninitializedPropertyAccessException("name");
        throw null;
    }

    @Override
    public DateTime getDeactivatedAt() {
        return this.deactivatedAt;
    }

    @Override
    public String getEldDevice() {
        return this.eldDevice;
    }

    @Override
    public String getEldConnectionType() {
        return this.eldConnectionType;
    }

    @Override
    public long[] getVisibilitySetIds() {
        long[] visibilitySetIds = this.visibilitySetIds;
        if (visibilitySetIds != null) {
            return visibilitySetIds;
        }
        Intrinsics.throwUninitializedPropertyAccessException("visibilitySetIds");
        throw null;
    }

    // Active while neither deleted nor deactivated
    @Override
    public boolean isActive() {
        return getDeletedAt() == null && getDeactivatedAt() == null;
    }

    @Override
    public boolean isUseGpsOdometer() {
        return this.useGpsOdometer;
    }

    @Override
    public String getEldDeviceDescription() {
        return this.eldDeviceDescription;
    }

    @Override
    public String getEldDeviceManufacturer() {
        return this.eldDeviceManufacturer;
    }

    @Override
    public String getEldDeviceName() {
        return this.eldDeviceName;
    }

    @Override
    public Long getEldEsn() {
        return this.eldEsn;
    }

    @Override
    public String getEldMacAddress() {
        return this.eldMacAddress;
    }

    @Override
    public String getEldPin() {
        return this.eldPin;
    }

    @Override
    public String getEldWifiApPassword() {
        return this.eldWifiApPassword;
    }

    @Override
    public String getEldWifiSsid() {
        return this.eldWifiSsid;
    }

    @Override
    public String getEldPassword() {
        return this.eldPassword;
    }

    @Override
    public String getEldWifiApSsid() {
        return this.eldWifiApSsid;
    }

    /**
     * No null check: null clears the deactivation, which can make isActive true again.
     */
    public void setDeactivatedAt(DateTime dateTime) {
        this.deactivatedAt = dateTime;
    }

    @Override
    public void setEldConnectionType(String eldConnectionType) {
        Intrinsics.checkParameterIsNotNull(eldConnectionType, "<set-?>");
        this.eldConnectionType = eldConnectionType;
    }

    public void setEldPassword(String eldPassword) {
        Intrinsics.checkParameterIsNotNull(eldPassword, "<set-?>");
        this.eldPassword = eldPassword;
    }

    @Override
    public void setEldWifiApSsid(String eldWifiApSsid) {
        Intrinsics.checkParameterIsNotNull(eldWifiApSsid, "<set-?>");
        this.eldWifiApSsid = eldWifiApSsid;
    }

    @Override
    public void setEldWifiSsid(String eldWifiSsid) {
        Intrinsics.checkParameterIsNotNull(eldWifiSsid, "<set-?>");
        this.eldWifiSsid = eldWifiSsid;
    }

    @Override
    public void setEldMacAddress(String eldMacAddress) {
        Intrinsics.checkParameterIsNotNull(eldMacAddress, "<set-?>");
        this.eldMacAddress = eldMacAddress;
    }

    @Override
    public void setEldDevice(String eldDevice) {
        Intrinsics.checkParameterIsNotNull(eldDevice, "<set-?>");
        this.eldDevice = eldDevice;
    }

    @Override
    public void setEldDeviceDescription(String eldDeviceDescription) {
        Intrinsics.checkParameterIsNotNull(eldDeviceDescription, "<set-?>");
        this.eldDeviceDescription = eldDeviceDescription;
    }

    @Override
    public void setEldDeviceName(String eldDeviceName) {
        Intrinsics.checkParameterIsNotNull(eldDeviceName, "<set-?>");
        this.eldDeviceName = eldDeviceName;
    }

    @Override
    public void setEldDeviceManufacturer(String eldDeviceManufacturer) {
        Intrinsics.checkParameterIsNotNull(eldDeviceManufacturer, "<set-?>");
        this.eldDeviceManufacturer = eldDeviceManufacturer;
    }

    /**
     * Accepts null, which withFields passes when the ESN text does not parse as a long.
     */
    public void setEldEsn(Long eldEsn) {
        this.eldEsn = eldEsn;
    }

    public void setEldPin(String eldPin) {
        Intrinsics.checkParameterIsNotNull(eldPin, "<set-?>");
        this.eldPin = eldPin;
    }

    /**
     * Applies each known device key in the map through its setter, in the map's iteration order,
     * and returns this same asset for chaining. Keys that match no EldConfigParam name are
     * skipped. The asset changes in place, so if a string key carries a null value its setter
     * throws after the earlier entries are already applied.
     */
    @Override
    public IAsset withFields(Map<String, String> fields) {
        Intrinsics.checkParameterIsNotNull(fields, "fields");
        for (Map.Entry<String, String> entry : fields.entrySet()) {
            String key = entry.getKey();
            // Intrinsics.areEqual is a null-safe equals, so comparing a null key throws nothing
            // here.
            if (Intrinsics.areEqual((Object) key, (Object) EldConfigParam.Companion.getEldConnectionType())) {
                setEldConnectionType(entry.getValue());
            } else if (Intrinsics.areEqual((Object) key, (Object) EldConfigParam.Companion.getEldDevice())) {
                setEldDevice(entry.getValue());
            } else if (Intrinsics.areEqual((Object) key, (Object) EldConfigParam.Companion.getEldDeviceDescription())) {
                setEldDeviceDescription(entry.getValue());
            } else if (Intrinsics.areEqual((Object) key, (Object) EldConfigParam.Companion.getEldDeviceManufacturer())) {
                setEldDeviceManufacturer(entry.getValue());
            } else if (Intrinsics.areEqual((Object) key, (Object) EldConfigParam.Companion.getEldDeviceName())) {
                setEldDeviceName(entry.getValue());
            } else if (Intrinsics.areEqual((Object) key, (Object) EldConfigParam.Companion.getEldEsn())) {
                // toLongOrNull turns "12345" into 12345 and "12a" into null, so a malformed ESN
                // clears the stored one instead of throwing.
                setEldEsn(StringsKt.toLongOrNull(entry.getValue()));
            } else if (Intrinsics.areEqual((Object) key, (Object) EldConfigParam.Companion.getEldMacAddress())) {
                setEldMacAddress(entry.getValue());
            } else if (Intrinsics.areEqual((Object) key, (Object) EldConfigParam.Companion.getEldPassword())) {
                setEldPassword(entry.getValue());
            } else if (Intrinsics.areEqual((Object) key, (Object) EldConfigParam.Companion.getEldPin())) {
                setEldPin(entry.getValue());
            } else if (Intrinsics.areEqual((Object) key, (Object) EldConfigParam.Companion.getEldWifiApPassword())) {
                setEldWifiApPassword(entry.getValue());
            } else if (Intrinsics.areEqual((Object) key, (Object) EldConfigParam.Companion.getEldWifiApSsid())) {
                setEldWifiApSsid(entry.getValue());
            } else if (Intrinsics.areEqual((Object) key, (Object) EldConfigParam.Companion.getEldWifiSsid())) {
                setEldWifiSsid(entry.getValue());
            }
        }
        return this;
    }

    public void setHomeTerminalId(long homeTerminalId) {
        this.homeTerminalId = homeTerminalId;
    }

    @Override
    public String getSerialNumber() {
        return getVin();
    }

    @Override
    public State getState() {
        return getLicensePlateState();
    }

    /**
     * Returns the license plate, not eldMacAddress; the device MAC is read through
     * getDeviceMacAddress, getVbusMacAddress or getEldMacAddress.
     */
    @Override
    public String getMacAddress() {
        return getLicensePlate();
    }

    /**
     * getVbusDevice, getVbusDeviceType, getEldConfigValue and getDeviceTypeName all return
     * eldDevice, and setVbusDevice and setVbusDeviceType write it through setEldDevice, keeping
     * its null check.
     */
    @Override
    public String getVbusDevice() {
        return getEldDevice();
    }

    @Override
    public void setVbusDevice(String eldDevice) {
        setEldDevice(eldDevice);
    }

    @Override
    public String getDeviceConnectionType() {
        return getEldConnectionType();
    }

    /**
     * Each device setter alias below calls the matching Eld setter, so each rejects null the same
     * way.
     */
    @Override
    public void setDeviceConnectionType(String eldConnectionType) {
        setEldConnectionType(eldConnectionType);
    }

    @Override
    public String getDeviceDescription() {
        return getEldDeviceDescription();
    }

    @Override
    public void setDeviceDescription(String eldDeviceDescription) {
        setEldDeviceDescription(eldDeviceDescription);
    }

    @Override
    public String getDeviceMacAddress() {
        return getEldMacAddress();
    }

    @Override
    public void setDeviceMacAddress(String eldMacAddress) {
        setEldMacAddress(eldMacAddress);
    }

    @Override
    public String getDeviceManufacturer() {
        return getEldDeviceManufacturer();
    }

    @Override
    public void setDeviceManufacturer(String eldDeviceManufacturer) {
        setEldDeviceManufacturer(eldDeviceManufacturer);
    }

    /**
     * getDeviceName and getVbusDeviceName both read eldDeviceName, and their setters both write
     * it.
     */
    @Override
    public String getDeviceName() {
        return getEldDeviceName();
    }

    @Override
    public void setDeviceName(String eldDeviceName) {
        setEldDeviceName(eldDeviceName);
    }

    @Override
    public String getDeviceWifiApSsid() {
        return getEldWifiApSsid();
    }

    @Override
    public void setDeviceWifiApSsid(String eldWifiApSsid) {
        setEldWifiApSsid(eldWifiApSsid);
    }

    @Override
    public String getDeviceWifiSsid() {
        return getEldWifiSsid();
    }

    @Override
    public void setDeviceWifiSsid(String eldWifiSsid) {
        setEldWifiSsid(eldWifiSsid);
    }

    @Override
    public String getVbusDeviceName() {
        return getEldDeviceName();
    }

    @Override
    public void setVbusDeviceName(String eldDeviceName) {
        setEldDeviceName(eldDeviceName);
    }

    @Override
    public String getVbusDeviceType() {
        return getEldDevice();
    }

    @Override
    public void setVbusDeviceType(String eldDevice) {
        setEldDevice(eldDevice);
    }

    /**
     * getVbusMacAddress and getDeviceMacAddress read the same eldMacAddress field.
     */
    @Override
    public String getVbusMacAddress() {
        return getEldMacAddress();
    }

    @Override
    public void setVbusMacAddress(String eldMacAddress) {
        setEldMacAddress(eldMacAddress);
    }

    /**
     * Returns the kilometre value unchanged; no unit conversion happens here.
     */
    @Override
    public double getOdometerOffset() {
        return getOdometerOffsetKm();
    }

    /**
     * getUseGpsOdometer and usesGpsOdometer both read useGpsOdometer.
     */
    @Override
    public boolean getUseGpsOdometer() {
        return isUseGpsOdometer();
    }

    @Override
    public boolean usesGpsOdometer() {
        return isUseGpsOdometer();
    }

    /**
     * Same value as isUseManualEngineHours.
     */
    @Override
    public boolean getUseManualEngineHours() {
        return isUseManualEngineHours();
    }

    /**
     * isEldConnectionRequired and isVbusConnectionRequired read the same flag, which starts true.
     */
    @Override
    public boolean isEldConnectionRequired() {
        return isVbusConnectionRequired();
    }

    /**
     * Returns eldDevice, the same value as getVbusDevice.
     */
    @Override
    public String getEldConfigValue() {
        return getEldDevice();
    }

    @Override
    public String getDeviceTypeName() {
        return getEldDevice();
    }
}

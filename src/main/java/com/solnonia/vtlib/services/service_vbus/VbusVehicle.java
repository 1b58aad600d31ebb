/*
 * An immutable value describing the vehicle a vbus connection works with. It holds the vehicle id,
 * the device type, the odometer and engine-hour options, the regulation mode and GPS source, the
 * device connection settings and the VIN. Factory.fromAsset, reached through Companion, builds one
 * from an IAsset. equals and hashCode cover all twelve fields, so two instances built from the
 * same asset data are equal, and a change in any setting makes them differ. EldModePredicate, for
 * example, reads getRegulationMode from it.
 */
package com.solnonia.vtlib.services.service_vbus;

import com.solnonia.hos.model.IAsset;
import com.solnonia.hos.model.impl.GpsSource;
import com.solnonia.hos.model.impl.RegulationMode;
import com.solnonia.vtlib.util.EquipmentUtil;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class VbusVehicle {
    /**
     * The single shared Factory instance.
     */
    public static final Factory Companion = new Factory(null);
    /**
     * eldEsn is the only reference field allowed to be null; the constructor rejects null for all
     * the others.
     */
    private final Long eldEsn;
    private final String eldMacAddress;
    private final String eldPassword;
    private final String eldPin;
    private final String eldWifiSsid;
    private final GpsSource gpsSource;
    private final RegulationMode regulationMode;
    private final boolean useGpsOdometer;
    private final boolean useManualEngineHours;
    private final VbusDeviceType vbusDeviceInfo;
    private final long vehicleId;
    private final String vin;

    public static final class Factory {
        private Factory() {
        }

        /**
         * The marker argument is ignored; it only gives the public constructor a distinct
         * signature.
         */
        public Factory(DefaultConstructorMarker marker) {
            this();
        }

        /**
         * The device type is the one EquipmentUtil.defaults.getVbusService reads from the asset. A
         * null asset throws.
         */
        public final VbusVehicle fromAsset(IAsset iAsset) {
            Intrinsics.checkParameterIsNotNull(iAsset, "vehicle");
            // The arguments follow the constructor's order, so the asset must return non-null for
            // every checked field except the ESN, or construction throws.
            return new VbusVehicle(iAsset.getId(), EquipmentUtil.defaults.getVbusService(iAsset), iAsset.getUseGpsOdometer(), iAsset.getUseManualEngineHours(), iAsset.getRegulationMode(), iAsset.getGpsSource(), iAsset.getEldEsn(), iAsset.getEldMacAddress(), iAsset.getEldPin(), iAsset.getEldPassword(), iAsset.getEldWifiSsid(), iAsset.getVin());
        }
    }

    /**
     * Every null check runs before any field is set, so a rejected call never leaves a partly
     * filled object.
     */
    public VbusVehicle(long vehicleId, VbusDeviceType vbusDeviceInfo, boolean useGpsOdometer, boolean useManualEngineHours, RegulationMode regulationMode, GpsSource gpsSource, Long eldEsn, String eldMacAddress, String eldPin, String eldPassword, String eldWifiSsid, String vin) {
        Intrinsics.checkParameterIsNotNull(vbusDeviceInfo, "vbusDeviceInfo");
        Intrinsics.checkParameterIsNotNull(regulationMode, "regulationMode");
        Intrinsics.checkParameterIsNotNull(gpsSource, "gpsSource");
        Intrinsics.checkParameterIsNotNull(eldMacAddress, "eldMacAddress");
        Intrinsics.checkParameterIsNotNull(eldPin, "eldPin");
        Intrinsics.checkParameterIsNotNull(eldPassword, "eldPassword");
        Intrinsics.checkParameterIsNotNull(eldWifiSsid, "eldWifiSsid");
        Intrinsics.checkParameterIsNotNull(vin, "vin");
        this.vehicleId = vehicleId;
        this.vbusDeviceInfo = vbusDeviceInfo;
        this.useGpsOdometer = useGpsOdometer;
        this.useManualEngineHours = useManualEngineHours;
        this.regulationMode = regulationMode;
        this.gpsSource = gpsSource;
        this.eldEsn = eldEsn;
        this.eldMacAddress = eldMacAddress;
        this.eldPin = eldPin;
        this.eldPassword = eldPassword;
        this.eldWifiSsid = eldWifiSsid;
        this.vin = vin;
    }

    public final Long getEldEsn() {
        return this.eldEsn;
    }

    public final String getEldMacAddress() {
        return this.eldMacAddress;
    }

    public final String getEldPassword() {
        return this.eldPassword;
    }

    public final String getEldPin() {
        return this.eldPin;
    }

    public final String getEldWifiSsid() {
        return this.eldWifiSsid;
    }

    public final GpsSource getGpsSource() {
        return this.gpsSource;
    }

    public final RegulationMode getRegulationMode() {
        return this.regulationMode;
    }

    public final boolean getUseGpsOdometer() {
        return this.useGpsOdometer;
    }

    public final boolean getUseManualEngineHours() {
        return this.useManualEngineHours;
    }

    public final VbusDeviceType getVbusDeviceInfo() {
        return this.vbusDeviceInfo;
    }

    public final long getVehicleId() {
        return this.vehicleId;
    }

    public final String getVin() {
        return this.vin;
    }

    @Override
    public boolean equals(Object obj) {
        // The same reference is equal at once; anything that is not a VbusVehicle, null included,
        // is unequal.
        if (this != obj) {
            if (obj instanceof VbusVehicle) {
                VbusVehicle vbusVehicle = (VbusVehicle) obj;
                // Every field is compared; areEqual treats two nulls as equal, which can only come
                // up for eldEsn.
                if ((this.vehicleId == vbusVehicle.vehicleId) && Intrinsics.areEqual(this.vbusDeviceInfo, vbusVehicle.vbusDeviceInfo) && this.useGpsOdometer == vbusVehicle.useGpsOdometer && this.useManualEngineHours == vbusVehicle.useManualEngineHours && Intrinsics.areEqual(this.regulationMode, vbusVehicle.regulationMode) && Intrinsics.areEqual(this.gpsSource, vbusVehicle.gpsSource) && Intrinsics.areEqual(this.eldEsn, vbusVehicle.eldEsn) && Intrinsics.areEqual((Object) this.eldMacAddress, (Object) vbusVehicle.eldMacAddress) && Intrinsics.areEqual((Object) this.eldPin, (Object) vbusVehicle.eldPin) && Intrinsics.areEqual((Object) this.eldPassword, (Object) vbusVehicle.eldPassword) && Intrinsics.areEqual((Object) this.eldWifiSsid, (Object) vbusVehicle.eldWifiSsid) && Intrinsics.areEqual((Object) this.vin, (Object) vbusVehicle.vin)) {
                    return true;
                }
                return false;
            }
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        long id = this.vehicleId;
        // Folds the 64-bit id into 32 bits by XOR of its high and low halves, as Long.hashCode
        // does. For example, id 7 gives 7, which times 31 is 217 before the device type's hash is
        // added.
        int result = ((int) (id ^ (id >>> 32))) * 31;
        VbusDeviceType vbusDeviceType = this.vbusDeviceInfo;
        // Each following field is added and the sum multiplied by 31; a null field adds 0, and the
        // last field is added without the multiply.
        result = (result + (vbusDeviceType != null ? vbusDeviceType.hashCode() : 0)) * 31;
        // Booleans add 1 for true and 0 for false.
        result = (result + (this.useGpsOdometer ? 1 : 0)) * 31;
        result = (result + (this.useManualEngineHours ? 1 : 0)) * 31;
        RegulationMode regulationMode = this.regulationMode;
        result = (result + (regulationMode != null ? regulationMode.hashCode() : 0)) * 31;
        GpsSource gpsSource = this.gpsSource;
        result = (result + (gpsSource != null ? gpsSource.hashCode() : 0)) * 31;
        Long eldEsn = this.eldEsn;
        result = (result + (eldEsn != null ? eldEsn.hashCode() : 0)) * 31;
        String eldMacAddress = this.eldMacAddress;
        result = (result + (eldMacAddress != null ? eldMacAddress.hashCode() : 0)) * 31;
        String eldPin = this.eldPin;
        result = (result + (eldPin != null ? eldPin.hashCode() : 0)) * 31;
        String eldPassword = this.eldPassword;
        result = (result + (eldPassword != null ? eldPassword.hashCode() : 0)) * 31;
        String eldWifiSsid = this.eldWifiSsid;
        result = (result + (eldWifiSsid != null ? eldWifiSsid.hashCode() : 0)) * 31;
        String vin = this.vin;
        return result + (vin != null ? vin.hashCode() : 0);
    }

    @Override
    public String toString() {
        // Lists every field by name and value, the connection settings included.
        return "VbusVehicle(vehicleId=" + this.vehicleId + ", vbusDeviceInfo=" + this.vbusDeviceInfo + ", useGpsOdometer=" + this.useGpsOdometer + ", useManualEngineHours=" + this.useManualEngineHours + ", regulationMode=" + this.regulationMode + ", gpsSource=" + this.gpsSource + ", eldEsn=" + this.eldEsn + ", eldMacAddress=" + this.eldMacAddress + ", eldPin=" + this.eldPin + ", eldPassword=" + this.eldPassword + ", eldWifiSsid=" + this.eldWifiSsid + ", vin=" + this.vin + ")";
    }
}

/*
 * Lists the selectable vehicle bus device types and resolves stored strings back to a type. Each
 * constant pairs a display label with the VbusDevice used for it. Companion.fromNameOrLabel tries
 * a fixed alias table first, then constant names and labels in declaration order, and falls back
 * to NONE, so it never returns null.
 */
package com.solnonia.vtlib.services.service_vbus;

import android.text.TextUtils;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

/**
 * Some constants share one VbusDevice value (for example CalAmpCmfMDT and CalAmpVSeries, or MGNOBD
 * and ATBS_Interpreter), so a VbusDevice does not map back to a single type.
 */
public enum VbusDeviceType {
    Astus("Astus TAG", VbusDevice.ASTUS),
    ATBS_Interpreter("ATBS_Interpreter", VbusDevice.ATBS_INTERPRETER),
    Atlas("Atlas", VbusDevice.ATLAS),
    ATrackAK11("ATrackAK11", VbusDevice.ATRACK_AK11),
    ATrackAK11_OBDII("ATrackAK11 OBDII", VbusDevice.ATRACK_AK11_OBDII),
    ATrackAX7B("ATrackAX7B", VbusDevice.ATRACK_AX7B),
    ATrackAX7B_OBDII("ATrackAX7B OBDII", VbusDevice.ATRACK_AX7B_OBDII),
    ATrackAU7("ATrackAU7 J1939/J1708", VbusDevice.ATRACK_AU7),
    ATrackAX9_BLE("ATrackAX9 BLE", VbusDevice.ATRACK_AX9_BLE),
    ATrackAX9_BLE_OBDII("ATrackAX9 BLE OBDII", VbusDevice.ATRACK_AX9_BLE_OBDII),
    ATrackAx9_J1939("ATrackAX9 J1939", VbusDevice.ATRACK_AX9_J1939),
    ATrackAx9_OBD2("ATrackAX9 OBD2", VbusDevice.ATRACK_AX9_OBD2),
    ATrackAX11("ATrackAX11", VbusDevice.ATRACK_AX11),
    ATrackAX11_OBDII("ATrackAX11 OBDII", VbusDevice.ATRACK_AX11_OBDII),
    AZUGA("Azuga", VbusDevice.AZUGA),
    CalAmpLMU3640("CalAmp 3640", VbusDevice.CALAMP_LMU_3640),
    CalAmpLmu4230BT("CalAmp 4230 Bluetooth", VbusDevice.CALAMP_LMU_4230BT),
    CalAmpLmu4230BTLE("CalAmp 4230 Bluetooth LE", VbusDevice.CALAMP_LMU_4230BLE),
    CalAmpCmfMDT("CalAmp MDT7 Tablet", VbusDevice.CALAMP_CMF_MDT),
    CalAmpVSeries("CalAmp V-Series", VbusDevice.CALAMP_CMF_MDT),
    CalAmpSerial("CalAmp 4230 Hardwired", VbusDevice.CALAMP_SERIAL),
    CartasiteRovrDt9_J1939("ROVR dT9 J1939", VbusDevice.ATRACK_AX9_J1939),
    CartasiteRovrDt9_OBD2("ROVR dT9 OBD2", VbusDevice.ATRACK_AX9_OBD2),
    DigiWVA("Digi WVA", VbusDevice.DIGI_WVA),
    ELM325_J1708("ELM325 (BAFX...) (J1708)", VbusDevice.ELM325_J1708),
    ELM327_J1939("ELM327 (BAFX...) (J1939) Black Port", VbusDevice.ELM327_J1939),
    ELM327_J1939_GREEN("ELM327 (BAFX...) J1939 Green Port", VbusDevice.ELM327_J1939_GREEN),
    ELM327_OBD2("ELM327 (BAFX...) (OBDII)", VbusDevice.ELM327_OBD2),
    GenX6("GenX 6", VbusDevice.GENX6),
    Priratia("Priratia", VbusDevice.PRIRATIA),
    Geotab("Geotab", VbusDevice.GEOTAB),
    IOSiX("IOSiX", VbusDevice.IOSIX),
    LytxSV2("LytxSV2", VbusDevice.LYTX_SV2),
    MGNOBD("MGNOBD", VbusDevice.ATBS_INTERPRETER),
    MGNOBDBA("MGNOBDBA", VbusDevice.MGNOBDBA),
    /**
     * NONE is also what fromNameOrLabel returns for empty or unmatched input.
     */
    NONE("None", VbusDevice.NONE),
    PacificTrack("Pacific Track", VbusDevice.PACIFIC_TRACK),
    Simulator("Simulator", VbusDevice.SIMULATOR),
    Xirgo("Xirgo XT6360", VbusDevice.XIRGO);

    private final String label;
    private final VbusDevice vbusDevice;

    /**
     * Both values are fixed per constant, and getLabel and getVbusDevice return them unchanged.
     */
    private VbusDeviceType(String label, VbusDevice eldConnectionType) {
        this.label = label;
        this.vbusDevice = eldConnectionType;
    }

    /**
     * The single shared Lookup instance, built through the marker constructor.
     */
    public static final Lookup Companion = new Lookup(null);

    public static final class Lookup {
        private Lookup() {}

        public final VbusDeviceType fromNameOrLabel(String nameOrLabel) {
            // TextUtils.isEmpty is true for both null and "", so either input yields NONE without
            // scanning.
            if (TextUtils.isEmpty(nameOrLabel)) {
                return VbusDeviceType.NONE;
            }
            if (nameOrLabel != null) {
                // Alternate names that map to a device type
                switch (nameOrLabel) {
                    case "Mitac MBT 001":
                        return VbusDeviceType.MGNOBD;
                    case "Cartasite ROVR dT9":
                        return VbusDeviceType.CartasiteRovrDt9_J1939;
                    case "Lytx SV2":
                        return VbusDeviceType.LytxSV2;
                    case "ELM327 (BAFX...)":
                        return VbusDeviceType.ELM327_J1939;
                    case "ATrackAx9OBD2":
                        return VbusDeviceType.CartasiteRovrDt9_OBD2;
                    case "Cartasite ROVR dT9 J1939":
                        return VbusDeviceType.CartasiteRovrDt9_J1939;
                    case "Cartasite ROVR dT9 OBDII":
                        return VbusDeviceType.CartasiteRovrDt9_OBD2;
                    case "Cartasite ROVR dT9 OBD2":
                        return VbusDeviceType.CartasiteRovrDt9_OBD2;
                    case "ATrackAx9J1939":
                        return VbusDeviceType.CartasiteRovrDt9_J1939;
                    case "ATrackAU7 J1939":
                        return VbusDeviceType.ATrackAU7;
                    case "ELM327":
                        return VbusDeviceType.ELM327_J1939;
                    default:
                        break;
                }
            }
            // Otherwise match by enum name or display label
            VbusDeviceType found = null;
            // The first match in declaration order wins, and both name and label are compared
            // exactly. Example: "NONE" matches NONE by name and "None" matches it by label, while
            // "none" matches nothing and still ends as NONE through the fallback.
            for (VbusDeviceType next : VbusDeviceType.values()) {
                if (Intrinsics.areEqual((Object) next.name(), (Object) nameOrLabel)
                        || Intrinsics.areEqual((Object) next.getLabel(), (Object) nameOrLabel)) {
                    found = next;
                    break;
                }
            }
            return found != null ? found : VbusDeviceType.NONE;
        }

        /**
         * The marker argument is ignored; it only gives the public constructor a distinct
         * signature.
         */
        public Lookup(DefaultConstructorMarker marker) {
            this();
        }
    }

    public final String getLabel() {
        return this.label;
    }

    public final VbusDevice getVbusDevice() {
        return this.vbusDevice;
    }
}

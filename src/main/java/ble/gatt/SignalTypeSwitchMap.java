package ble.gatt;

import com.solnonia.vtlib.vbus.utils.SignalType;

/**
 * Maps SignalType ordinals to the case numbers 1–8. Any type not listed stays 0 and goes to the
 * default branch.
 */
public final class SignalTypeSwitchMap {
    public static final int[] $SwitchMap$com$solnonia$vtlib$vbus$utils$SignalType = new int[SignalType.values().length];

    static {
        // Entries are set by ordinal at class load, so reordering SignalType does not break the
        // mapping.
        $SwitchMap$com$solnonia$vtlib$vbus$utils$SignalType[SignalType.VIN.ordinal()] = 1;
        $SwitchMap$com$solnonia$vtlib$vbus$utils$SignalType[SignalType.VEHICLE_MOVING_INDICATOR.ordinal()] = 2;
        $SwitchMap$com$solnonia$vtlib$vbus$utils$SignalType[SignalType.VEHICLE_SPEED.ordinal()] = 3;
        $SwitchMap$com$solnonia$vtlib$vbus$utils$SignalType[SignalType.TRUE_ODOMETER.ordinal()] = 4;
        $SwitchMap$com$solnonia$vtlib$vbus$utils$SignalType[SignalType.ENGINE_STATUS.ordinal()] = 5;
        $SwitchMap$com$solnonia$vtlib$vbus$utils$SignalType[SignalType.RPM.ordinal()] = 6;
        $SwitchMap$com$solnonia$vtlib$vbus$utils$SignalType[SignalType.ENGINE_HOURS.ordinal()] = 7;
        $SwitchMap$com$solnonia$vtlib$vbus$utils$SignalType[SignalType.GPS_INFO.ordinal()] = 8;
    }
}

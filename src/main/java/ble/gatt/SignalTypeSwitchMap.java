/*
 * Maps each XirgoParam constant to a case number through an ordinal-indexed table that is filled
 * when the class loads.
 */
package ble.gatt;

import com.solnonia.vtlib.vbus.utils.XirgoParam;

public final class SignalTypeSwitchMap {
    /**
     * The table is sized to every XirgoParam constant. Eight constants get 1 to 8 in the order
     * below, and every other constant stays 0. For example, VIN gives 1, GPS_INFO gives 8, and an
     * unlisted parameter gives 0.
     */
    public static final int[] $SwitchMap$com$solnonia$vtlib$vbus$utils$XirgoParam = new int[XirgoParam.values().length];

    static {
        $SwitchMap$com$solnonia$vtlib$vbus$utils$XirgoParam[XirgoParam.VIN.ordinal()] = 1;
        $SwitchMap$com$solnonia$vtlib$vbus$utils$XirgoParam[XirgoParam.VEHICLE_MOVING_INDICATOR.ordinal()] = 2;
        $SwitchMap$com$solnonia$vtlib$vbus$utils$XirgoParam[XirgoParam.VEHICLE_SPEED.ordinal()] = 3;
        $SwitchMap$com$solnonia$vtlib$vbus$utils$XirgoParam[XirgoParam.TRUE_ODOMETER.ordinal()] = 4;
        $SwitchMap$com$solnonia$vtlib$vbus$utils$XirgoParam[XirgoParam.ENGINE_STATUS.ordinal()] = 5;
        $SwitchMap$com$solnonia$vtlib$vbus$utils$XirgoParam[XirgoParam.RPM.ordinal()] = 6;
        $SwitchMap$com$solnonia$vtlib$vbus$utils$XirgoParam[XirgoParam.ENGINE_HOURS.ordinal()] = 7;
        $SwitchMap$com$solnonia$vtlib$vbus$utils$XirgoParam[XirgoParam.GPS_INFO.ordinal()] = 8;
    }
}

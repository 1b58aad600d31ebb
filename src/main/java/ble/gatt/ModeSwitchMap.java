/*
 * Maps each VbusDevice ordinal to case number 1 to 4 for the four ATRACK constants; every other
 * constant keeps the array default 0.
 */
package ble.gatt;

import com.solnonia.vtlib.services.service_vbus.VbusDevice;

// Ordinal lookup table for switches over VbusDeviceType
public final class ModeSwitchMap {
   /**
    * Sized from values() at class load, so every ordinal of the enum indexes within the array.
    */
   public static final int[] $SwitchMap$com$solnonia$vtlib$services$service_vbus$VbusDevice = new int[VbusDevice.values().length];

   static {
      $SwitchMap$com$solnonia$vtlib$services$service_vbus$VbusDevice[VbusDevice.ATRACK_AX7B.ordinal()] = 1;
      $SwitchMap$com$solnonia$vtlib$services$service_vbus$VbusDevice[VbusDevice.ATRACK_AX9_BLE.ordinal()] = 2;
      $SwitchMap$com$solnonia$vtlib$services$service_vbus$VbusDevice[VbusDevice.ATRACK_AX7B_OBDII.ordinal()] = 3;
      $SwitchMap$com$solnonia$vtlib$services$service_vbus$VbusDevice[VbusDevice.ATRACK_AX9_BLE_OBDII.ordinal()] = 4;
   }
}

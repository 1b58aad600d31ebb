/*
 * Holds a lookup table from each VbusDevice constant's ordinal to a small case number. The table
 * is filled once, when the class is initialised, so a switch can branch on the number instead of
 * on the enum constant.
 */
package app.vbus.dialog;

import com.solnonia.vtlib.services.service_vbus.VbusDevice;

// Case indices of the device models for switch statements.
public final class DeviceModelSwitchMap {
   /**
    * Sized from values(), so every ordinal is a valid index. Constants without an assignment below
    * keep 0, which matches none of the numbers 1 to 32 given here.
    */
   public static final int[] $SwitchMap$com$solnonia$vtlib$services$service_vbus$VbusDevice = new int[VbusDevice.values().length];

   static {
      // Each line stores a distinct number from 1 to 32 under the ordinal of one constant. For
      // example, whatever ordinal ATBS_INTERPRETER has, the entry at that index becomes 1. Lookups
      // go by ordinal, so reordering the enum leaves the mapping intact at runtime. A newly added
      // constant stays at 0 until a line is added here.
      $SwitchMap$com$solnonia$vtlib$services$service_vbus$VbusDevice[VbusDevice.ATBS_INTERPRETER.ordinal()] = 1;
      $SwitchMap$com$solnonia$vtlib$services$service_vbus$VbusDevice[VbusDevice.ATRACK_AU7.ordinal()] = 2;
      $SwitchMap$com$solnonia$vtlib$services$service_vbus$VbusDevice[VbusDevice.ATRACK_AX9_J1939.ordinal()] = 3;
      $SwitchMap$com$solnonia$vtlib$services$service_vbus$VbusDevice[VbusDevice.ATRACK_AX9_OBD2.ordinal()] = 4;
      $SwitchMap$com$solnonia$vtlib$services$service_vbus$VbusDevice[VbusDevice.CALAMP_LMU_4230BT.ordinal()] = 5;
      $SwitchMap$com$solnonia$vtlib$services$service_vbus$VbusDevice[VbusDevice.ELM325_J1708.ordinal()] = 6;
      $SwitchMap$com$solnonia$vtlib$services$service_vbus$VbusDevice[VbusDevice.ELM327_J1939.ordinal()] = 7;
      $SwitchMap$com$solnonia$vtlib$services$service_vbus$VbusDevice[VbusDevice.ELM327_J1939_GREEN.ordinal()] = 8;
      $SwitchMap$com$solnonia$vtlib$services$service_vbus$VbusDevice[VbusDevice.ELM327_OBD2.ordinal()] = 9;
      $SwitchMap$com$solnonia$vtlib$services$service_vbus$VbusDevice[VbusDevice.AZUGA.ordinal()] = 10;
      $SwitchMap$com$solnonia$vtlib$services$service_vbus$VbusDevice[VbusDevice.CALAMP_CMF_MDT.ordinal()] = 11;
      $SwitchMap$com$solnonia$vtlib$services$service_vbus$VbusDevice[VbusDevice.CALAMP_SERIAL.ordinal()] = 12;
      $SwitchMap$com$solnonia$vtlib$services$service_vbus$VbusDevice[VbusDevice.GEOTAB.ordinal()] = 13;
      $SwitchMap$com$solnonia$vtlib$services$service_vbus$VbusDevice[VbusDevice.ASTUS.ordinal()] = 14;
      $SwitchMap$com$solnonia$vtlib$services$service_vbus$VbusDevice[VbusDevice.ATLAS.ordinal()] = 15;
      $SwitchMap$com$solnonia$vtlib$services$service_vbus$VbusDevice[VbusDevice.ATRACK_AK11.ordinal()] = 16;
      $SwitchMap$com$solnonia$vtlib$services$service_vbus$VbusDevice[VbusDevice.ATRACK_AK11_OBDII.ordinal()] = 17;
      $SwitchMap$com$solnonia$vtlib$services$service_vbus$VbusDevice[VbusDevice.ATRACK_AX7B.ordinal()] = 18;
      $SwitchMap$com$solnonia$vtlib$services$service_vbus$VbusDevice[VbusDevice.ATRACK_AX7B_OBDII.ordinal()] = 19;
      $SwitchMap$com$solnonia$vtlib$services$service_vbus$VbusDevice[VbusDevice.ATRACK_AX9_BLE.ordinal()] = 20;
      $SwitchMap$com$solnonia$vtlib$services$service_vbus$VbusDevice[VbusDevice.ATRACK_AX9_BLE_OBDII.ordinal()] = 21;
      $SwitchMap$com$solnonia$vtlib$services$service_vbus$VbusDevice[VbusDevice.ATRACK_AX11.ordinal()] = 22;
      $SwitchMap$com$solnonia$vtlib$services$service_vbus$VbusDevice[VbusDevice.ATRACK_AX11_OBDII.ordinal()] = 23;
      $SwitchMap$com$solnonia$vtlib$services$service_vbus$VbusDevice[VbusDevice.CALAMP_LMU_3640.ordinal()] = 24;
      $SwitchMap$com$solnonia$vtlib$services$service_vbus$VbusDevice[VbusDevice.CALAMP_LMU_4230BLE.ordinal()] = 25;
      $SwitchMap$com$solnonia$vtlib$services$service_vbus$VbusDevice[VbusDevice.GENX6.ordinal()] = 26;
      $SwitchMap$com$solnonia$vtlib$services$service_vbus$VbusDevice[VbusDevice.PRIRATIA.ordinal()] = 27;
      $SwitchMap$com$solnonia$vtlib$services$service_vbus$VbusDevice[VbusDevice.IOSIX.ordinal()] = 28;
      $SwitchMap$com$solnonia$vtlib$services$service_vbus$VbusDevice[VbusDevice.MGNOBDBA.ordinal()] = 29;
      $SwitchMap$com$solnonia$vtlib$services$service_vbus$VbusDevice[VbusDevice.PACIFIC_TRACK.ordinal()] = 30;
      $SwitchMap$com$solnonia$vtlib$services$service_vbus$VbusDevice[VbusDevice.XIRGO.ordinal()] = 31;
      // The last entry takes 32; a new line must take the next unused number so that no two
      // constants share a case.
      $SwitchMap$com$solnonia$vtlib$services$service_vbus$VbusDevice[VbusDevice.SIMULATOR.ordinal()] = 32;
   }
}

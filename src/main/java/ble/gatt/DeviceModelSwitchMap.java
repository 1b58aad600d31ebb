/*
 * Holds lookup tables that turn a VbusDevice constant into a small case number by indexing with
 * the constant's ordinal(). There are eleven tables, each sized to VbusDevice.values().length and
 * filled once when the class loads. Each table numbers its own listed constants from 1 upward.
 * Every constant a table does not list keeps Java's default int value 0. Code that switches on a
 * device model reads the table for that switch and branches on the number.
 */
package ble.gatt;

import com.solnonia.vtlib.services.service_vbus.VbusDevice;

public final class DeviceModelSwitchMap {
    /**
     * First table. It is sized to the full enum so any ordinal is a valid index, and it is the
     * only table filled at its declaration.
     */
    public static final int[] $SwitchMap$com$solnonia$vtlib$services$service_vbus$VbusDevice = new int[VbusDevice.values().length];
    /**
     * This and the nine tables below have no initializer. Each is assigned exactly once inside the
     * static block, as a static final field must be.
     */
    public static final int[] $SwitchMap$com$solnonia$vtlib$services$service_vbus$VbusDevice$;
    public static final int[] $SwitchMap$com$solnonia$vtlib$services$service_vbus$VbusDevice$$;
    public static final int[] $SwitchMap$com$solnonia$vtlib$services$service_vbus$VbusDevice$$$;
    public static final int[] $SwitchMap$com$solnonia$vtlib$services$service_vbus$VbusDevice$$$$;
    public static final int[] $SwitchMap$com$solnonia$vtlib$services$service_vbus$VbusDevice$$$$$;
    public static final int[] $SwitchMap$com$solnonia$vtlib$services$service_vbus$VbusDevice$$$$$$;
    public static final int[] $SwitchMap$com$solnonia$vtlib$services$service_vbus$VbusDevice$$$$$$$;
    public static final int[] $SwitchMap$com$solnonia$vtlib$services$service_vbus$VbusDevice$$$$$$$$;
    public static final int[] $SwitchMap$com$solnonia$vtlib$services$service_vbus$VbusDevice$$$$$$$$$;
    public static final int[] $SwitchMap$com$solnonia$vtlib$services$service_vbus$VbusDevice$$$$$$$$$$;

    static {
        // Lists four constants as cases 1 to 4. Because the indexes come from ordinal() at class
        // load, reordering the enum keeps the table correct. Removing or renaming a listed
        // constant stops this class compiling.
        $SwitchMap$com$solnonia$vtlib$services$service_vbus$VbusDevice[VbusDevice.ATRACK_AK11.ordinal()] = 1;
        $SwitchMap$com$solnonia$vtlib$services$service_vbus$VbusDevice[VbusDevice.ATRACK_AK11_OBDII.ordinal()] = 2;
        $SwitchMap$com$solnonia$vtlib$services$service_vbus$VbusDevice[VbusDevice.ATRACK_AX11.ordinal()] = 3;
        $SwitchMap$com$solnonia$vtlib$services$service_vbus$VbusDevice[VbusDevice.ATRACK_AX11_OBDII.ordinal()] = 4;
        // Allocated before its entries are written. Writing an entry first would fail with a
        // NullPointerException while the class loads.
        $SwitchMap$com$solnonia$vtlib$services$service_vbus$VbusDevice$ = new int[VbusDevice.values().length];
        // Ten entries, numbered 1 to 10. Numbering restarts in each table, so the same case number
        // stands for different constants in different tables.
        $SwitchMap$com$solnonia$vtlib$services$service_vbus$VbusDevice$[VbusDevice.ASTUS.ordinal()] = 1;
        $SwitchMap$com$solnonia$vtlib$services$service_vbus$VbusDevice$[VbusDevice.ATRACK_AX7B.ordinal()] = 2;
        $SwitchMap$com$solnonia$vtlib$services$service_vbus$VbusDevice$[VbusDevice.ATRACK_AX7B_OBDII.ordinal()] = 3;
        $SwitchMap$com$solnonia$vtlib$services$service_vbus$VbusDevice$[VbusDevice.ATRACK_AX9_BLE.ordinal()] = 4;
        $SwitchMap$com$solnonia$vtlib$services$service_vbus$VbusDevice$[VbusDevice.ATRACK_AX9_BLE_OBDII.ordinal()] = 5;
        $SwitchMap$com$solnonia$vtlib$services$service_vbus$VbusDevice$[VbusDevice.GENX6.ordinal()] = 6;
        $SwitchMap$com$solnonia$vtlib$services$service_vbus$VbusDevice$[VbusDevice.IOSIX.ordinal()] = 7;
        $SwitchMap$com$solnonia$vtlib$services$service_vbus$VbusDevice$[VbusDevice.XIRGO.ordinal()] = 8;
        $SwitchMap$com$solnonia$vtlib$services$service_vbus$VbusDevice$[VbusDevice.CALAMP_LMU_3640.ordinal()] = 9;
        $SwitchMap$com$solnonia$vtlib$services$service_vbus$VbusDevice$[VbusDevice.CALAMP_LMU_4230BLE.ordinal()] = 10;
        // Nine entries, numbered 1 to 9.
        $SwitchMap$com$solnonia$vtlib$services$service_vbus$VbusDevice$$ = new int[VbusDevice.values().length];
        $SwitchMap$com$solnonia$vtlib$services$service_vbus$VbusDevice$$[VbusDevice.ATBS_INTERPRETER.ordinal()] = 1;
        $SwitchMap$com$solnonia$vtlib$services$service_vbus$VbusDevice$$[VbusDevice.ATRACK_AU7.ordinal()] = 2;
        $SwitchMap$com$solnonia$vtlib$services$service_vbus$VbusDevice$$[VbusDevice.ATRACK_AX9_OBD2.ordinal()] = 3;
        $SwitchMap$com$solnonia$vtlib$services$service_vbus$VbusDevice$$[VbusDevice.ATRACK_AX9_J1939.ordinal()] = 4;
        $SwitchMap$com$solnonia$vtlib$services$service_vbus$VbusDevice$$[VbusDevice.CALAMP_LMU_4230BT.ordinal()] = 5;
        $SwitchMap$com$solnonia$vtlib$services$service_vbus$VbusDevice$$[VbusDevice.ELM325_J1708.ordinal()] = 6;
        $SwitchMap$com$solnonia$vtlib$services$service_vbus$VbusDevice$$[VbusDevice.ELM327_J1939.ordinal()] = 7;
        $SwitchMap$com$solnonia$vtlib$services$service_vbus$VbusDevice$$[VbusDevice.ELM327_J1939_GREEN.ordinal()] = 8;
        $SwitchMap$com$solnonia$vtlib$services$service_vbus$VbusDevice$$[VbusDevice.ELM327_OBD2.ordinal()] = 9;
        // This table and the next two each list one constant as 1. A switch over any of them can
        // only tell that constant (1) apart from all others (0).
        $SwitchMap$com$solnonia$vtlib$services$service_vbus$VbusDevice$$$ = new int[VbusDevice.values().length];
        $SwitchMap$com$solnonia$vtlib$services$service_vbus$VbusDevice$$$[VbusDevice.CALAMP_CMF_MDT.ordinal()] = 1;
        $SwitchMap$com$solnonia$vtlib$services$service_vbus$VbusDevice$$$$ = new int[VbusDevice.values().length];
        $SwitchMap$com$solnonia$vtlib$services$service_vbus$VbusDevice$$$$[VbusDevice.DIGI_WVA.ordinal()] = 1;
        $SwitchMap$com$solnonia$vtlib$services$service_vbus$VbusDevice$$$$$ = new int[VbusDevice.values().length];
        $SwitchMap$com$solnonia$vtlib$services$service_vbus$VbusDevice$$$$$[VbusDevice.PRIRATIA.ordinal()] = 1;
        // Three entries, numbered 1 to 3.
        $SwitchMap$com$solnonia$vtlib$services$service_vbus$VbusDevice$$$$$$ = new int[VbusDevice.values().length];
        $SwitchMap$com$solnonia$vtlib$services$service_vbus$VbusDevice$$$$$$[VbusDevice.ATLAS.ordinal()] = 1;
        $SwitchMap$com$solnonia$vtlib$services$service_vbus$VbusDevice$$$$$$[VbusDevice.MGNOBDBA.ordinal()] = 2;
        $SwitchMap$com$solnonia$vtlib$services$service_vbus$VbusDevice$$$$$$[VbusDevice.PACIFIC_TRACK.ordinal()] = 3;
        $SwitchMap$com$solnonia$vtlib$services$service_vbus$VbusDevice$$$$$$$ = new int[VbusDevice.values().length];
        $SwitchMap$com$solnonia$vtlib$services$service_vbus$VbusDevice$$$$$$$[VbusDevice.AZUGA.ordinal()] = 1;
        // Two entries.
        $SwitchMap$com$solnonia$vtlib$services$service_vbus$VbusDevice$$$$$$$$ = new int[VbusDevice.values().length];
        $SwitchMap$com$solnonia$vtlib$services$service_vbus$VbusDevice$$$$$$$$[VbusDevice.CALAMP_SERIAL.ordinal()] = 1;
        $SwitchMap$com$solnonia$vtlib$services$service_vbus$VbusDevice$$$$$$$$[VbusDevice.GEOTAB.ordinal()] = 2;
        $SwitchMap$com$solnonia$vtlib$services$service_vbus$VbusDevice$$$$$$$$$ = new int[VbusDevice.values().length];
        // Example: indexing this table (the one with nine dollar signs) with SIMULATOR.ordinal()
        // gives 1, and any other constant gives 0.
        $SwitchMap$com$solnonia$vtlib$services$service_vbus$VbusDevice$$$$$$$$$[VbusDevice.SIMULATOR.ordinal()] = 1;
        $SwitchMap$com$solnonia$vtlib$services$service_vbus$VbusDevice$$$$$$$$$$ = new int[VbusDevice.values().length];
        // Last table, with one entry. It is allocated and filled last, after all the others are
        // complete.
        $SwitchMap$com$solnonia$vtlib$services$service_vbus$VbusDevice$$$$$$$$$$[VbusDevice.LYTX_SV2.ordinal()] = 1;
    }
}

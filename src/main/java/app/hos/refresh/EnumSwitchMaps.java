package app.hos.refresh;

import com.solnonia.hos.model.impl.Country;
import com.solnonia.vtlib.util.ButtonRegistry;

/**
 * Lookup tables that turn an enum constant's ordinal into a small case number for switch
 * statements. Each array is sized to its enum's values() length, so every constant has a slot.
 */
public final class EnumSwitchMaps {
    /**
     * Constants not assigned below keep the default 0, which matches no case, so a switch over
     * this table takes its default branch for them.
     */
    public static final int[] $SwitchMap$com$solnonia$vtlib$util$ButtonUtil$ButtonType = new int[ButtonRegistry.ButtonType.values().length];
    public static final int[] $SwitchMap$com$solnonia$vtlib$util$ButtonUtil$ButtonType$;
    public static final int[] $SwitchMap$com$solnonia$vtlib$util$ButtonUtil$ButtonType$$;
    public static final int[] $SwitchMap$com$solnonia$hos$model$impl$Country;
    public static final int[] $SwitchMap$com$solnonia$hos$model$impl$Country$;

    static {
        // The numbers follow the case order of the switch that reads the table, not the ordinals.
        // Reordering enum constants is fine, but a changed switch needs matching values here.
        $SwitchMap$com$solnonia$vtlib$util$ButtonUtil$ButtonType[ButtonRegistry.ButtonType.DOCUMENT.ordinal()] = 1;
        $SwitchMap$com$solnonia$vtlib$util$ButtonUtil$ButtonType[ButtonRegistry.ButtonType.DVIR.ordinal()] = 2;
        $SwitchMap$com$solnonia$vtlib$util$ButtonUtil$ButtonType[ButtonRegistry.ButtonType.DATA_TRANSFER.ordinal()] = 3;
        $SwitchMap$com$solnonia$vtlib$util$ButtonUtil$ButtonType$ = new int[ButtonRegistry.ButtonType.values().length];
        $SwitchMap$com$solnonia$vtlib$util$ButtonUtil$ButtonType$[ButtonRegistry.ButtonType.LOGON_CODRIVER.ordinal()] = 1;
        $SwitchMap$com$solnonia$vtlib$util$ButtonUtil$ButtonType$[ButtonRegistry.ButtonType.SWITCH_CODRIVER.ordinal()] = 2;
        $SwitchMap$com$solnonia$vtlib$util$ButtonUtil$ButtonType$$ = new int[ButtonRegistry.ButtonType.values().length];
        $SwitchMap$com$solnonia$vtlib$util$ButtonUtil$ButtonType$$[ButtonRegistry.ButtonType.DATA_TRANSFER.ordinal()] = 1;
        $SwitchMap$com$solnonia$vtlib$util$ButtonUtil$ButtonType$$[ButtonRegistry.ButtonType.DOCUMENT.ordinal()] = 2;
        $SwitchMap$com$solnonia$vtlib$util$ButtonUtil$ButtonType$$[ButtonRegistry.ButtonType.DVIR.ordinal()] = 3;
        $SwitchMap$com$solnonia$vtlib$util$ButtonUtil$ButtonType$$[ButtonRegistry.ButtonType.EXCEPTION.ordinal()] = 4;
        $SwitchMap$com$solnonia$vtlib$util$ButtonUtil$ButtonType$$[ButtonRegistry.ButtonType.GAIN_TIME.ordinal()] = 5;
        $SwitchMap$com$solnonia$vtlib$util$ButtonUtil$ButtonType$$[ButtonRegistry.ButtonType.LOGS.ordinal()] = 6;
        $SwitchMap$com$solnonia$vtlib$util$ButtonUtil$ButtonType$$[ButtonRegistry.ButtonType.LOGON_CODRIVER.ordinal()] = 7;
        $SwitchMap$com$solnonia$vtlib$util$ButtonUtil$ButtonType$$[ButtonRegistry.ButtonType.OPTIONS.ordinal()] = 8;
        $SwitchMap$com$solnonia$vtlib$util$ButtonUtil$ButtonType$$[ButtonRegistry.ButtonType.RECAP.ordinal()] = 9;
        $SwitchMap$com$solnonia$vtlib$util$ButtonUtil$ButtonType$$[ButtonRegistry.ButtonType.REMARK.ordinal()] = 10;
        $SwitchMap$com$solnonia$vtlib$util$ButtonUtil$ButtonType$$[ButtonRegistry.ButtonType.RETURN_TO_HOS.ordinal()] = 11;
        $SwitchMap$com$solnonia$vtlib$util$ButtonUtil$ButtonType$$[ButtonRegistry.ButtonType.ROADSIDE_INSPECTION.ordinal()] = 12;
        $SwitchMap$com$solnonia$vtlib$util$ButtonUtil$ButtonType$$[ButtonRegistry.ButtonType.SHIFT_CYCLE.ordinal()] = 13;
        $SwitchMap$com$solnonia$vtlib$util$ButtonUtil$ButtonType$$[ButtonRegistry.ButtonType.SHIPPING_DOCS.ordinal()] = 14;
        $SwitchMap$com$solnonia$vtlib$util$ButtonUtil$ButtonType$$[ButtonRegistry.ButtonType.SWITCH_CODRIVER.ordinal()] = 15;
        $SwitchMap$com$solnonia$vtlib$util$ButtonUtil$ButtonType$$[ButtonRegistry.ButtonType.EQUIPMENT.ordinal()] = 16;
        // The two Country tables hold identical values but are separate arrays, each serving its
        // own switch, so change them together.
        $SwitchMap$com$solnonia$hos$model$impl$Country = new int[Country.values().length];
        $SwitchMap$com$solnonia$hos$model$impl$Country[Country.Canada.ordinal()] = 1;
        $SwitchMap$com$solnonia$hos$model$impl$Country[Country.USA.ordinal()] = 2;
        $SwitchMap$com$solnonia$hos$model$impl$Country[Country.Mexico.ordinal()] = 3;
        $SwitchMap$com$solnonia$hos$model$impl$Country$ = new int[Country.values().length];
        $SwitchMap$com$solnonia$hos$model$impl$Country$[Country.Canada.ordinal()] = 1;
        $SwitchMap$com$solnonia$hos$model$impl$Country$[Country.USA.ordinal()] = 2;
        $SwitchMap$com$solnonia$hos$model$impl$Country$[Country.Mexico.ordinal()] = 3;
    }
}

/*
 * Holds three lookup tables that map ButtonRegistry.ButtonType ordinals to small case numbers.
 * They are filled once in the static initializer, so a switch on a button type can index an array
 * instead of depending on the enum's ordinal values. Each table is sized to the full enum, so any
 * constant's ordinal is a valid index.
 */
package com.solnonia.drivertraq.driver_options;

import com.solnonia.vtlib.util.ButtonRegistry;

/**
 * Ordinal lookup tables for switches over {@link ButtonRegistry.ButtonType}.
 */
public final class EventTypeSwitchMap {
  /**
   * This first table maps LOGON_CODRIVER to 1 and SWITCH_CODRIVER to 2. Every other ordinal keeps
   * Java's default 0, which matches no case.
   */
  public static final int[] $SwitchMap$com$solnonia$vtlib$util$OptionButtonUtils$ButtonType = new int[ButtonRegistry.ButtonType.values().length];
  /**
   * This second table maps DOCUMENT to 1 and DVIR to 2; all other types read 0. It is assigned
   * inside the static block, which is allowed because a static final field may be set exactly once
   * there.
   */
  public static final int[] $SwitchMap$com$solnonia$vtlib$util$OptionButtonUtils$ButtonType$;
  /**
   * This third table numbers sixteen types from 1 to 16. For example, reading DVIR's ordinal here
   * gives 3, which selects case 3. Any enum constant not listed reads 0.
   */
  public static final int[] $SwitchMap$com$solnonia$vtlib$util$OptionButtonUtils$ButtonType$$;

  static {
    $SwitchMap$com$solnonia$vtlib$util$OptionButtonUtils$ButtonType[ButtonRegistry.ButtonType.LOGON_CODRIVER.ordinal()] = 1;
    $SwitchMap$com$solnonia$vtlib$util$OptionButtonUtils$ButtonType[ButtonRegistry.ButtonType.SWITCH_CODRIVER.ordinal()] = 2;
    // The table is sized from values().length, so adding a new enum constant cannot push an
    // ordinal out of range.
    $SwitchMap$com$solnonia$vtlib$util$OptionButtonUtils$ButtonType$ = new int[ButtonRegistry.ButtonType.values().length];
    $SwitchMap$com$solnonia$vtlib$util$OptionButtonUtils$ButtonType$[ButtonRegistry.ButtonType.DOCUMENT.ordinal()] = 1;
    $SwitchMap$com$solnonia$vtlib$util$OptionButtonUtils$ButtonType$[ButtonRegistry.ButtonType.DVIR.ordinal()] = 2;
    // The case numbers follow assignment order, not ordinal order, so reordering the enum does not
    // change them.
    $SwitchMap$com$solnonia$vtlib$util$OptionButtonUtils$ButtonType$$ = new int[ButtonRegistry.ButtonType.values().length];
    $SwitchMap$com$solnonia$vtlib$util$OptionButtonUtils$ButtonType$$[ButtonRegistry.ButtonType.DATA_TRANSFER.ordinal()] = 1;
    $SwitchMap$com$solnonia$vtlib$util$OptionButtonUtils$ButtonType$$[ButtonRegistry.ButtonType.DOCUMENT.ordinal()] = 2;
    $SwitchMap$com$solnonia$vtlib$util$OptionButtonUtils$ButtonType$$[ButtonRegistry.ButtonType.DVIR.ordinal()] = 3;
    $SwitchMap$com$solnonia$vtlib$util$OptionButtonUtils$ButtonType$$[ButtonRegistry.ButtonType.EXCEPTION.ordinal()] = 4;
    $SwitchMap$com$solnonia$vtlib$util$OptionButtonUtils$ButtonType$$[ButtonRegistry.ButtonType.GAIN_TIME.ordinal()] = 5;
    $SwitchMap$com$solnonia$vtlib$util$OptionButtonUtils$ButtonType$$[ButtonRegistry.ButtonType.LOGS.ordinal()] = 6;
    $SwitchMap$com$solnonia$vtlib$util$OptionButtonUtils$ButtonType$$[ButtonRegistry.ButtonType.LOGON_CODRIVER.ordinal()] = 7;
    $SwitchMap$com$solnonia$vtlib$util$OptionButtonUtils$ButtonType$$[ButtonRegistry.ButtonType.OPTIONS.ordinal()] = 8;
    $SwitchMap$com$solnonia$vtlib$util$OptionButtonUtils$ButtonType$$[ButtonRegistry.ButtonType.RECAP.ordinal()] = 9;
    $SwitchMap$com$solnonia$vtlib$util$OptionButtonUtils$ButtonType$$[ButtonRegistry.ButtonType.REMARK.ordinal()] = 10;
    $SwitchMap$com$solnonia$vtlib$util$OptionButtonUtils$ButtonType$$[ButtonRegistry.ButtonType.RETURN_TO_HOS.ordinal()] = 11;
    $SwitchMap$com$solnonia$vtlib$util$OptionButtonUtils$ButtonType$$[ButtonRegistry.ButtonType.ROADSIDE_INSPECTION.ordinal()] = 12;
    $SwitchMap$com$solnonia$vtlib$util$OptionButtonUtils$ButtonType$$[ButtonRegistry.ButtonType.SHIFT_CYCLE.ordinal()] = 13;
    $SwitchMap$com$solnonia$vtlib$util$OptionButtonUtils$ButtonType$$[ButtonRegistry.ButtonType.SHIPPING_DOCS.ordinal()] = 14;
    $SwitchMap$com$solnonia$vtlib$util$OptionButtonUtils$ButtonType$$[ButtonRegistry.ButtonType.SWITCH_CODRIVER.ordinal()] = 15;
    $SwitchMap$com$solnonia$vtlib$util$OptionButtonUtils$ButtonType$$[ButtonRegistry.ButtonType.EQUIPMENT.ordinal()] = 16;
  }
}

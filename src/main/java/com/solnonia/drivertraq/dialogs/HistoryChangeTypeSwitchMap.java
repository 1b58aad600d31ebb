/*
 * Maps each HistoryChangeDialog.ChangeType ordinal to a switch case number, in an array sized to
 * the number of enum values.
 */
package com.solnonia.drivertraq.dialogs;

/**
 * Maps the [HistoryChangeDialog.ChangeType] values to their switch cases.
 */
public final class HistoryChangeTypeSwitchMap {
    public static final int[] $SwitchMap$com$solnonia$drivertraq$dialogs$HistoryChangeDialog$Mode =
            new int[HistoryChangeDialog.ChangeType.values().length];

    static {
        // Only CREATE_NEW_EVENT gets case 1; every other ordinal keeps the array default of 0.
        $SwitchMap$com$solnonia$drivertraq$dialogs$HistoryChangeDialog$Mode[HistoryChangeDialog.ChangeType.CREATE_NEW_EVENT.ordinal()] = 1;
    }
}

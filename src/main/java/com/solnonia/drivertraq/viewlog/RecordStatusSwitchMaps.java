/*
 * Three lookup tables from enum ordinals to case numbers: one for RecordStatus and two identical
 * ones for EventType.
 */
package com.solnonia.drivertraq.viewlog;

import com.solnonia.hos.model.impl.EventType;
import com.solnonia.hos.model.impl.RecordStatus;

public final class RecordStatusSwitchMaps {
    public static final int[] $SwitchMap$com$solnonia$hos$model$impl$RecordStatus = new int[RecordStatus.values().length];
    public static final int[] $SwitchMap$com$solnonia$hos$model$impl$EventType;
    public static final int[] $SwitchMap$com$solnonia$hos$model$impl$EventType$;

    static {
        // RecordStatus cases are Active 1, InactiveChanged 2, InactiveChangeRejected 3 and
        // InactiveChangeRequested 4; any other status reads 0.
        $SwitchMap$com$solnonia$hos$model$impl$RecordStatus[RecordStatus.Active.ordinal()] = 1;
        $SwitchMap$com$solnonia$hos$model$impl$RecordStatus[RecordStatus.InactiveChanged.ordinal()] = 2;
        $SwitchMap$com$solnonia$hos$model$impl$RecordStatus[RecordStatus.InactiveChangeRejected.ordinal()] = 3;
        $SwitchMap$com$solnonia$hos$model$impl$RecordStatus[RecordStatus.InactiveChangeRequested.ordinal()] = 4;
        // The two EventType tables are created here before being filled. Only Driving (1) and
        // OnDuty (2) are set, so every other event type reads 0 and matches no case.
        $SwitchMap$com$solnonia$hos$model$impl$EventType = new int[EventType.values().length];
        $SwitchMap$com$solnonia$hos$model$impl$EventType[EventType.Driving.ordinal()] = 1;
        $SwitchMap$com$solnonia$hos$model$impl$EventType[EventType.OnDuty.ordinal()] = 2;
        $SwitchMap$com$solnonia$hos$model$impl$EventType$ = new int[EventType.values().length];
        $SwitchMap$com$solnonia$hos$model$impl$EventType$[EventType.Driving.ordinal()] = 1;
        $SwitchMap$com$solnonia$hos$model$impl$EventType$[EventType.OnDuty.ordinal()] = 2;
    }
}

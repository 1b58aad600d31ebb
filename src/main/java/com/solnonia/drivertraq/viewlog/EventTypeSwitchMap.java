/*
 * Lookup table from each EventType ordinal to a case number: OffDuty 1, Sleeper 2, Driving 3,
 * OnDuty 4, WaitingAtSite 5.
 */
package com.solnonia.drivertraq.viewlog;

import com.solnonia.hos.model.impl.EventType;

public final class EventTypeSwitchMap {
    /**
     * Sized to all EventType constants; a constant that is not listed keeps 0, which matches no
     * case.
     */
    public static final int[] $SwitchMap$com$solnonia$hos$model$impl$EventType = new int[EventType.values().length];

    static {
        $SwitchMap$com$solnonia$hos$model$impl$EventType[EventType.OffDuty.ordinal()] = 1;
        $SwitchMap$com$solnonia$hos$model$impl$EventType[EventType.Sleeper.ordinal()] = 2;
        $SwitchMap$com$solnonia$hos$model$impl$EventType[EventType.Driving.ordinal()] = 3;
        $SwitchMap$com$solnonia$hos$model$impl$EventType[EventType.OnDuty.ordinal()] = 4;
        $SwitchMap$com$solnonia$hos$model$impl$EventType[EventType.WaitingAtSite.ordinal()] = 5;
    }
}

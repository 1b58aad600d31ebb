/*
 * Static lookup tables from enum ordinal to a small case number, filled once when the class loads;
 * constants not set map to 0.
 */
package com.solnonia.vtlib.util;

import com.solnonia.hos.model.impl.Country;
import com.solnonia.hos.model.impl.EventType;

public final class CountrySwitchMaps {
    public static final int[] $SwitchMap$com$solnonia$hos$model$impl$Country = new int[Country.values().length];
    public static final int[] $SwitchMap$com$solnonia$hos$model$impl$Country$;
    public static final int[] $SwitchMap$com$solnonia$hos$model$impl$EventType;

    static {
        $SwitchMap$com$solnonia$hos$model$impl$Country[Country.Canada.ordinal()] = 1;
        $SwitchMap$com$solnonia$hos$model$impl$Country[Country.USA.ordinal()] = 2;
        $SwitchMap$com$solnonia$hos$model$impl$Country[Country.Mexico.ordinal()] = 3;
        // This table numbers Mexico 2 and USA 3, the reverse of the table above, so a case number
        // only has meaning against the table it came from.
        $SwitchMap$com$solnonia$hos$model$impl$Country$ = new int[Country.values().length];
        $SwitchMap$com$solnonia$hos$model$impl$Country$[Country.Canada.ordinal()] = 1;
        $SwitchMap$com$solnonia$hos$model$impl$Country$[Country.Mexico.ordinal()] = 2;
        $SwitchMap$com$solnonia$hos$model$impl$Country$[Country.USA.ordinal()] = 3;
        // Only OffDuty and Sleeper get numbers here; every other EventType reads 0.
        $SwitchMap$com$solnonia$hos$model$impl$EventType = new int[EventType.values().length];
        $SwitchMap$com$solnonia$hos$model$impl$EventType[EventType.OffDuty.ordinal()] = 1;
        $SwitchMap$com$solnonia$hos$model$impl$EventType[EventType.Sleeper.ordinal()] = 2;
    }
}

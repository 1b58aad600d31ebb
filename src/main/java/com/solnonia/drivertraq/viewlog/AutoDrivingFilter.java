/*
 * Predicate over history records, usable wherever a Kotlin one-argument function is expected:
 * invoke casts its argument to IDriverHistory and returns whether it is an active, automatically
 * recorded driving event.
 */
package com.solnonia.drivertraq.viewlog;

import com.solnonia.hos.model.IDriverHistory;
import com.solnonia.hos.model.impl.EventType;
import com.solnonia.hos.model.impl.RecordOrigin;
import com.solnonia.hos.model.impl.RecordStatus;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

final class AutoDrivingFilter extends Lambda implements Function1 {
    public static final AutoDrivingFilter INSTANCE = new AutoDrivingFilter();

    AutoDrivingFilter() {
        super(1);
    }

    @Override
    public Object invoke(Object o) {
        return isActiveAutoDriving((IDriverHistory) o);
    }

    public final boolean isActiveAutoDriving(IDriverHistory iDriverHistory) {
        // All three conditions must hold; a manual driving record or an inactive auto one yields
        // false.
        return iDriverHistory.getEventType() == EventType.Driving && iDriverHistory.getRecordOrigin() == RecordOrigin.Auto && iDriverHistory.getRecordStatus() == RecordStatus.Active;
    }
}

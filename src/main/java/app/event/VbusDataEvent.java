/*
 * Immutable event wrapping one vehicle bus data snapshot. The constructor rejects null, so
 * getVbusData never returns null.
 */
package app.event;

import com.solnonia.vtlib.model.impl.VbusData;

import kotlin.jvm.internal.Intrinsics;

public final class VbusDataEvent {
    private final VbusData vbusData;

    public VbusDataEvent(VbusData vbusData) {
        Intrinsics.checkParameterIsNotNull(vbusData, "vbusData");
        this.vbusData = vbusData;
    }

    public final VbusData getVbusData() {
        return this.vbusData;
    }
}

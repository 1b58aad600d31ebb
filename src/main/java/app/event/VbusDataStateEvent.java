/*
 * Immutable event pairing a non-null vehicle bus data snapshot with an enabled flag. Both are
 * fixed at construction and only read through the two getters.
 */
package app.event;

import com.solnonia.vtlib.model.impl.VbusData;

import kotlin.jvm.internal.Intrinsics;

public final class VbusDataStateEvent {
    private final boolean enabled;
    private final VbusData vbusData;

    public VbusDataStateEvent(VbusData vbusData, boolean enabled) {
        Intrinsics.checkParameterIsNotNull(vbusData, "vbusData");
        this.vbusData = vbusData;
        this.enabled = enabled;
    }

    public final VbusData getVbusData() {
        return this.vbusData;
    }

    public final boolean isEnabled() {
        return this.enabled;
    }
}

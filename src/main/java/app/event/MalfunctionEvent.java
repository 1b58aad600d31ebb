/*
 * Immutable event holding a malfunction event type; a null argument throws at construction, before
 * assignment.
 */
package app.event;

import com.solnonia.hos.model.impl.EventType;

import kotlin.jvm.internal.Intrinsics;

public final class MalfunctionEvent {
    private final EventType malfunctionType;

    public MalfunctionEvent(EventType eventType) {
        Intrinsics.checkParameterIsNotNull(eventType, "malfuncEvent");
        this.malfunctionType = eventType;
    }
}

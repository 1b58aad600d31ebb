/*
 * Immutable event holding one event type; passing null throws from the constructor's null check.
 */
package app.event;

import com.solnonia.hos.model.impl.EventType;

import kotlin.jvm.internal.Intrinsics;

public final class EventTypeChangedEvent {
    private final EventType eventType;

    public EventTypeChangedEvent(EventType eventType) {
        Intrinsics.checkParameterIsNotNull(eventType, "eventType");
        this.eventType = eventType;
    }
}

/*
 * On each tick, reads the event type of the host algorithm's first history entry, lets the host
 * resolve it, and records the resolved type with the current time. The tick value is ignored.
 */
package app.hos.refresh;

import com.solnonia.hos.model.impl.EventType;

import io.reactivex.functions.Consumer;

import org.joda.time.DateTime;

final class DutyStatusUpdateConsumer<T> implements Consumer<Long> {
    @Override
    public final void accept(Long tick) {
        EventType eventType = host.getHosAlg().getFirstHistory().getEventType();
        HosTileFragment.recordEvent(host, HosTileFragment.resolveEventType(host, eventType), DateTime.now());
    }

    DutyStatusUpdateConsumer(HosTileFragment host) {
        this.host = host;
    }

    final HosTileFragment host;
}

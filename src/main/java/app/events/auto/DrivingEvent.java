/*
 * Records a Driving status automatically. It adds nothing to the base builder, so the record
 * carries only the Auto origin and the automatic-transition note.
 */
package app.events.auto;

import com.solnonia.hos.model.impl.EventType;
import com.solnonia.vtlib.model.IUserSession;
import com.solnonia.vtlib.model.impl.VbusData;

import org.joda.time.DateTime;

public final class DrivingEvent extends AutoEventBase {

    public DrivingEvent(IUserSession userSession, VbusData vbusData, DateTime eventTime) {
        super(userSession, vbusData, eventTime);
    }

    @Override
    public EventType getEventType() {
        return EventType.Driving;
    }
}

/*
 * Records an OnDuty status with the Auto origin and the automatic-transition note, whereas
 * OnDutyEvent records the same type as a driver action.
 */
package app.events.auto;

import com.solnonia.hos.model.impl.EventType;
import com.solnonia.vtlib.model.IUserSession;
import com.solnonia.vtlib.model.impl.VbusData;

import org.joda.time.DateTime;

public final class AutoOnDutyEvent extends AutoEventBase {

    public AutoOnDutyEvent(IUserSession userSession, VbusData vbusData, DateTime eventTime) {
        super(userSession, vbusData, eventTime);
    }

    @Override
    public EventType getEventType() {
        return EventType.OnDuty;
    }
}

/*
 * Records a Logout entry with the note "ELD Disconnection". It uses the same AOBRD gate and sticky
 * event-type post as login, and after recording it ends any automatic driving at the event time.
 */
package app.eld.history;

import com.solnonia.hos.model.IDriverHistory;
import com.solnonia.hos.model.impl.EventType;
import com.solnonia.hos.model.impl.RegulationMode;
import com.solnonia.vtlib.model.IUserSession;
import com.solnonia.vtlib.model.impl.DriverHistory;
import com.solnonia.vtlib.model.impl.VbusData;

import app.event.EventTypeChangedEvent;

import org.joda.time.DateTime;

public final class LogoutEvent extends DriverEventBase {

    public LogoutEvent(IUserSession userSession, VbusData vbusData, DateTime eventTime) {
        super(userSession, vbusData, eventTime);
    }

    @Override
    protected DriverHistory.Builder createDriverHistoryBuilder(EventType eventType) {
        return super.createDriverHistoryBuilder(eventType)
                .setNote("ELD Disconnection");
    }

    @Override
    public EventType getEventType() {
        return EventType.Logout;
    }

    /**
     * endAutoDriving runs after super.createEvent and is called even when that call returns null.
     * The returned history is passed back unchanged.
     */
    @Override
    public IDriverHistory createEvent() {
        if (getRegulationMode() == RegulationMode.AOBRD && getEventType().getType() != 1) {
            return null;
        }

        if (getUserSession().isActive()) {
            org.greenrobot.eventbus.EventBus.getDefault().postSticky(new EventTypeChangedEvent(getEventType()));
        }

        IDriverHistory history = super.createEvent();
        getEldEventActions().endAutoDriving(getEventTime());

        return history;
    }
}

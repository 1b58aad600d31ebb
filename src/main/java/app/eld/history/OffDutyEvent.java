/*
 * Records an OffDuty status set by the driver, with an optional note. Unlike the other event
 * classes, this class is not final, so it can be extended.
 */
package app.eld.history;

import com.solnonia.hos.model.impl.EventType;
import com.solnonia.vtlib.model.IUserSession;
import com.solnonia.vtlib.model.impl.DriverHistory;
import com.solnonia.vtlib.model.impl.VbusData;

import org.joda.time.DateTime;

public class OffDutyEvent extends DriverEventBase {
    private final String note;

    @Override
    protected DriverHistory.Builder createDriverHistoryBuilder(EventType eventType) {
        return super.createDriverHistoryBuilder(eventType)
                .setNote(note);
    }

    public OffDutyEvent(IUserSession userSession, VbusData vbusData, String note, DateTime eventTime) {
        super(userSession, vbusData, eventTime);
        this.note = note;
    }

    @Override
    public EventType getEventType() {
        return EventType.OffDuty;
    }

    /**
     * Delegates with an empty string, so this path never stores a null note.
     */
    public OffDutyEvent(IUserSession userSession, VbusData vbusData, DateTime eventTime) {
        this(userSession, vbusData, "", eventTime);
    }
}

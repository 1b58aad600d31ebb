/*
 * Records a sleeper driver event with an optional note, reusing the base class's creation flow and
 * only adding the note to its history builder.
 */
package app.eld.history;

import com.solnonia.hos.model.impl.EventType;
import com.solnonia.vtlib.model.IUserSession;
import com.solnonia.vtlib.model.impl.DriverHistory;
import com.solnonia.vtlib.model.impl.VbusData;

import org.joda.time.DateTime;

public class SleeperEvent extends DriverEventBase {
    private final String note;

    public SleeperEvent(IUserSession userSession, VbusData vbusData, String note, DateTime eventTime) {
        super(userSession, vbusData, eventTime);
        this.note = note;
    }

    @Override
    protected DriverHistory.Builder createDriverHistoryBuilder(EventType eventType) {
        // The note is passed through as given, so a null note reaches setNote as null.
        DriverHistory.Builder builder = super.createDriverHistoryBuilder(eventType).setNote(this.note);
        return builder;
    }

    @Override
    public EventType getEventType() {
        return EventType.Sleeper;
    }
}

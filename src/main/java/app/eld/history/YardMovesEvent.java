/*
 * Records a yard-moves driver event that carries a location and a note. The builder override adds
 * both to the history record that the base class starts. createEvent turns on the yard-moves
 * preference and requests an incremental sync before letting the base class create the record.
 */
package app.eld.history;

import com.solnonia.hos.model.IDriverHistory;
import com.solnonia.hos.model.impl.EventType;
import com.solnonia.vtlib.model.IUserSession;
import com.solnonia.vtlib.model.impl.DriverHistory;
import com.solnonia.vtlib.model.impl.VbusData;

import app.request.ServerRequestType;

import org.joda.time.DateTime;

public final class YardMovesEvent extends DriverEventBase {
    private final String location;
    private final String note;

    public YardMovesEvent(IUserSession userSession, VbusData vbusData, DateTime eventTime, String location, String note) {
        super(userSession, vbusData, eventTime);
        this.location = location;
        this.note = note;
    }

    @Override
    protected DriverHistory.Builder createDriverHistoryBuilder(EventType eventType) {
        DriverHistory.Builder builder = super.createDriverHistoryBuilder(eventType).setLocation(this.location).setNote(this.note);
        return builder;
    }

    @Override
    public EventType getEventType() {
        return EventType.YardMoves;
    }

    @Override
    public IDriverHistory createEvent() {
        // These side effects run before super.createEvent, so they remain in place even if
        // creating the record then fails.
        getUserPreferenceUtil().setYardMoves(true);
        getSyncHelper().requestSync(ServerRequestType.INCREMENTAL_SYNC, getUserSession());
        return super.createEvent();
    }
}

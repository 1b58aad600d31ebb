/*
 * Ends yard moves. createEvent turns the yard-moves preference off, asks for an incremental server
 * sync, and then records a ClearYM entry linked to the newest active YardMoves record.
 * PowerOffEvent also triggers it when it records a power-off.
 */
package app.eld.history;

import com.solnonia.hos.model.IDriverHistory;
import com.solnonia.hos.model.impl.EventType;
import com.solnonia.vtlib.model.IUserSession;
import com.solnonia.vtlib.model.impl.DriverHistory;
import com.solnonia.vtlib.model.impl.VbusData;

import app.request.ServerRequestType;

import java.util.UUID;

import org.joda.time.DateTime;

public final class ClearYardMovesEvent extends DriverEventBase {
    private final String note;

    /**
     * parentRecordId is null when there is no active YardMoves record, and then the related id is
     * left null.
     */
    @Override
    protected DriverHistory.Builder createDriverHistoryBuilder(EventType eventType) {
        UUID parentRecordId = findLatestRecordId(EventType.YardMoves);

        return super.createDriverHistoryBuilder(eventType)
                .setRelatedUuid(parentRecordId)
                .setNote(this.note);
    }

    @Override
    public EventType getEventType() {
        return EventType.ClearYM;
    }

    public ClearYardMovesEvent(IUserSession userSession, VbusData vbusData, DateTime eventTime, String note) {
        super(userSession, vbusData, eventTime);
        this.note = note;
    }

    /**
     * The preference change and the sync request run before super.createEvent, whatever that call
     * returns.
     */
    @Override
    public IDriverHistory createEvent() {
        // Turn off yard moves.
        getUserPreferenceUtil().setYardMovesEnabled(false);
        getSyncHelper().requestSync(ServerRequestType.INCREMENTAL_SYNC, getUserSession());

        return super.createEvent();
    }
}

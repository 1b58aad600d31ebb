/*
 * Ends personal use. createEvent turns the personal-use preference off, asks for an incremental
 * server sync, and then records a ClearPU entry linked to the newest active PersonalUse record.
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

public final class ClearPersonalUseEvent extends DriverEventBase {
    private final String note;

    /**
     * parentRecordId is null when there is no active PersonalUse record, and then the related id
     * is left null.
     */
    @Override
    protected DriverHistory.Builder createDriverHistoryBuilder(EventType eventType) {
        UUID parentRecordId = findLatestRecordId(EventType.PersonalUse);

        return super.createDriverHistoryBuilder(eventType)
                .setRelatedUuid(parentRecordId)
                .setNote(this.note);
    }

    @Override
    public EventType getEventType() {
        return EventType.ClearPU;
    }

    public ClearPersonalUseEvent(IUserSession userSession, VbusData vbusData, DateTime eventTime, String note) {
        super(userSession, vbusData, eventTime);

        this.note = note;
    }

    /**
     * The preference change and the sync request run before super.createEvent, whatever that call
     * returns.
     */
    @Override
    public IDriverHistory createEvent() {
        // Turn off personal use.
        getUserPreferenceUtil().setPersonalUseEnabled(false);
        getSyncHelper().requestSync(ServerRequestType.INCREMENTAL_SYNC, getUserSession());

        return super.createEvent();
    }
}

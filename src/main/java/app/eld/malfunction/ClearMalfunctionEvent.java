/*
 * Closes an open ELD malfunction or diagnostic by writing its matching clear event. The
 * constructor picks the clear type from the malfunction's type and changes session state at once.
 * createEvent then stamps an end time on the malfunction, updates it in the database, and
 * announces the change on the event bus and to integration points. Finally it lets the base class
 * create the history record, which takes its event time from that end time.
 */
package app.eld.malfunction;

import com.solnonia.hos.model.IDriverHistory;
import com.solnonia.hos.model.impl.EventType;
import com.solnonia.hos.model.impl.RecordOrigin;
import com.solnonia.hos.model.impl.RestState;
import com.solnonia.vtlib.model.IUserSession;
import com.solnonia.vtlib.model.impl.DriverHistory;
import com.solnonia.vtlib.model.impl.EldMalfunction;
import com.solnonia.vtlib.model.impl.VbusData;

import app.event.MalfunctionEvent;
import app.eld.history.DriverEventBase;

import org.greenrobot.eventbus.EventBus;
import org.joda.time.DateTime;

public final class ClearMalfunctionEvent extends DriverEventBase {
    /**
     * Fixed at construction, and getEventType returns it, so the record written has the clear
     * type, not the original malfunction type.
     */
    private final EventType clearEventType;
    private EldMalfunction malfunction;

    public ClearMalfunctionEvent(IUserSession userSession, VbusData vbusData, EldMalfunction eldMalfunction, DateTime eventTime) {
        super(userSession, vbusData, eventTime);
        this.malfunction = eldMalfunction;
        EventType eventType = this.malfunction.getEventType();
        // Map the malfunction to its clearing event and reset the related session state.
        switch (eventType) {
            case MalSync:
                this.clearEventType = EventType.MalSyncClear;
                // Session changes happen during construction, before createEvent, so building the
                // object alone already alters the session. Here the last sync time is reset to the
                // epoch.
                userSession.setLastSyncTime(new DateTime(0));
                return;
            case MalTransfer:
                this.clearEventType = EventType.MalTransferClear;
                userSession.setRefreshing(false);
                return;
            case MalTime:
                this.clearEventType = EventType.MalTimeClear;
                return;
            case MalPower:
                this.clearEventType = EventType.MalPowerClear;
                userSession.setPrimary(false);
                return;
            case MalRecord:
                userSession.setLoginTime(new DateTime(0));
                this.clearEventType = EventType.MalRecordClear;
                return;
            case MalPos:
                this.clearEventType = EventType.MalPosClear;
                return;
            case MalOther:
                this.clearEventType = EventType.MalOtherClear;
                return;
            case DiagSync:
                this.clearEventType = EventType.DiagSyncClear;
                return;
            case DiagTransfer:
                this.clearEventType = EventType.DiagTransferClear;
                userSession.setRefreshing(true);
                return;
            case DiagMissing:
                this.clearEventType = EventType.DiagMissingClear;
                return;
            case DiagPower:
                this.clearEventType = EventType.DiagPowerClear;
                userSession.setPrimary(true);
                return;
            case DiagUnidentified:
                this.clearEventType = EventType.DiagUnidentifiedClear;
                userSession.setOffline(true);
                return;
            case DiagOther:
                this.clearEventType = EventType.DiagOtherClear;
                return;
            default:
                // Any other type, including the clear types themselves, is rethrown unchecked
                // through sneakyThrow, so the constructor fails with a plain Exception.
                throw sneakyThrow(new Exception("Not Reached"));
        }
    }

    private final EldMalfunction.Builder buildClearedMalfunction() {
        // Copies the stored malfunction, sets its end to the current time and marks its rest state
        // DIRTY.
        EldMalfunction.Builder builder = new EldMalfunction.Builder(this.malfunction).withEndTimestamp(DateTime.now()).withRestState(RestState.DIRTY);
        return builder;
    }

    @Override
    public EventType getEventType() {
        return this.clearEventType;
    }

    @Override
    protected DriverHistory.Builder createDriverHistoryBuilder(EventType eventType) {
        DriverHistory.Builder builder = super.createDriverHistoryBuilder(eventType);
        // The history event time is the malfunction's end, not the constructor's eventTime. With
        // no end timestamp this throws NullPointerException; createEvent stamps one before calling
        // super.createEvent.
        DateTime endTimestamp = this.malfunction.getEndTimestamp();
        if (endTimestamp != null) {
            return builder.withEventTime(endTimestamp).withRecordOrigin(RecordOrigin.Driver);
        }
        throw new NullPointerException();
    }

    @Override
    public IDriverHistory createEvent() {
        // This must come first, because the database update, the bus post and the integration
        // message all use the copy that has the end timestamp.
        this.malfunction = buildClearedMalfunction().build();
        getEldMalfunctionDbHelper().update(this.malfunction);
        EventBus.getDefault().post(new MalfunctionEvent(getEventType()));
        getIntegrationPointsPublisher().sendEldMalfunctionUpdate(this.malfunction);
        return super.createEvent();
    }

    @Override
    protected void applyComplianceTest(IDriverHistory h) {
        // Clearing events skip the compliance test.
    }

    // Throws a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Erasure makes the cast unchecked, so the checked Exception escapes without a throws
        // clause. The RuntimeException return type only lets callers write throw.
        throw (T) thrown;
    }
}

package app.hos.event;

import com.solnonia.hos.model.impl.EventType;
import com.solnonia.hos.model.impl.RecordOrigin;
import com.solnonia.vtlib.model.IUserSession;
import com.solnonia.vtlib.model.impl.DriverHistory;
import com.solnonia.vtlib.model.impl.VbusData;

import org.joda.time.DateTime;

/**
 * An event labelled "VBUS Connected" that passes the session, VbusData and time to BaseEvent with
 * a null fourth argument. It overrides the history builder so that records it creates are marked
 * as automatic.
 */
public final class VbusConnectedEvent extends BaseEvent {
    public static final Companion companion = new Companion();

    public VbusConnectedEvent(IUserSession iUserSession, VbusData vbusData, DateTime dateTime) {
        super(iUserSession, vbusData, "VBUS Connected", null, dateTime);
    }

    @Override // app.hos.event.BaseEvent
    protected DriverHistory.Builder createDriverHistoryBuilder(EventType eventType) {
        // Keeps everything BaseEvent sets on the builder and only forces the record origin to
        // RecordOrigin.Auto. Because this runs after super, Auto replaces any origin the base set.
        DriverHistory.Builder recordOrigin = super.createDriverHistoryBuilder(eventType).setRecordOrigin(RecordOrigin.Auto);
        return recordOrigin;
    }

    public static final class Companion {
        private Companion() {
        }
    }
}

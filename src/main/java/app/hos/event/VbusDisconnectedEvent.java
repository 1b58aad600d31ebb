/*
 * An event labelled "VBUS Disconnected" built from the session, VbusData and time, with a null
 * fourth argument to BaseEvent. Its only change is that driver history records come out with an
 * automatic origin.
 */
package app.hos.event;

import com.solnonia.hos.model.impl.EventType;
import com.solnonia.hos.model.impl.RecordOrigin;
import com.solnonia.vtlib.model.IUserSession;
import com.solnonia.vtlib.model.impl.DriverHistory;
import com.solnonia.vtlib.model.impl.VbusData;

import org.joda.time.DateTime;

public final class VbusDisconnectedEvent extends BaseEvent {
    public static final Companion companion = new Companion();

    public VbusDisconnectedEvent(IUserSession iUserSession, VbusData vbusData, DateTime dateTime) {
        super(iUserSession, vbusData, "VBUS Disconnected", null, dateTime);
    }

    @Override // app.hos.event.BaseEvent
    protected DriverHistory.Builder createDriverHistoryBuilder(EventType eventType) {
        // Starts from BaseEvent's builder for the given event type, then sets RecordOrigin.Auto
        // last, overriding any origin chosen by the base.
        DriverHistory.Builder recordOrigin = super.createDriverHistoryBuilder(eventType).setRecordOrigin(RecordOrigin.Auto);
        return recordOrigin;
    }

    public static final class Companion {
        private Companion() {
        }
    }
}

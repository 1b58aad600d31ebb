/*
 * An event labelled "End Toll Road" that hands the user session, VbusData and time to BaseEvent
 * with a null fourth argument and no overrides.
 */
package app.hos.event;

import com.solnonia.vtlib.model.IUserSession;
import com.solnonia.vtlib.model.impl.VbusData;

import org.joda.time.DateTime;

public final class EndTollRoadEvent extends BaseEvent {
    public static final Companion companion = new Companion();

    public EndTollRoadEvent(IUserSession iUserSession, VbusData vbusData, DateTime dateTime) {
        super(iUserSession, vbusData, "End Toll Road", null, dateTime);
    }

    public static final class Companion {
        private Companion() {
        }
    }
}

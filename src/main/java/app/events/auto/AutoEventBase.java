/*
 * Base for events the system records on its own. Every record built through it carries the Auto
 * origin and the note "Automatic Transition". Subclasses that override the builder call this first
 * and then add their own fields.
 */
package app.events.auto;

import app.driverhistory.DriverHistoryFactory;
import com.solnonia.hos.model.impl.EventType;
import com.solnonia.hos.model.impl.RecordOrigin;
import com.solnonia.vtlib.model.IUserSession;
import com.solnonia.vtlib.model.impl.DriverHistory;
import com.solnonia.vtlib.model.impl.VbusData;

import org.joda.time.DateTime;

public abstract class AutoEventBase extends DriverHistoryFactory {

    public AutoEventBase(IUserSession userSession, VbusData vbusData, DateTime eventTime) {
        super(userSession, vbusData, eventTime);
    }

    @Override
    protected DriverHistory.Builder createDriverHistoryBuilder(EventType eventType) {
        return super.createDriverHistoryBuilder(eventType)
                .setRecordOrigin(RecordOrigin.Auto)
                .setNote("Automatic Transition");
    }
}

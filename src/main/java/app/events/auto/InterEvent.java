/*
 * Records an automatic intermediate event that carries the auto-event end time from the user
 * preferences.
 */
package app.events.auto;

import com.solnonia.hos.model.impl.EventType;
import com.solnonia.vtlib.model.IUserSession;
import com.solnonia.vtlib.model.impl.DriverHistory;
import com.solnonia.vtlib.model.impl.VbusData;

import org.joda.time.DateTime;

public final class InterEvent extends AutoEventBase {
    public InterEvent(IUserSession userSession, VbusData vbusData, DateTime eventTime) {
        super(userSession, vbusData, eventTime);
    }

    @Override
    protected DriverHistory.Builder createDriverHistoryBuilder(EventType eventType) {
        return super.createDriverHistoryBuilder(eventType)
                .setAutoEventEndTimestamp(getUserPreferenceUtil().getAutoEventEndTime());
    }

    /**
     * The personal-conveyance preference is read on every call: InterRP while it is set, Inter
     * otherwise.
     */
    @Override
    public EventType getEventType() {
        return getUserPreferenceUtil().isPersonalConveyance() ? EventType.InterRP : EventType.Inter;
    }
}

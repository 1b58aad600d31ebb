/*
 * Base for events caused by the driver. Every record built through it gets the Driver origin, and
 * it offers a lookup of the newest active record of a given type, which the clear events use to
 * link back to the record they end.
 */
package app.eld.history;

import app.driverhistory.DriverHistoryFactory;
import com.solnonia.hos.model.IDriverHistory;
import com.solnonia.hos.model.impl.EventType;
import com.solnonia.hos.model.impl.RecordOrigin;
import com.solnonia.hos.model.impl.RecordStatus;
import com.solnonia.vtlib.model.IUserSession;
import com.solnonia.vtlib.model.impl.DriverHistory;
import com.solnonia.vtlib.model.impl.VbusData;

import java.util.UUID;

import kotlin.collections.CollectionsKt;

import org.joda.time.DateTime;

public abstract class DriverEventBase extends DriverHistoryFactory {

    public DriverEventBase(IUserSession userSession, VbusData vbusData, DateTime eventTime) {
        super(userSession, vbusData, eventTime);
    }

    /**
     * Subclasses call this first and then add their own fields on the returned builder.
     */
    @Override
    protected DriverHistory.Builder createDriverHistoryBuilder(EventType eventType) {
        return super.createDriverHistoryBuilder(eventType)
                .setRecordOrigin(RecordOrigin.Driver);
    }

    // Id of the newest active record of the given type, or null if there is none.
    public final UUID findLatestRecordId(EventType eventType) {
        // Kotlin's reversed works on a reversed copy, so the history list keeps its order. Only
        // Active records match, so a newer inactive record of the same type is skipped. An empty
        // history returns null.
        for (IDriverHistory item : CollectionsKt.reversed(getHosAlgorithm().getHistory())) {
            if (item.getRecordStatus() == RecordStatus.Active &&
                    item.getEventType() == eventType) {
                return item.getUuid();
            }
        }

        return null;
    }
}

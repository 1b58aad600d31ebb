/*
 * Raises a new ELD malfunction or diagnostic of a caller-given event type and records it as an
 * automatic driver-history entry. createEvent builds the malfunction for the selected vehicle,
 * inserts it, requests an incremental malfunction sync and shows a notification. If the type is a
 * malfunction it then shows a popup and an out-of-service dialog; otherwise it sets an unread
 * alert. Last, it posts to the event bus and to integration points before the base class creates
 * the record.
 */
package app.eld.malfunction;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.solnonia.hos.model.IDriverHistory;
import com.solnonia.hos.model.impl.EventType;
import com.solnonia.hos.model.impl.RecordOrigin;
import com.solnonia.hos.model.impl.RestState;
import com.solnonia.vtlib.activities.DeviceOutOfServiceActivityDialog;
import com.solnonia.vtlib.app.VtApplication;
import com.solnonia.vtlib.compliance_tests.MalfunctionNotifier;
import com.solnonia.vtlib.exceptions.ObjectNotFoundException;
import com.solnonia.vtlib.model.IUserSession;
import com.solnonia.vtlib.model.impl.DriverHistory;
import com.solnonia.vtlib.model.impl.EldMalfunction;
import com.solnonia.vtlib.model.impl.VbusData;
import com.solnonia.vtlib.util.VehicleBusHelper;

import app.driverhistory.DriverHistoryFactory;
import app.event.MalfunctionEvent;
import app.request.ServerRequestType;

import java.util.UUID;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import org.greenrobot.eventbus.EventBus;
import org.joda.time.DateTime;

public final class EldMalfunctionEvent extends DriverHistoryFactory {
    /**
     * Null until createEvent builds it; createDriverHistoryBuilder dereferences it, so that
     * builder must not run before then.
     */
    private EldMalfunction malfunction;
    private final EventType eventType;
    private final String note;
    private final String tag;
    private final Function0<Unit> showDialogAction;

    public EldMalfunctionEvent(IUserSession userSession, VbusData vbusData, EventType eventType, String note, DateTime eventTime) {
        super(userSession, vbusData, eventTime);
        this.eventType = eventType;
        this.note = note;
        this.tag = EldMalfunctionEvent.class.getSimpleName();
        // Opens the out-of-service dialog from outside an activity.
        this.showDialogAction = () -> {
            Intent intent = new Intent(getAppContext(), DeviceOutOfServiceActivityDialog.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            getAppContext().startActivity(intent);
            return Unit.INSTANCE;
        };
    }

    private final EldMalfunction.Builder buildMalfunction(EventType eventType) {
        // Without a selected vehicle asset there is nothing to attach the malfunction to, so an
        // ObjectNotFoundException naming this class is thrown.
        Long vehicleAssetId = getAppState().getSelectedAssetId();
        if (vehicleAssetId != null) {
            long longValue = vehicleAssetId.longValue();
            // The begin time is the current time rather than the constructor's eventTime, a null
            // note becomes an empty description, and a new random UUID is set as the
            // driver-history id.
            EldMalfunction.Builder builder = new EldMalfunction.Builder().withBeginTimestamp(DateTime.now()).withDescription(this.note != null ? this.note : "").withDriverHistoryUuid(UUID.randomUUID()).withEventType(eventType).withUserServerId(getUserPreferenceUtil().getUserServerId()).withVehicleAssetId(longValue).withRestState(RestState.DIRTY);
            return builder;
        }
        throw new ObjectNotFoundException(this.tag + " vehicleAssetId");
    }

    @Override
    public EventType getEventType() {
        return this.eventType;
    }

    @Override
    protected DriverHistory.Builder createDriverHistoryBuilder(EventType eventType) {
        // Event time and vehicle come from the built malfunction, so the history entry matches the
        // stored row.
        DriverHistory.Builder builder = super.createDriverHistoryBuilder(eventType).withEventTime(this.malfunction.getBeginTimestamp()).withVehicleAssetId(this.malfunction.getVehicleAssetId()).withNote(this.note).withRecordOrigin(RecordOrigin.Auto);
        return builder;
    }

    @Override
    public IDriverHistory createEvent() {
        this.malfunction = buildMalfunction(getEventType()).build();
        getEldMalfunctionDbHelper().insert(this.malfunction);
        VtApplication.Companion.getInstance().getAppComponent().getSyncHelper().requestEldMalfunction(ServerRequestType.INCREMENTAL_SYNC, getUserSession());
        boolean isMalfunction = getEventType().isMalfunction();
        MalfunctionNotifier malfunctionNotifier = new MalfunctionNotifier();
        // The shown text is looked up by the event type's resource name, with its plain
        // description also passed in.
        malfunctionNotifier.showNotification(this.malfunction.getVehicleAssetId(), VehicleBusHelper.Companion.getStringResourceByName(getAppContext(), getEventType().getDescriptionResourceName(), getEventType().getDescription()), isMalfunction);
        if (isMalfunction) {
            malfunctionNotifier.showPopup(getAppContext(), getEventType());
            // The dialog is posted to the main looper so that the activity start runs on the UI
            // thread, whichever thread calls createEvent.
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new PostedAction(this.showDialogAction));
        } else {
            // Otherwise, besides the notification above, only the session's unread alert is set.
            malfunctionNotifier.setUnreadAlert(getUserSession(), true);
        }
        EventBus.getDefault().post(new MalfunctionEvent(getEventType()));
        getIntegrationPointsPublisher().sendEldMalfunctionUpdate(this.malfunction);
        return super.createEvent();
    }

    @Override
    protected void applyComplianceTest(IDriverHistory h) {
        // Malfunction events skip the compliance test.
    }
}

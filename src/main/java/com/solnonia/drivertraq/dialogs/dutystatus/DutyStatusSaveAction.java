/*
 * Runs once per confirmed change: invoke calls sendDutyStatusEvents, which reads the presenter's
 * model, user session, event factory and the sticky vehicle bus data, then walks a fixed series of
 * checks that each may save events. The checks share the model's event type, and each sees the
 * value left by those before it, because personal use and yard moves are rewritten to OffDuty and
 * OnDuty after their own event is saved. Only the last step decides, against the previous status,
 * whether a plain duty status event is written.
 */
package com.solnonia.drivertraq.dialogs.dutystatus;

import app.driverhistory.EventFactory;
import app.event.VbusDataEvent;
import app.request.ServerRequestType;

import com.solnonia.hos.model.impl.EventType;
import com.solnonia.hos.model.impl.HosException;
import com.solnonia.vtlib.model.IUserSession;
import com.solnonia.vtlib.model.impl.VbusData;
import com.solnonia.vtlib.util.DriverDailyUtil;

import java.util.EnumSet;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

import org.greenrobot.eventbus.EventBus;
import org.joda.time.DateTime;

/**
 * Writes the events for a confirmed duty status change: ends or starts personal use and yard moves, removes the
 * Not CMV exception when driving and records the new duty status.
 */
final class DutyStatusSaveAction extends Lambda<Unit> implements Function0<Unit> {
    final DutyStatusPresenter presenter;

    /**
     * Function0 entry point; the Unit result carries no data.
     */
    @Override
    public Unit invoke() {
        sendDutyStatusEvents();
        return Unit.INSTANCE;
    }

    public final void sendDutyStatusEvents() {
        // Both flags are read once before any event is saved, so later checks still see the state
        // from before this change.
        boolean personalUseEnabled = DutyStatusPresenter.getUserSession(this.presenter).getUserPreferenceUtil().isPersonalUseEnabled();
        boolean yardMovesEnabled = DutyStatusPresenter.getUserSession(this.presenter).getUserPreferenceUtil().isYardMovesEnabled();
        // A VbusDataEvent must already be posted as sticky, since getStickyEvent returns null
        // otherwise and the call chains straight into getVbusData.
        VbusData vbusData = EventBus.getDefault().getStickyEvent(VbusDataEvent.class).getVbusData();

        // Personal use is active and another status was chosen, so a cleared event ends it first,
        // stamped with the model's timestamp and note.
        if (DutyStatusPresenter.getModel(this.presenter).getEventType() != EventType.PersonalUse && personalUseEnabled) {
            DutyStatusPresenter.getEventFactory(this.presenter).createPersonalUseClearedEvent(DutyStatusPresenter.getUserSession(this.presenter), vbusData, DutyStatusPresenter.getModel(this.presenter).getTimestamp(), DutyStatusPresenter.getModel(this.presenter).getNote()).save();
        }

        if (DutyStatusPresenter.getModel(this.presenter).getEventType() != EventType.YardMoves && yardMovesEnabled) {
            DutyStatusPresenter.getEventFactory(this.presenter).createYardMovesClearedEvent(DutyStatusPresenter.getUserSession(this.presenter), vbusData, DutyStatusPresenter.getModel(this.presenter).getTimestamp(), DutyStatusPresenter.getModel(this.presenter).getNote()).save();
        }

        // Personal use chosen while not active: its start event is saved, then the type becomes
        // OffDuty for the final step. Example: previous OffDuty, choose PersonalUse, and the start
        // event is saved but no duty status event, since OffDuty now equals the previous type.
        if (DutyStatusPresenter.getModel(this.presenter).getEventType() == EventType.PersonalUse && !personalUseEnabled) {
            DutyStatusPresenter.getEventFactory(this.presenter).createPersonalUseEvent(DutyStatusPresenter.getUserSession(this.presenter), vbusData, DutyStatusPresenter.getModel(this.presenter).getTimestamp(), DutyStatusPresenter.getModel(this.presenter).getLocation(), DutyStatusPresenter.getModel(this.presenter).getNote()).save();
            DutyStatusPresenter.getModel(this.presenter).setEventType(EventType.OffDuty);
        }

        // Same pattern for yard moves, which are recorded under OnDuty.
        if (DutyStatusPresenter.getModel(this.presenter).getEventType() == EventType.YardMoves && !yardMovesEnabled) {
            DutyStatusPresenter.getEventFactory(this.presenter).createYardMovesEvent(DutyStatusPresenter.getUserSession(this.presenter), vbusData, DutyStatusPresenter.getModel(this.presenter).getTimestamp(), DutyStatusPresenter.getModel(this.presenter).getLocation(), DutyStatusPresenter.getModel(this.presenter).getNote()).save();
            DutyStatusPresenter.getModel(this.presenter).setEventType(EventType.OnDuty);
        }

        // The check uses the exceptions in the user preferences, but the new set is built from the
        // driver daily's exceptions without NotCmv, then written to the daily, passed to
        // updateDaily and stored in the preferences; an incremental sync follows and an event
        // naming only NotCmv is saved. ConfirmButtonListener asks the user before this path is
        // reached.
        if (DutyStatusPresenter.getModel(this.presenter).getEventType() == EventType.Driving && DutyStatusPresenter.getUserSession(this.presenter).getUserPreferenceUtil().getHosExceptions().contains(HosException.NotCmv)) {
            EnumSet<HosException> exceptions = DutyStatusPresenter.getDriverDaily(this.presenter).getHosExceptions();
            exceptions.remove(HosException.NotCmv);
            DutyStatusPresenter.getDriverDaily(this.presenter).setExceptions(exceptions);
            DutyStatusPresenter.getDriverDailyUtil(this.presenter).updateDaily(DutyStatusPresenter.getUserSession(this.presenter), DutyStatusPresenter.getDriverDaily(this.presenter), true);
            DutyStatusPresenter.getUserSession(this.presenter).getUserPreferenceUtil().setHosExceptions(exceptions);
            DutyStatusPresenter.getSyncHelper(this.presenter).requestSync(ServerRequestType.INCREMENTAL_SYNC, DutyStatusPresenter.getUserSession(this.presenter));
            EventFactory event = DutyStatusPresenter.getEventFactory(this.presenter);
            IUserSession userSession = DutyStatusPresenter.getUserSession(this.presenter);
            DateTime timestamp = DutyStatusPresenter.getModel(this.presenter).getTimestamp();
            EnumSet<HosException> removedExceptions = EnumSet.of(HosException.NotCmv);
            event.createExceptionsRemovedEvent(userSession, vbusData, timestamp, removedExceptions).save();
        }

        // Enum references compare by identity; two null types count as unchanged and write
        // nothing.
        if(DutyStatusPresenter.getModel(this.presenter).getEventType() != DutyStatusPresenter.getModel(this.presenter).getPreviousEventType()) {
            // A NaN odometer is saved as 0.0; the no-argument model starts with NaN, so an
            // untouched odometer becomes 0.0.
            double orig_odo = Double.isNaN(DutyStatusPresenter.getModel(this.presenter).getOdometerKm()) ? 0.0 : DutyStatusPresenter.getModel(this.presenter).getOdometerKm();
            EventFactory event = DutyStatusPresenter.getEventFactory(this.presenter);
            IUserSession userSession = DutyStatusPresenter.getUserSession(this.presenter);
            EventType eventType = DutyStatusPresenter.getModel(this.presenter).getEventType();

            // A null type that differs from the previous one throws here, after any earlier events
            // in this method are already saved.
            if (eventType == null) {
                throw new NullPointerException();
            }
            event.createDutyStatusEvent(userSession, vbusData, false, eventType, DutyStatusPresenter.getModel(this.presenter).getLatitude(), DutyStatusPresenter.getModel(this.presenter).getLongitude(), DutyStatusPresenter.getModel(this.presenter).getLocation(), DutyStatusPresenter.getModel(this.presenter).getNote(),orig_odo, DutyStatusPresenter.getModel(this.presenter).getOdometerSource(), DutyStatusPresenter.getModel(this.presenter).getTimestamp()).save();
        }

    }

    DutyStatusSaveAction(DutyStatusPresenter presenter) {
        // Arity 0 matches Function0.
        super(0);
        this.presenter = presenter;
    }
}

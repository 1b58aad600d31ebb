/*
 * Records a Login entry with the note "ELD Connection". Before recording, createEvent may drop the
 * event in AOBRD mode and announces the event type on the event bus. When the intrastate check
 * preference is on, it may also open a dialog offering to switch to the intrastate rules of the
 * state the device is in.
 */
package app.eld.history;

import android.content.Intent;

import com.solnonia.hos.model.IDriverDaily;
import com.solnonia.hos.model.IDriverHistory;
import com.solnonia.hos.model.impl.Cycle;
import com.solnonia.hos.model.impl.EventType;
import com.solnonia.hos.model.impl.RegulationMode;
import com.solnonia.hos.model.impl.State;
import com.solnonia.vtlib.activities.SwitchToIntrastateDialogActivity;
import com.solnonia.vtlib.model.IHosAlgorithm;
import com.solnonia.vtlib.model.IUserSession;
import com.solnonia.vtlib.model.impl.DriverHistory;
import com.solnonia.vtlib.model.impl.VbusData;
import com.solnonia.vtlib.services.gps.ReverseGeocoder;

import app.event.EventTypeChangedEvent;
import app.geo.StateLocation;
import hos.rules.exemptions.HosExceptionChecks;

import org.joda.time.DateTime;

public final class LoginEvent extends DriverEventBase {

    /**
     * Picks the daily log for the current clock time, not the event time, and finds the state from
     * the reverse geocoder's last known coordinates.
     */
    private final void showSwitchToIntrastateDialogIfNeeded() {
        IHosAlgorithm algAtThisTime = getHosAlgorithm();
        DateTime dt = DateTime.now();
        IDriverDaily currentDaily = algAtThisTime.getDailyAt(dt);

        new HosExceptionChecks(currentDaily, getUserPreferenceUtil().getCountry());

        ReverseGeocoder reverseGeocoder = getAppState().getReverseGeocoder();

        StateLocation stateLocation = getStateBoundariesUtil().findLocation(reverseGeocoder.getLatitude(), reverseGeocoder.getLongitude());

        // stateLocation is null outside every known state boundary, and then no dialog is shown.
        if (stateLocation != null) {
            State state = stateLocation.getState();
            // Goes on only for a state with intrastate rules, and only while the session is both
            // refreshing and active.
            if (state != null && state.hasIntrastateRules() &&
                    getUserSession().isRefreshing() &&
                    getUserSession().isActive()) {

                // cutoffTime is the signed date of the daily that lies cycle-days before today's
                // daily. For example, with an 8-day cycle and today D, it is the daily for D minus
                // 8.
                int daysLimit = currentDaily.getDriveLimits(getHosAlgorithm().getCountry()).getCycleDays().getDays();
                DateTime cutoffTime = getHosAlgorithm().getDaily(currentDaily.getLocalDate().minusDays(daysLimit)).getSignedDate();
                boolean eventOccuredOnDutyCycle = false;

                org.joda.time.base.AbstractInstant lastBorderCrossed = getHosAlgorithm().getLastHistory().getLastStateBorderCrossedTimestamp();
                // The flag is set only when a border crossing is recorded and it lies at or before
                // the cutoff.
                if (lastBorderCrossed != null && !lastBorderCrossed.isAfter(cutoffTime)) {
                    eventOccuredOnDutyCycle = true;
                }

                IDriverHistory firstHistory = getHosAlgorithm().getFirstHistory();

                // A first history entry at epoch zero skips the state check. Any other first entry
                // must be in the same state for the flag to stay true.
                if (!firstHistory.getEventTime().isEqual(new DateTime(0L))) {
                    eventOccuredOnDutyCycle &= firstHistory.getState() == state;
                }

                // The dialog is offered only on the US 60-hour/7-day or 70-hour/8-day cycles.
                if (eventOccuredOnDutyCycle &&
                        (currentDaily.getCycleFor(getUserPreferenceUtil().getCountry()) == Cycle.US60hr7days ||
                        currentDaily.getCycleFor(getUserPreferenceUtil().getCountry()) == Cycle.US70hr8days)) {
                    // The app context is not an activity, so FLAG_ACTIVITY_NEW_TASK is needed to
                    // start the dialog. CLEAR_TOP closes any activities above an instance that is
                    // already running.
                    Intent dialogIntent = new Intent(getAppContext(), SwitchToIntrastateDialogActivity.class);
                    dialogIntent.putExtra(SwitchToIntrastateDialogActivity.Companion.getStateArgKey(), state);
                    dialogIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    getAppContext().startActivity(dialogIntent);
                }
            }
        }
    }

    public LoginEvent(IUserSession userSession, VbusData vbusData, DateTime eventTime) {
        super(userSession, vbusData, eventTime);
    }

    @Override
    protected DriverHistory.Builder createDriverHistoryBuilder(EventType eventType) {
        return super.createDriverHistoryBuilder(eventType)
                .setNote("ELD Connection");
    }

    @Override
    public EventType getEventType() {
        return EventType.Login;
    }

    /**
     * Returns null, with nothing posted or recorded, when the regulation mode is AOBRD and the
     * event type's code is not 1. The sticky post lets subscribers that register later still
     * receive the latest type. Both the post and the dialog come before super.createEvent.
     */
    @Override
    public IDriverHistory createEvent() {
        if (getRegulationMode() == RegulationMode.AOBRD && getEventType().getType() != 1) {
            return null;
        }

        if (getUserSession().isActive()) {
            org.greenrobot.eventbus.EventBus.getDefault().postSticky(new EventTypeChangedEvent(getEventType()));
        }

        if (getUserPreferenceUtil().isIntrastateCheckEnabled()) {
            showSwitchToIntrastateDialogIfNeeded();
        }

        return super.createEvent();
    }
}

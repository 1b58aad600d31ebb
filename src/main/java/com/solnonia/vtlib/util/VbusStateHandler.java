/*
 * Tracks which state and country the vehicle is in from vehicle-bus position updates, and applies
 * the hours-of-service effects to every logged-in session. Each new coordinate is mapped to a
 * StateLocation. When the state changes, each session gets a state-crossing event and, if active,
 * a driver status update. Then it gets either a cycle check within the same country or the full
 * country-change handling. The last coordinates and location persist between calls and advance
 * only after a state change has been processed.
 */
package com.solnonia.vtlib.util;

import android.content.Context;
import android.content.Intent;

import app.driverhistory.EventFactory;
import app.request.ServerRequestType;
import app.geo.StateLocation;
import app.geo.StateLocator;
import hos.rules.exemptions.HosExceptionChecks;

import com.solnonia.hos.model.IDriverDaily;
import com.solnonia.hos.model.impl.Country;
import com.solnonia.hos.model.impl.Cycle;
import com.solnonia.hos.model.impl.State;
import com.solnonia.vtlib.activities.SwitchRulesWarningDialogActivity;
import com.solnonia.vtlib.app.UserSessionManager;
import com.solnonia.vtlib.model.IHosAlgUpdateManager;
import com.solnonia.vtlib.model.IHosAlgorithm;
import com.solnonia.vtlib.model.IUserPreferenceUtil;
import com.solnonia.vtlib.model.IUserSession;
import com.solnonia.vtlib.model.impl.VbusData;
import com.solnonia.vtlib.services.driverstatus.DriverStatusSender;
import com.solnonia.vtlib.sync.syncadapter.SyncRequestManager;

import org.joda.time.DateTime;

/**
 * Handles entering a state/country
 */
public class VbusStateHandler {

    private final StateLocator stateBoundariesUtil;
    private final HosAccountProperties accountPropUtil;
    private final DriverStatusSender driverStatusSender;
    private final EventFactory eventFactory;
    private final Context context;
    private final DriverDailyUtil driverDailyUtil;
    private final UserSessionManager appState;
    private StateLocation lastLocation;
    private double lastLat;
    private double lastLon;
    private final SyncRequestManager syncHelper;

    public VbusStateHandler(Context context, UserSessionManager appState, HosAccountProperties acctPropUtil,
                            DriverDailyUtil driverDailyUtil, DriverStatusSender driverStatusSender,
                            EventFactory eventFactory, StateLocator stateBoundariesUtil,
                            SyncRequestManager syncHelper) {
        this.context = context;
        this.appState = appState;
        this.accountPropUtil = acctPropUtil;
        this.driverDailyUtil = driverDailyUtil;
        this.driverStatusSender = driverStatusSender;
        this.eventFactory = eventFactory;
        this.stateBoundariesUtil = stateBoundariesUtil;
        this.syncHelper = syncHelper;
    }

    public final void onVbusData(VbusData vbusData, double lat, double lon) {
        // Exact repeats of the last processed coordinates are skipped. Because lastLat and lastLon
        // advance only after a state change, repeated points inside one state are still looked up
        // each time.
        if (lastLat == lat && lastLon == lon) {
            return;
        }
        StateLocation findLocation = stateBoundariesUtil.findLocation(lat, lon);
        // A position outside every known boundary changes nothing and leaves the last location as
        // it was.
        if (findLocation != null) {
            State state = findLocation.getState();
            StateLocation lastLocation = this.lastLocation;
            if (state == (lastLocation != null ? lastLocation.getState() : null)) {
                return;
            }
            for (IUserSession session : this.appState.getLoggedInSessions()) {
                IHosAlgorithm algorithm = session.getHosAlgorithm();
                IDriverDaily dailyAt = algorithm.getDailyAt(DateTime.now());
                StateLocation lastLocation2 = this.lastLocation;
                // On the very first fix there is no previous location, so no crossing event is
                // saved and no status is sent.
                if (lastLocation2 != null) {
                    this.eventFactory.createStateEvent(session, vbusData, DateTime.now(), findLocation, lastLocation2).save();
                    if (session.isActive()) {
                        this.driverStatusSender.updateDriverStatuses(kotlin.collections.SetsKt.setOf(session), true, true);
                    }
                }
                // Three cases follow. A first fix in the country the session already has does
                // nothing more. A fix in the same country as the last one is a state change only,
                // so the cycle is checked and the daily is updated if the cycle changed. Any other
                // case, including a first fix in a different country, runs the country-change
                // steps below.
                if (this.lastLocation != null || session.getUserPreferenceUtil().getCountry() == findLocation.getCountry()) {
                    StateLocation stateLocation = this.lastLocation;
                    if (stateLocation == null || stateLocation.getCountry() == findLocation.getCountry()) {
                        StateLocation stateLocation2 = this.lastLocation;
                        if (stateLocation2 != null && stateLocation2.getState() != findLocation.getState()
                                && adjustCycle(session.getUserPreferenceUtil(), dailyAt, findLocation)) {
                            this.driverDailyUtil.updateDaily(session, dailyAt);
                        }
                        continue;
                    }
                }
                // Entered another country
                session.getUserPreferenceUtil().setCountry(findLocation.getCountry());
                // This runs after setCountry, so adjustCycle sees the new country.
                boolean adjustCycle = adjustCycle(session.getUserPreferenceUtil(), dailyAt, findLocation);
                IHosAlgUpdateManager updateManager = session.getHosAlgUpdateManager();
                updateManager.recalculate(DateTime.now());
                // The warning dialog opens only when the session is refreshing and the cycle was
                // actually switched.
                if (session.isRefreshing() && adjustCycle) {
                    launchRulesWarning();
                }
                this.eventFactory.createCountryEvent(session, vbusData, DateTime.now(), findLocation.getCountry()).save();
                this.driverDailyUtil.updateDaily(session, dailyAt);
                this.syncHelper.requestSync(ServerRequestType.INCREMENTAL_SYNC, session);
            }
            this.lastLat = lat;
            this.lastLon = lon;
            this.lastLocation = findLocation;
        }
    }

    /**
     * Returns whether the daily's cycle was changed. For Canada, the secondary cycle preference is
     * applied when it differs from the daily's cycle for the location's country. For the USA, the
     * primary cycle is mapped to its US equivalent; if that differs, it is stored as the secondary
     * cycle and set on the daily. Any other country, or a matching cycle, returns false.
     */
    private final boolean adjustCycle(IUserPreferenceUtil userPreferenceUtil, IDriverDaily daily, StateLocation stateLocation) {
        Cycle fromCountry;
        Cycle cycleFor = daily.getCycleFor(stateLocation.getCountry());
        if (userPreferenceUtil.getCountry() == Country.Canada && cycleFor != (fromCountry = userPreferenceUtil.getSecondaryCycle())) {
            daily.setCycle(fromCountry);
            return true;
        } else if (userPreferenceUtil.getCountry() != Country.USA) {
            return false;
        } else {
            Cycle mapToUsCycle = new HosExceptionChecks(daily, Country.USA).mapToUsCycle(userPreferenceUtil.getPrimaryCycle());
            if (cycleFor == mapToUsCycle) {
                return false;
            }
            userPreferenceUtil.setSecondaryCycle(mapToUsCycle);
            daily.setCycleType(mapToUsCycle);
            return true;
        }
    }

    private final void launchRulesWarning() {
        Intent intent = new Intent(this.context, SwitchRulesWarningDialogActivity.class);
        // The new-task flag is needed to start an activity from a non-activity context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        this.context.startActivity(intent);
    }
}

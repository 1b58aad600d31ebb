/*
 * Raises and clears the unidentified-driving diagnostic by totalling auto-recorded driving time
 * from driver history. start posts checkRunnable once on the worker handler after pollInterval,
 * and stop removes any pending post of it. checkCondition reports true when more than 30 minutes
 * of auto driving fall in the last 24 hours, no DiagUnidentified event exists since the last sync,
 * and the session is online. Otherwise, an open diagnostic is cleared once auto driving over the
 * last eight days is 15 minutes or less, and an incremental malfunction sync is then requested.
 */
package com.solnonia.vtlib.compliance_tests;

import android.os.Handler;

import com.solnonia.hos.model.IDriverHistory;
import com.solnonia.hos.model.impl.EventType;
import com.solnonia.hos.model.impl.RecordOrigin;
import com.solnonia.vtlib.model.IUserPreferenceUtil;
import com.solnonia.vtlib.model.IUserSession;
import com.solnonia.vtlib.model.impl.EldMalfunction;
import com.solnonia.vtlib.model.impl.VbusData;
import com.solnonia.vtlib.preferences.VtDevicePreferences;
import com.solnonia.vtlib.provider.dao.DriverHistoryDao;
import com.solnonia.vtlib.provider.dao.EldMalfunctionDao;
import com.solnonia.vtlib.sync.syncadapter.SyncRequestManager;

import app.driverhistory.EventFactory;
import app.request.ServerRequestType;

import java.util.List;

import kotlin.jvm.internal.DefaultConstructorMarker;

import org.joda.time.DateTime;
import org.joda.time.Duration;
import org.joda.time.Interval;

public final class UnidentifiedDrivingTest extends ComplianceTest implements MalfunctionServiceComplianceTest {
    /**
     * Built in the constructor with this test passed in. The same instance is posted and removed,
     * which lets stop cancel what start scheduled.
     */
    private final PeriodicCheckTask checkRunnable;
    private final EventFactory eventFactory;
    private final DriverHistoryDao driverHistoryDbHelper;
    /**
     * Strict threshold: exactly 30 minutes of auto driving in 24 hours does not raise the
     * diagnostic.
     */
    private final Duration drivingGapLimit;
    /**
     * Delay before checkRunnable runs after start. It is shared by all instances and exposed
     * through getPollInterval.
     */
    private static final Duration pollInterval = Duration.standardMinutes(1);
    private final Handler workerHandler;
    private final SyncRequestManager syncHelper;
    public static final Companion Companion = new Companion(null);

    public UnidentifiedDrivingTest(IUserSession userSession, Handler workerHandler, DriverHistoryDao driverHistoryDbHelper, EldMalfunctionDao eldMalfunctionDbHelper, EventFactory eventFactory, VtDevicePreferences devicePrefs, SyncRequestManager syncHelper) {
        super(userSession, EventType.DiagUnidentified, eldMalfunctionDbHelper, devicePrefs);
        this.workerHandler = workerHandler;
        this.driverHistoryDbHelper = driverHistoryDbHelper;
        this.eventFactory = eventFactory;
        this.syncHelper = syncHelper;
        this.drivingGapLimit = Duration.standardMinutes(30);
        this.checkRunnable = new PeriodicCheckTask(this);
    }

    /**
     * Gives static access to an instance's private worker handler.
     */
    public static final Handler getWorkerHandler(UnidentifiedDrivingTest unidentifiedDrivingTest) {
        return unidentifiedDrivingTest.workerHandler;
    }

    public static final Duration getPollInterval() {
        return pollInterval;
    }

    @Override
    public void stop() {
        // Handler.removeCallbacks drops only pending posts; a run already executing is not
        // interrupted.
        this.workerHandler.removeCallbacks(this.checkRunnable);
    }

    @Override
    public void start() {
        Handler handler = this.workerHandler;
        PeriodicCheckTask runnable = this.checkRunnable;
        Duration duration = pollInterval;
        // Each call adds one more pending post, so two start calls without a stop schedule two
        // runs.
        handler.postDelayed(runnable, duration.getMillis());
    }

    @Override
    public boolean checkCondition(VbusData vbusData) {
        Long lastSyncTime = getLastSyncTime();
        // An existing diagnostic since the last sync blocks raising another.
        boolean hasEventOfType = getEldMalfunctionDbHelper().hasEventOfType(lastSyncTime.longValue(), EventType.DiagUnidentified);
        boolean isOffline = getUserSession().isOffline();
        Duration standardHours = Duration.standardHours(24);
        // Example: a closed 20-minute auto drive plus an open one started 15 minutes ago sum to 35
        // minutes. That is longer than 30 minutes, so this counts.
        boolean isLongerThan = sumAutoDrivingTime(lastSyncTime.longValue(), standardHours).isLongerThan(this.drivingGapLimit);
        if (!hasEventOfType && !isOffline && isLongerThan) {
            return true;
        }
        // Reached whenever the raise condition fails. The latest diagnostic since the last sync is
        // the one considered for clearing.
        EldMalfunction malfunction = getEldMalfunctionDbHelper().findLatestEvent(lastSyncTime.longValue(), EventType.DiagUnidentified);
        // Only an open (not yet ended) malfunction can be cleared
        if (!(malfunction == null || malfunction.getEndTimestamp() != null)) {
            Duration standardDays = Duration.standardDays(8);
            // Clears only when eight-day auto driving is 15 minutes or less. Exactly 15 still
            // clears, because isLongerThan is strict.
            if (!sumAutoDrivingTime(lastSyncTime.longValue(), standardDays).isLongerThan(Duration.standardMinutes(15))) {
                EventFactory factory = this.eventFactory;
                IUserSession userSession = getUserSession();
                DateTime now = DateTime.now();
                // The clear event is stamped with the current time and saved before the
                // malfunction sync is requested.
                factory.createClearEvent(userSession, vbusData, malfunction, now).save();
                this.syncHelper.requestEldMalfunction(ServerRequestType.INCREMENTAL_SYNC, getUserSession());
            }
        }
        // The clearing path never reports the condition as met; only the raise branch returns
        // true.
        return false;
    }

    /** Sums the automatically recorded driving time that falls within the given duration before now. */
    private final Duration sumAutoDrivingTime(long lastSyncTime, Duration duration) {
        // Uses the active session's last sync id, or -1 when there is no active session or
        // preference util. It is passed alongside the current user's own last sync id.
        IUserSession session = getApplicationState().getActiveSession();
        IUserPreferenceUtil util;
        long lastSyncId;
        if (session != null && (util = session.getPreferenceUtil()) != null) {
            lastSyncId = util.getLastSyncId();
        } else {
            lastSyncId = -1L;
        }
        List<IDriverHistory> drivingRecords = this.driverHistoryDbHelper.getDrivingRecords(lastSyncTime, lastSyncId, getUserPreferenceUtil().getLastSyncId(), null);
        DateTime now = DateTime.now();
        // The window ends now and reaches back by duration, for example the previous 24 hours.
        Interval interval = new Interval(now.minus(duration), now);
        Duration sum = new Duration(0);
        int size = drivingRecords.size();
        for (int i = 0; i < size; i++) {
            IDriverHistory history = drivingRecords.get(i);
            // Only Driving records with Auto origin count; manual and other event types are
            // skipped.
            if (history.getEventType() == EventType.Driving && history.getRecordOrigin() == RecordOrigin.Auto) {
                DateTime endTime = history.getEndTime();
                if (endTime == null) {
                    // An open record is treated as running until now. The overlap clips the few
                    // milliseconds past the window end.
                    endTime = DateTime.now();
                }
                // Overlap clips each record to the window and is null when they don't meet. For
                // example, a record from 25 to 23 hours ago adds one hour to a 24-hour window.
                Interval overlap = interval.overlap(new Interval(history.getStartTime(), endTime));
                if (overlap != null) {
                    sum = sum.plus(overlap.toDuration());
                }
            }
        }
        return sum;
    }

    /**
     * Holds no members; the marker constructor only delegates to the private one.
     */
    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}

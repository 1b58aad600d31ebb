/*
 * Tests for the MalSync malfunction by summing SyncEngine records and passing when the total
 * exceeds thirty minutes. start queues a SyncCheckTask that repeats every five minutes until stop
 * removes it. The window starts one day back, or at the end of the latest MalSync record if that
 * is later.
 */
package com.solnonia.vtlib.compliance_tests;

import android.os.Handler;

import androidx.annotation.NonNull;

import com.solnonia.hos.model.impl.EventType;
import com.solnonia.hos.model.impl.RegulationMode;
import com.solnonia.vtlib.model.IUserSession;
import com.solnonia.vtlib.model.impl.EldMalfunction;
import com.solnonia.vtlib.model.impl.VbusData;
import com.solnonia.vtlib.preferences.VtDevicePreferences;
import com.solnonia.vtlib.provider.dao.EldMalfunctionDao;
import com.solnonia.vtlib.util.extensions.DateTimeUtils;

import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.Duration;

public final class SyncMalfunctionTest extends ComplianceTest implements MalfunctionServiceComplianceTest {

    private final Handler workerHandler;
    private final Duration FIVE_MINUTES;
    private final Duration thirtyMinutesThreshold;

    private final SyncCheckTask checkTask;

    public SyncMalfunctionTest(@NonNull IUserSession userSession,
                               @NonNull Handler workerHandler,
                               @NonNull EldMalfunctionDao eldMalfunctionDbHelper,
                               @NonNull VtDevicePreferences devicePrefs) {
        super(userSession, EventType.MalSync, eldMalfunctionDbHelper, devicePrefs);
        this.workerHandler = workerHandler;
        this.FIVE_MINUTES = Duration.standardMinutes(5);
        this.thirtyMinutesThreshold = Duration.standardMinutes(30);
        this.checkTask = new SyncCheckTask(this);
    }

    // Accessors used by SyncCheckTask
    public static final Duration getFiveMinutesInterval(SyncMalfunctionTest test) {
        return test.FIVE_MINUTES;
    }

    public static final Handler getWorkerHandler(SyncMalfunctionTest test) {
        return test.workerHandler;
    }

    @Override
    protected boolean checkCondition(@NonNull VbusData vbusData) {
        return computeSyncDuration().isLongerThan(thirtyMinutesThreshold);
    }

    /**
     * Example: SyncEngine records of 20 and 15 minutes in the window sum to 35 minutes, which
     * exceeds thirty and passes checkCondition; an open record counts up to now.
     */
    private Duration computeSyncDuration() {
        DateTime instant = DateTime.now();
        DateTime beginTimestamp = instant.minus(Duration.standardDays(1));

        EldMalfunction malfunction = getEldMalfunctionDbHelper().findLatestEvent(getLastSyncTime(), EventType.MalSync);

        if (malfunction != null && malfunction.getEndTimestamp() != null) {
            beginTimestamp = DateTimeUtils.maxOf(beginTimestamp, malfunction.getEndTimestamp());
        }

        List<EldMalfunction> syncEvent = getEldMalfunctionDbHelper()
                .findEventsInRange(EventType.SyncEngine, beginTimestamp, instant, getLastSyncTime());

        Duration d = new Duration(0);
        for (EldMalfunction sync : syncEvent) {
            // Clipping to the window start drops the part of a record that began before the
            // window.
            DateTime start = DateTimeUtils.maxOf(beginTimestamp, sync.getBeginTimestamp());
            DateTime end = sync.getEndTimestamp() != null ? sync.getEndTimestamp() : instant;
            d = d.plus(new Duration(start, end));
        }
        return d;
    }

    @Override
    public void start() {
        // The first run comes after five minutes.
        workerHandler.postDelayed(checkTask, FIVE_MINUTES.getMillis());
    }

    @Override
    public void stop() {
        workerHandler.removeCallbacks(checkTask);
    }

    @Override
    protected boolean isApplicable() {
        // Does not call the base isApplicable. It requires ELD regulation mode, a non-null last
        // sync time (checked before the queries that use it), a ready ELD, a vbus that has started
        // before, and no MalSync since the last sync time.
        return getRegulationMode() == RegulationMode.ELD
                && (getLastSyncTime() != null)
                && isEldReady()
                && getDevicePrefs().isVbusPreviouslyStarted()
                && !getEldMalfunctionDbHelper().hasEventOfType(getLastSyncTime(), EventType.MalSync);
    }
}

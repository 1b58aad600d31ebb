/*
 * Tests for the MalPower malfunction by measuring how long the tablet was off charge while
 * driving. start queues a PowerCheckTask, which repeats every five minutes. isApplicable requires
 * the device to be unplugged. checkCondition sums the overlap between TabletNotCharging records
 * and automatic Driving history within the last day, and passes above thirty minutes.
 */
package com.solnonia.vtlib.compliance_tests;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Handler;

import androidx.annotation.NonNull;

import com.solnonia.hos.model.IDriverHistory;
import com.solnonia.hos.model.impl.EventType;
import com.solnonia.hos.model.impl.RecordOrigin;
import com.solnonia.vtlib.model.IUserSession;
import com.solnonia.vtlib.model.impl.EldMalfunction;
import com.solnonia.vtlib.model.impl.VbusData;
import com.solnonia.vtlib.preferences.VtDevicePreferences;
import com.solnonia.vtlib.provider.dao.DriverHistoryDao;
import com.solnonia.vtlib.provider.dao.EldMalfunctionDao;
import com.solnonia.vtlib.util.extensions.DateTimeUtils;

import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.Duration;
import org.joda.time.Interval;

public final class PowerMalfunctionTest extends ComplianceTest implements MalfunctionServiceComplianceTest {

    private final Handler workerHandler;
    private final DriverHistoryDao driverHistoryDbHelper;

    private final PowerCheckTask checkTask;

    public PowerMalfunctionTest(@NonNull IUserSession userSession,
                                @NonNull Handler workerHandler,
                                @NonNull EldMalfunctionDao eldMalfunctionDbHelper,
                                @NonNull DriverHistoryDao driverHistoryDbHelper,
                                @NonNull VtDevicePreferences devicePrefs) {
        super(userSession, EventType.MalPower, eldMalfunctionDbHelper, devicePrefs);
        this.workerHandler = workerHandler;
        this.driverHistoryDbHelper = driverHistoryDbHelper;
        this.checkTask = new PowerCheckTask(this);
    }

    // Accessors used by PowerCheckTask
    public static final Handler getWorkerHandler(PowerMalfunctionTest test) {
        return test.workerHandler;
    }

    public static final Duration getFiveMinutesInterval() {
        return FIVE_MINUTES_TEST_INTERVAL;
    }

    /**
     * Example: not charging from 10:00 to 11:00 and auto driving from 10:30 to 12:00 overlap for
     * 30 minutes; each pair of a power record and a driving record adds its own overlap.
     */
    private Duration computePowerDuration() {
        DateTime instant = DateTime.now();
        // The window covers the last day, moved forward to the end of the latest MalPower record
        // when that is later.
        DateTime beginTimestamp = instant.minusDays(1);

        EldMalfunction lastEvent = getEldMalfunctionDbHelper().findLatestEvent(getLastSyncTime(), EventType.MalPower);
        if (lastEvent != null && lastEvent.getEndTimestamp() != null) {
            beginTimestamp = DateTimeUtils.maxOf(beginTimestamp, lastEvent.getEndTimestamp());
        }

        List<IDriverHistory> history = driverHistoryDbHelper
                .getForAssetInRange(getLastSyncTime(), beginTimestamp, instant);

        List<EldMalfunction> powerEvents = getEldMalfunctionDbHelper()
                .findEventsInRange(EventType.TabletNotCharging, beginTimestamp, instant, getLastSyncTime());

        Duration d = new Duration(0);

        for (EldMalfunction powerEvent : powerEvents) {
            DateTime start = DateTimeUtils.maxOf(powerEvent.getBeginTimestamp(), beginTimestamp);
            DateTime end = powerEvent.getEndTimestamp() != null ? powerEvent.getEndTimestamp() : instant;
            Interval powerInterval = new Interval(start, end);

            for (IDriverHistory historyEvent : history) {
                // Only Driving entries with the Auto origin count; entries with any other origin
                // or event type are skipped.
                if (historyEvent.getRecordOrigin() == RecordOrigin.Auto
                        && historyEvent.getEventType() == EventType.Driving) {
                    // Open records on both sides are treated as running until now.
                    DateTime historyEnd = historyEvent.getEndTime() != null ? historyEvent.getEndTime() : instant;
                    Interval overlap = powerInterval.overlap(new Interval(
                            historyEvent.getStartTime(), historyEnd));
                    // Joda's overlap returns null when the intervals do not overlap, so such pairs
                    // add nothing.
                    if (overlap != null) d = d.plus(overlap.toDuration());
                }
            }
        }
        return d;
    }

    @Override
    public void start() {
        // The first check comes five minutes after start; later ones are scheduled by
        // PowerCheckTask itself.
        workerHandler.postDelayed(checkTask, FIVE_MINUTES_TEST_INTERVAL.getMillis());
    }

    @Override
    public void stop() {
        workerHandler.removeCallbacks(checkTask);
    }

    @Override
    protected boolean checkCondition(@NonNull VbusData vbusData) {
        // The total must be strictly longer than thirty minutes; exactly thirty does not pass.
        return computePowerDuration().isLongerThan(thirtyMinutesThreshold);
    }

    @Override
    protected boolean isApplicable() {
        // On top of the base rules, requires the device to be unplugged, the ELD to be ready, and
        // no MalPower since the last sync time.
        return super.isApplicable()
                && !Companion.isPluggedIn(PowerMalfunctionTest.Companion, getContext())
                && isEldReady()
                && !getEldMalfunctionDbHelper().hasEventOfType(getLastSyncTime(), EventType.MalPower);
    }

    private static final Duration FIVE_MINUTES_TEST_INTERVAL = Duration.standardMinutes(5);
    private static final Duration thirtyMinutesThreshold = Duration.standardMinutes(30);

    public static final Companion Companion = new Companion();

    public static final class Companion {

        private Companion() {
        }

        public static final boolean isPluggedIn(Companion companion, Context context) {
            return companion.readPluggedState(context);
        }

        // True when the device is plugged into AC or USB power
        private boolean readPluggedState(Context context) {
            IntentFilter iFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
            // Registering a null receiver only returns the current sticky battery intent without
            // registering anything, and that intent may be null.
            Intent batteryStatus = context.registerReceiver(null, iFilter);
            Integer pluggedState = batteryStatus != null ? batteryStatus.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1) : null;
            // A null intent, a missing extra read as -1, and other plug types such as wireless all
            // count as not plugged.
            return pluggedState != null && pluggedState == 1 || pluggedState != null && pluggedState == 2;
        }
    }
}

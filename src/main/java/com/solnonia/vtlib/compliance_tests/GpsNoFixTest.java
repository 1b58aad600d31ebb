/*
 * Tracks loss of GPS fix and raises a MalPos event when the time spent without a fix exceeds a
 * daily limit. Each check first compares the current timeout to the threshold. Past the threshold,
 * a GpsNoFix record that starts at the last valid location is inserted or extended to now, and the
 * GpsNoFix records in the recent window are summed against the daily limit. All inputs are fixed
 * at construction, so one instance reflects one reading.
 */
package com.solnonia.vtlib.compliance_tests;

import androidx.annotation.NonNull;

import com.solnonia.hos.model.impl.EventType;
import com.solnonia.vtlib.model.IUserSession;
import com.solnonia.vtlib.model.impl.EldMalfunction;
import com.solnonia.vtlib.model.impl.VbusData;
import com.solnonia.vtlib.preferences.VtDevicePreferences;
import com.solnonia.vtlib.provider.dao.EldMalfunctionDao;
import com.solnonia.vtlib.util.extensions.DateTimeUtils;

import java.util.List;

import app.driverhistory.EventFactory;
import org.joda.time.DateTime;
import org.joda.time.Duration;

public final class GpsNoFixTest extends ComplianceTest {

    /**
     * Compared with currentValue; only a reading strictly above it counts as a loss of fix.
     */
    private final double thresholdValue;
    private final Duration gpsTimeoutDailyLimit;
    private final double currentValue;
    private final DateTime timestampAtLastValidLocation;
    private final EventFactory eventFactory;

    public GpsNoFixTest(@NonNull IUserSession userSession,
                        double gpsTimeoutSeconds,
                        @NonNull Duration gpsTimeoutDailyLimit,
                        double currentGpsTimeout,
                        @NonNull DateTime timestampAtLastValidLocation,
                        @NonNull EldMalfunctionDao eldMalfunctionDbHelper,
                        @NonNull EventFactory eventFactory,
                        @NonNull VtDevicePreferences devicePrefs) {
        super(userSession, EventType.MalPos, eldMalfunctionDbHelper, devicePrefs);
        this.thresholdValue = gpsTimeoutSeconds;
        this.gpsTimeoutDailyLimit = gpsTimeoutDailyLimit;
        this.currentValue = currentGpsTimeout;
        this.timestampAtLastValidLocation = timestampAtLastValidLocation;
        this.eventFactory = eventFactory;
    }

    /**
     * Example: now is 12:00 and the last MalPos ended at 08:00, so the window starts at 08:00; a
     * record from 07:30 to 08:30 adds 30 minutes, an open one from 11:00 adds 60, and the total is
     * 90 minutes.
     */
    private Duration computeGpsNoFixDuration() {

        // The interval begins either 24 hours prior to now, or the end date of the most recent MalPos malfunction, whichever is closer to now.
        DateTime instant = DateTime.now();
        DateTime beginTimestamp = instant.minus(Duration.standardHours(24));

        EldMalfunction lastMalfunction = getEldMalfunctionDbHelper().findLatestEvent(getLastSyncTime(), EventType.MalPos);
        if (lastMalfunction != null && lastMalfunction.getEndTimestamp() != null) {
            beginTimestamp = DateTimeUtils.maxOf(beginTimestamp, lastMalfunction.getEndTimestamp());
        }

        List<EldMalfunction> malPos = getEldMalfunctionDbHelper()
                .findEventsInRange(EventType.GpsNoFix, beginTimestamp, instant, getLastSyncTime());

        Duration d = new Duration(0);

        for (EldMalfunction mal : malPos) {
            // Clipping the start keeps time before the window out of the total; a record without
            // an end runs to now.
            DateTime start = DateTimeUtils.maxOf(beginTimestamp, mal.getBeginTimestamp());
            DateTime end = mal.getEndTimestamp() != null ? mal.getEndTimestamp() : instant;
            d = d.plus(new Duration(start, end));
        }

        return d;
    }

    @Override
    protected boolean checkCondition(@NonNull VbusData vbusData) {
        if (currentValue <= thresholdValue) {
            return false;
        }
        // The record is looked up by the last valid location time, so every check during one
        // outage finds and extends the same record instead of inserting a new one.
        EldMalfunction condition = getEldMalfunctionDbHelper().findEvent(getLastSyncTime(),
                EventType.GpsNoFix, timestampAtLastValidLocation);

        if (condition == null) insertGpsNoFixMalfunction();
        else updateMalfunction(condition);

        Duration malPosDuration = computeGpsNoFixDuration();
        // isLongerThan is strict, so a total exactly equal to the limit raises nothing; the method
        // still returns true because the threshold was passed.
        if (malPosDuration.isLongerThan(gpsTimeoutDailyLimit)) {
            eventFactory.createEvent(getUserSession(), vbusData, EventType.MalPos, null, DateTime.now()).save();
        }
        return true;
    }

    @Override
    public boolean checkAndRecord() {
        VbusData vbusData = getVbusData();
        // isApplicable runs first, so nothing is written once a MalPos exists since the last sync.
        return isApplicable() && checkCondition(vbusData);
    }

    private void insertGpsNoFixMalfunction() {
        // Spans from the last valid location to now, so a new record already covers the whole
        // outage up to this check.
        EldMalfunction.Builder mal = new EldMalfunction.Builder()
                .lastSyncTime(this.getLastSyncTime())
                .beginTimestamp(this.timestampAtLastValidLocation)
                .eventType(EventType.GpsNoFix)
                .endTimestamp(DateTime.now())
                .sessionId(getUserPreferenceUtil().getSessionId());
        getEldMalfunctionDbHelper().insert2(mal.build());
    }

    @Override
    protected boolean isApplicable() {
        return super.isApplicable()
                && !getEldMalfunctionDbHelper().hasEventOfType(this.getLastSyncTime(), EventType.MalPos);
    }

    private void updateMalfunction(@NonNull EldMalfunction mal) {
        EldMalfunction.Builder updatedMal = new EldMalfunction.Builder(mal)
                .endTimestamp(DateTime.now());
        getEldMalfunctionDbHelper().update2(updatedMal.build());
    }
}

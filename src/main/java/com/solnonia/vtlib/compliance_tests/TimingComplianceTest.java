/*
 * Flags a timing malfunction under the MalTime event type when the mobile device clock and GPS
 * time differ by more than a limit. Both timestamps and the limit are fixed at construction, so
 * each instance judges one pair of readings. The check is skipped while a MalTime event already
 * exists since the last sync.
 */
package com.solnonia.vtlib.compliance_tests;

import com.solnonia.hos.model.impl.EventType;
import com.solnonia.vtlib.model.IUserSession;
import com.solnonia.vtlib.model.impl.VbusData;
import com.solnonia.vtlib.preferences.VtDevicePreferences;
import com.solnonia.vtlib.provider.dao.EldMalfunctionDao;
import com.solnonia.vtlib.util.extensions.DateTimeUtils;

import org.joda.time.DateTime;
import org.joda.time.Duration;

public final class TimingComplianceTest extends ComplianceTest {
    private final DateTime gpsTimestamp;
    private final DateTime mobileDeviceTimestamp;
    private final Duration timingComplianceLimit;

    public TimingComplianceTest(IUserSession userSession, EldMalfunctionDao eldMalfunctionDbHelper, VtDevicePreferences devicePrefs, DateTime gpsTimestamp, DateTime mobileDeviceTimestamp, Duration timingComplianceLimit) {
        super(userSession, EventType.MalTime, eldMalfunctionDbHelper, devicePrefs);
        this.gpsTimestamp = gpsTimestamp;
        this.mobileDeviceTimestamp = mobileDeviceTimestamp;
        this.timingComplianceLimit = timingComplianceLimit;
    }

    @Override
    protected boolean checkCondition(VbusData vbusData) {
        // Joda's Duration rejects an end before its start, so the earlier timestamp is always the
        // start and the gap is never negative. For example, device 10:00:05 and GPS 10:00:00 give
        // 5 s. The comparison is strict, so a gap equal to the limit does not trigger.
        return new Duration(DateTimeUtils.minOf(this.mobileDeviceTimestamp, this.gpsTimestamp), DateTimeUtils.maxOf(this.mobileDeviceTimestamp, this.gpsTimestamp)).compareTo(this.timingComplianceLimit) > 0;
    }

    @Override
    protected boolean isApplicable() {
        if (super.isApplicable()) {
            EldMalfunctionDao eldMalfunctionDbHelper = getEldMalfunctionDbHelper();
            Long lastSyncTime = getLastSyncTime();
            // Expects a non-null last sync time, since it is unboxed here. An existing MalTime
            // event since then prevents raising a second one.
            if (!eldMalfunctionDbHelper.hasEventOfType(lastSyncTime.longValue(), EventType.MalTime)) {
                return true;
            }
        }
        return false;
    }
}

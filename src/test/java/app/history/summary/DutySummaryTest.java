/*
 * Tests DutySummary, which takes duty status records in time order plus a begin and an end instant
 * and reports how much of that range each status covers. Every record falls on 4 March 2020 in
 * UTC, built by event and time, and every summary uses the same 07:00 to 12:00 range, so each
 * test's totals add up to at most five hours. Each test sets up one kind of record: inactive or
 * out-of-range records, driving flags that count as another status, and the treatAsOnDuty
 * constructor flag that merges statuses.
 */
package app.history.summary;

import static org.junit.Assert.assertEquals;

import com.solnonia.hos.model.impl.EventType;
import com.solnonia.hos.model.impl.RecordStatus;
import com.solnonia.vtlib.model.impl.DriverHistory;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.Duration;
import org.junit.Test;

/** Time per duty status between two instants, from the duty status records in time order. */
public class DutySummaryTest {
    /**
     * A five-hour range, so any summary whose records cover all of it must report a total of five
     * hours.
     */
    private static final DateTime BEGIN = time(7, 0, 0);
    private static final DateTime END = time(12, 0, 0);

    /** The status before the range opens it; seconds are dropped; inactive records and records from the end on do not count. */
    @Test
    public void splitsTheRangeByStatus() {
        // Marked InactiveChanged, this 09:00 driving record must not split the driving that began
        // at 08:00; the two hours asserted below depend on it being skipped.
        DriverHistory changed = event(EventType.Driving, 9, 0, 0);
        changed.setRecordStatus(RecordStatus.InactiveChanged);
        // Worked through: off duty from 06:00 counts from 07:00 to 08:00 (the 08:00:30 driving
        // record counts from 08:00), giving 1h off. Driving runs 08:00 to 10:00 for 2h, on duty
        // 10:00 to 11:00, sleeper 11:00 to 11:30, waiting 11:30 to 12:00. The records at 12:00 and
        // 12:30 add nothing.
        List<DriverHistory> history = Arrays.asList(event(EventType.OffDuty, 6, 0, 0), event(EventType.Driving, 8, 0, 30),
                changed, event(EventType.OnDuty, 10, 0, 0), event(EventType.Sleeper, 11, 0, 0),
                event(EventType.WaitingAtSite, 11, 30, 0), event(EventType.Driving, 12, 0, 0), event(EventType.OffDuty, 12, 30, 0));
        DutySummary s = new DutySummary(history, BEGIN, END);
        assertEquals(Duration.standardHours(1), s.getOffDutyTime());
        assertEquals(Duration.standardHours(2), s.getDriveTime());
        assertEquals(Duration.standardHours(1), s.getOnDutyTime());
        assertEquals(Duration.standardMinutes(30), s.getSleepTime());
        assertEquals(Duration.standardMinutes(30), s.getWaitingAtWellSiteTime());
        assertEquals(Duration.standardHours(5), s.getTotalTime());

        // With no records there is no status to open the range, so nothing is counted at all.
        assertEquals(Duration.ZERO, new DutySummary(Collections.<DriverHistory>emptyList(), BEGIN, END).getTotalTime());
    }

    /** Personal conveyance and agriculture-exempt driving are off duty; yard moves are on duty. */
    @Test
    public void personalConveyanceAndExemptDrivingAreOffDutyAndYardMovesOnDuty() {
        DriverHistory pc = event(EventType.Driving, 8, 0, 0);
        pc.setPersonalConveyance(true);
        DriverHistory yard = event(EventType.Driving, 9, 0, 0);
        yard.setYardMoves(true);
        DriverHistory farm = event(EventType.Driving, 10, 0, 0);
        farm.setAgricultureException(true);
        // Off 07:00 to 08:00 plus personal conveyance 08:00 to 09:00 plus exempt driving 10:00 to
        // 11:00 gives 3h off. The yard move from 09:00 gives 1h on duty, and only the plain
        // driving from 11:00 counts as driving.
        List<DriverHistory> history = Arrays.asList(event(EventType.OffDuty, 6, 0, 0), pc, yard, farm,
                event(EventType.Driving, 11, 0, 0));
        DutySummary s = new DutySummary(history, BEGIN, END);
        assertEquals(Duration.standardHours(3), s.getOffDutyTime());
        assertEquals(Duration.standardHours(1), s.getOnDutyTime());
        assertEquals(Duration.standardHours(1), s.getDriveTime());
    }

    /** With treatAsOnDuty, driving counts as on duty, and sleeper and waiting time as off duty. */
    @Test
    public void treatAsOnDutyFoldsStatuses() {
        // Off 07:00 to 08:00, sleeper 09:00 to 10:00 and waiting 10:00 to 11:00 give 3h off.
        // Driving 08:00 to 09:00 and on duty from 11:00 give 2h on.
        List<DriverHistory> history = Arrays.asList(event(EventType.OffDuty, 6, 0, 0), event(EventType.Driving, 8, 0, 0),
                event(EventType.Sleeper, 9, 0, 0), event(EventType.WaitingAtSite, 10, 0, 0), event(EventType.OnDuty, 11, 0, 0));
        DutySummary s = new DutySummary(history, BEGIN, END, true);
        assertEquals(Duration.standardHours(2), s.getOnDutyTime());
        assertEquals(Duration.standardHours(3), s.getOffDutyTime());
        assertEquals(Duration.ZERO, s.getDriveTime());
        assertEquals(Duration.ZERO, s.getSleepTime());
        assertEquals(Duration.ZERO, s.getWaitingAtWellSiteTime());
    }

    /**
     * Sets only the status and time, so every other record field keeps its default, including the
     * record status and the driving flags.
     */
    private static DriverHistory event(EventType type, int hour, int minute, int second) {
        DriverHistory h = new DriverHistory();
        h.setEventType(type);
        h.setEventTime(time(hour, minute, second));
        return h;
    }

    private static DateTime time(int hour, int minute, int second) {
        return new DateTime(2020, 3, 4, hour, minute, second, DateTimeZone.UTC);
    }
}

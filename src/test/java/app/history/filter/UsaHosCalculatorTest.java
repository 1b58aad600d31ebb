package app.history.filter;

import static app.history.filter.HosFixture.at;
import static app.history.filter.HosFixture.hm;
import static org.junit.Assert.assertEquals;

import com.solnonia.hos.model.IDriverHistory;
import com.solnonia.hos.model.IDriverViolation;
import com.solnonia.hos.model.impl.Cycle;
import com.solnonia.hos.model.impl.DrivingRuleType;
import com.solnonia.hos.model.impl.EventType;
import com.solnonia.hos.model.impl.HosException;

import hos.rules.shiftspan.BreakDriveHoursRule;
import hos.rules.shiftspan.CycleDutyHoursRule;
import hos.rules.shiftspan.DutySpanHoursRule;
import hos.rules.shiftspan.ShiftDriveHoursRule;

import java.util.HashMap;
import java.util.Map;

import org.joda.time.DateTime;
import org.joda.time.Duration;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * US property-carrying limits (49 CFR 395.3): 11 hours driving and a 14-hour window after 10 hours off, a 30-minute
 * break after 8 hours, 60 hours in 7 days or 70 in 8, a 34-hour restart; the exceptions that stretch them (395.1).
 */
@RunWith(RobolectricTestRunner.class)
public class UsaHosCalculatorTest {
    @After
    public void endProcess() {
        HosFixture.endProcess();
    }

    /** On duty 06:00, driving 07:00-11:00, a 30-minute break, driving again from 11:30; asked at 14:30. */
    private static HosFixture workday(Cycle cycle, HosException... exceptions) {
        return new HosFixture(cycle, exceptions).add(EventType.OnDuty, 2, 6, 0).add(EventType.Driving, 2, 7, 0)
                .add(EventType.OffDuty, 2, 11, 0).add(EventType.Driving, 2, 11, 30);
    }

    private static final DateTime NOW = at(2, 14, 30);

    @Test
    public void timeRemainingForTheDriveWindowBreakAndCycleLimits() {
        HosFixture f = workday(Cycle.US70hr8days);
        UsaHosCalculator calc = f.usa();
        IDriverHistory driving = f.last();
        assertEquals(hm(4, 0), new ShiftDriveHoursRule(calc).calculateSpan(driving, NOW, f.daily(2)).getLeft());
        assertEquals(hm(5, 30), new DutySpanHoursRule(calc).calculateSpan(driving, NOW, f.daily(2)).getLeft());
        assertEquals(hm(5, 0), new BreakDriveHoursRule(calc).calculateSpan(driving, NOW, f.daily(2)).getLeft());
        assertEquals(hm(62, 0), new CycleDutyHoursRule(calc).calculateSpan(driving, NOW, f.daily(2)).getLeft());

        HosFixture week = workday(Cycle.US60hr7days);
        assertEquals(hm(52, 0), new CycleDutyHoursRule(week.usa()).calculateSpan(week.last(), NOW, week.daily(2)).getLeft());
    }

    /** Adverse driving conditions add 2 hours of driving; the 16-hour exception widens the 14-hour window. */
    @Test
    public void exceptionsStretchTheDrivingLimitAndTheWindow() {
        HosFixture adverse = workday(Cycle.US70hr8days, HosException.AdverseDrivingConditions);
        assertEquals(hm(6, 0), new ShiftDriveHoursRule(adverse.usa()).calculateSpan(adverse.last(), NOW, adverse.daily(2)).getLeft());

        HosFixture sixteen = workday(Cycle.US70hr8days, HosException.DrivingWindow16Hour);
        assertEquals(hm(7, 30), new DutySpanHoursRule(sixteen.usa()).calculateSpan(sixteen.last(), NOW, sixteen.daily(2)).getLeft());
    }

    /** Twelve hours of driving from 06:00 break the 8-hour break rule at 14:00 and the 11-hour limit at 17:00. */
    @Test
    public void recalculationRecordsTheViolationsOfAnOverlongDrive() {
        HosFixture f = new HosFixture(Cycle.US70hr8days).add(EventType.Driving, 2, 6, 0).add(EventType.OffDuty, 2, 18, 0);
        f.usa();
        Map<DrivingRuleType, DateTime> found = new HashMap<>();
        for (IDriverViolation v : f.history.get(1).getCalc().getViolations()) {
            found.put(v.getRuleType(), v.getViolationTime());
        }
        Map<DrivingRuleType, DateTime> expected = new HashMap<>();
        expected.put(DrivingRuleType.BREAK_DRIVE_HOURS, at(2, 14, 0));
        expected.put(DrivingRuleType.SHIFT_DRIVE_HOURS, at(2, 17, 0));
        assertEquals(expected, found);
    }

    /** 65 hours in six days leave 3 hours of a 70-hour cycle after 28 hours off; 34 hours off restart the cycle. */
    @Test
    public void thirtyFourHoursOffRestartTheCycle() {
        HosFixture f = new HosFixture(Cycle.US70hr8days);
        for (int day = 2; day <= 6; day++) {
            f.shift(day, 6, 7, 17);
        }
        f.shift(7, 6, 7, 16);
        f.cycleResetEnabled = true;
        f.add(EventType.Driving, 8, 20, 0);
        assertEquals(hm(3, 0), new CycleDutyHoursRule(f.usa()).calculateSpan(f.last(), at(8, 22, 0), f.daily(8)).getLeft());

        f.history.remove(f.history.size() - 1);
        f.add(EventType.OnDuty, 9, 6, 0).add(EventType.Driving, 9, 7, 0);
        assertEquals(hm(67, 0), new CycleDutyHoursRule(f.usa()).calculateSpan(f.last(), at(9, 9, 0), f.daily(9)).getLeft());
    }
}

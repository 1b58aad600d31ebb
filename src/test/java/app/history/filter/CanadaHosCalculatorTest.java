package app.history.filter;

import static app.history.filter.HosFixture.at;
import static app.history.filter.HosFixture.hm;
import static org.junit.Assert.assertEquals;

import com.solnonia.hos.model.IDrivingRule;
import com.solnonia.hos.model.impl.Cycle;
import com.solnonia.hos.model.impl.EventType;
import com.solnonia.hos.model.impl.HosException;
import com.solnonia.hos.model.impl.RecordStatus;

import hos.canada.rules.AlbertaShiftDriveHoursRule;
import hos.canada.rules.AlbertaShiftDutyHoursRule;
import hos.canada.rules.CanCycleOneDutyRule;
import hos.canada.rules.CanCycleTwoDutyRule;
import hos.canada.rules.CanDailyDutyHoursRule;
import hos.canada.rules.CanShiftDrivingHoursRule;
import hos.canada.rules.CanShiftDutyHoursRule;
import hos.canada.rules.CanShiftElapsedHoursRule;
import hos.canada.rules.CanadaCycle2Rule;
import hos.canada.rules.CanadaDailyDriveHoursRule;

import org.joda.time.DateTime;
import org.joda.time.Duration;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Canada (SOR/2005-313): south of 60 13 h driving and 14 h on duty a day and a shift, 16 h elapsed after 8 h off;
 * north of 60 15 h driving, 18 h on duty, 20 h elapsed; cycle 1 70 h/7 days (80 north) reset by 36 h off, cycle 2
 * 120 h/14 days reset by 72 h off; adverse conditions add 2 h; Alberta 13 h driving and 15 h on duty.
 */
@RunWith(RobolectricTestRunner.class)
public class CanadaHosCalculatorTest {
    @After
    public void endProcess() {
        HosFixture.endProcess();
    }

    private static final DateTime NOW = at(2, 19, 0);

    /** On duty 06:00, driving 08:00-12:00, 30 minutes off, driving from 12:30: at 19:00 10:30 driven, 12:30 on duty, 13 h elapsed. */
    private static HosFixture workday(Cycle cycle, HosException... exceptions) {
        return new HosFixture(cycle, exceptions).add(EventType.OnDuty, 2, 6, 0).add(EventType.Driving, 2, 8, 0)
                .add(EventType.OffDuty, 2, 12, 0).add(EventType.Driving, 2, 12, 30);
    }

    private static Duration left(HosFixture f, IDrivingRule rule) {
        return rule.calculateSpan(f.last(), NOW, f.daily(2)).getLeft();
    }

    @Test
    public void southOf60DailyShiftAndCycleOneLimits() {
        HosFixture f = workday(Cycle.Can70hr7daysSouth);
        CanadaHosCalculator calc = f.canada();
        assertEquals(hm(2, 30), left(f, new CanadaDailyDriveHoursRule(calc)));
        assertEquals(hm(1, 30), left(f, new CanDailyDutyHoursRule(calc)));
        assertEquals(hm(2, 30), left(f, new CanShiftDrivingHoursRule(calc)));
        assertEquals(hm(1, 30), left(f, new CanShiftDutyHoursRule(calc)));
        assertEquals(hm(3, 0), left(f, new CanShiftElapsedHoursRule(calc)));
        assertEquals(hm(57, 30), left(f, new CanCycleOneDutyRule(calc)));
    }

    @Test
    public void northOf60ShiftAndCycleLimits() {
        HosFixture f = workday(Cycle.Can80hr7daysNorth);
        CanadaHosCalculator calc = f.canada();
        assertEquals(hm(4, 30), left(f, new CanShiftDrivingHoursRule(calc)));
        assertEquals(hm(5, 30), left(f, new CanShiftDutyHoursRule(calc)));
        assertEquals(hm(7, 0), left(f, new CanShiftElapsedHoursRule(calc)));
        assertEquals(hm(67, 30), left(f, new CanCycleOneDutyRule(calc)));

        HosFixture two = workday(Cycle.Can120hr14daysNorth);
        assertEquals(hm(107, 30), left(two, new CanCycleTwoDutyRule(two.canada())));
    }

    @Test
    public void adverseConditionsAddTwoHoursOfDriving() {
        HosFixture f = workday(Cycle.Can70hr7daysSouth, HosException.CanAdverseDrivingConditions);
        assertEquals(hm(4, 30), left(f, new CanShiftDrivingHoursRule(f.canada())));
    }

    @Test
    public void albertaShiftLimits() {
        HosFixture f = workday(Cycle.Alberta);
        CanadaHosCalculator calc = f.canada();
        assertEquals(hm(2, 30), left(f, new AlbertaShiftDriveHoursRule(calc)));
        assertEquals(hm(2, 30), left(f, new AlbertaShiftDutyHoursRule(calc)));
    }

    /** 55 hours in five days; 35 hours off do not reset cycle 1, 37 do; cycle 2 needs 72. */
    @Test
    public void cycleResets() {
        assertEquals(hm(10, 0), cycleLeftAfterRest(Cycle.Can70hr7daysSouth, 35, CanCycleOneDutyRule::new));
        assertEquals(hm(65, 0), cycleLeftAfterRest(Cycle.Can70hr7daysSouth, 37, CanCycleOneDutyRule::new));
        assertEquals(hm(60, 0), cycleLeftAfterRest(Cycle.Can120hr14daysSouth, 71, CanCycleTwoDutyRule::new));
        assertEquals(hm(115, 0), cycleLeftAfterRest(Cycle.Can120hr14daysSouth, 72, CanCycleTwoDutyRule::new));
        // Cycle 2: no driving after 70 hours on duty without 24 consecutive hours off.
        assertEquals(hm(10, 0), cycleLeftAfterRest(Cycle.Can120hr14daysSouth, 23, CanadaCycle2Rule::new));
        assertEquals(hm(65, 0), cycleLeftAfterRest(Cycle.Can120hr14daysSouth, 24, CanadaCycle2Rule::new));
    }

    /** An off-duty record replaced by an edit does not lengthen the off-duty stretch it precedes. */
    @Test
    public void inactiveRecordDoesNotLengthenCoreOffDuty() {
        HosFixture f = new HosFixture(Cycle.Can70hr7daysSouth).add(EventType.OnDuty, 2, 0, 0).add(EventType.OffDuty, 2, 1, 0);
        f.last().setRecordStatus(RecordStatus.InactiveChanged);
        f.add(EventType.OffDuty, 2, 4, 0).add(EventType.OnDuty, 2, 7, 0);
        assertEquals(hm(3, 0), f.canada().calcCoreOffDutyDuration(at(2, 0, 0), at(3, 0, 0)));
    }

    private interface RuleOf {
        IDrivingRule of(CanadaHosCalculator calc);
    }

    /** Five days 06:00-17:00 on duty (55 h), then restHours off, then one hour on duty and driving; asked 5 h later. */
    private static Duration cycleLeftAfterRest(Cycle cycle, int restHours, RuleOf rule) {
        HosFixture f = new HosFixture(cycle);
        for (int day = 2; day <= 6; day++) {
            f.shift(day, 6, 7, 17);
        }
        f.cycleResetEnabled = true;
        DateTime back = at(6, 17, 0).plusHours(restHours);
        f.add(EventType.OnDuty, back.getDayOfMonth(), back.getHourOfDay(), 0);
        DateTime driving = back.plusHours(1);
        f.add(EventType.Driving, driving.getDayOfMonth(), driving.getHourOfDay(), 0);
        DateTime asked = back.plusHours(5);
        return rule.of(f.canada()).calculateSpan(f.last(), asked, f.daily(asked.getDayOfMonth())).getLeft();
    }
}

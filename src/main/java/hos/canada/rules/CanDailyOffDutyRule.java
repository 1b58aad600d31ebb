/*
 * Measures a driver's projected daily off-duty time against the Canadian requirement and words the
 * related messages. calculateSpan picks a plain calculation or, on the south cycle, one that also
 * weighs core off-duty time, the previous day and driving totals. Both paths work over a one-day
 * window starting at the time from getNextChangeTime, and they count the rest of that window as
 * off duty. Each path writes the daily's date: it is set only when a tolerated shortfall is
 * recorded and is cleared otherwise.
 */
package hos.canada.rules;

import app.history.filter.CanadaHosCalculator;
import app.history.filter.HosAlgorithm;
import hos.rules.exemptions.HosExceptionChecks;
import com.solnonia.hos.model.IDriverDaily;
import com.solnonia.hos.model.IDriverHistory;
import com.solnonia.hos.model.IDrivingRule;
import com.solnonia.hos.model.impl.Country;
import com.solnonia.hos.model.impl.DrivingRuleType;
import com.solnonia.vtlib.model.impl.TriSpan;
import com.solnonia.vtlib.util.TimeFormatter;
import com.solnonia.vtlib.util.extensions.DateTimeUtils;

import java.util.Arrays;
import java.util.Locale;

import kotlin.jvm.internal.Intrinsics;

import org.joda.time.DateTime;
import org.joda.time.Duration;

public final class CanDailyOffDutyRule implements IDrivingRule {

    private final CanadaHosCalculator hosAlgorithm;

    public CanDailyOffDutyRule(CanadaHosCalculator hosAlgCan) {
        this.hosAlgorithm = hosAlgCan;
    }

    @Override
    public TriSpan calculateSpan(IDriverHistory h, DateTime instant, IDriverDaily daily) {
        return new HosExceptionChecks(daily, Country.Canada).isCanadaSouthCycle() ? computeOffDutyWithReset(instant, daily) : computeOffDutyBasic(instant, daily);
    }

    @Override
    public DrivingRuleType getRuleType() {
        return DrivingRuleType.CAN_DAILY_OFF_DUTY_HOURS;
    }

    @Override
    public String getViolationMessage(IDriverHistory h, DateTime instant, IDriverDaily daily, DateTime whenViolationOccurred) {
        return "Can Section 14. " + daily.getDriveLimits(Country.Canada).getOffDutyRequirement(daily).getStandardHours() + " Daily Off Duty Violation at " + TimeFormatter.instance.formatDateShortHm(whenViolationOccurred);
    }

    @Override
    public String getLimitText(IDriverHistory h, DateTime instant, IDriverDaily daily) {
        return String.valueOf(daily.getDriveLimits(Country.Canada).getOffDutyRequirement(daily).getStandardHours());
    }

    @Override
    public String describeOccurredViolation(IDriverHistory h, DateTime instant, IDriverDaily daily, DateTime whenViolationOccurred) {
        Duration offDutyRequirement = daily.getDriveLimits(Country.Canada).getOffDutyRequirement(daily);
        String format = String.format(Locale.US, "Can Section 14. You will be unable to meet your daily off duty requirement of %d hours", Arrays.copyOf(new Object[]{offDutyRequirement.getStandardHours()}, 1));
        return format;
    }

    @Override
    public String getWarningMessage(IDriverHistory h, DateTime instant, IDriverDaily daily, DateTime timeWhenViolationWillOccur) {
        TriSpan span = calculateSpan(h, instant, daily);
        String formatHourMin = TimeFormatter.instance.formatHourMin(DateTimeUtils.roundToMinute(span.getLeft()));
        String format = String.format(Locale.US, "Can Section 14. You must go off duty in %s or you will be unable to satisfy your daily off duty requirements of %d hours", Arrays.copyOf(new Object[]{formatHourMin, span.getLimit().getStandardHours()}, 2));
        return format;
    }

    @Override
    public String getTitle() {
        return "Can Section 14. Daily Off Duty Hours";
    }

    /**
     * Plain path, where only total off-duty time in the window counts.
     */
    private final TriSpan computeOffDutyBasic(DateTime time, IDriverDaily daily) {
        DateTime nextChangeTime = this.hosAlgorithm.getNextChangeTime(time);
        // When the change time equals the instant, the window moves back one day so that the
        // instant is its end, not its start.
        if (nextChangeTime.isEqual(time)) {
            nextChangeTime = time.minusDays(1);
        }
        DateTime plusDays = nextChangeTime.plusDays(1);
        // This path never records a tolerated shortfall, so any date left on the daily is cleared.
        daily.setDate((DateTime) null);
        Duration duration = this.hosAlgorithm.calcOffDutyBetween(nextChangeTime, time);
        Duration duration2 = new Duration(time, plusDays);
        // Off-duty time so far plus all time left in the window is the most off-duty time the day
        // can still reach.
        Duration d = duration.plus(duration2);
        Duration durationLimit = daily.getDriveLimits(Country.Canada).getOffDutyRequirement(daily);
        // The result is the limit minus the slack above it. With a 10 h requirement, 4 h off so
        // far and 10 h left, the total is 14 h, the slack is 4 h and the reported value is 6 h.
        Duration d2 = durationLimit.minus(d.minus(durationLimit));
        return new TriSpan(durationLimit, d2);
    }

    /**
     * South-cycle path, which can tolerate a shortfall of up to 2 hours and record it on the
     * daily.
     */
    private final TriSpan computeOffDutyWithReset(DateTime time, IDriverDaily daily) {
        boolean isCanadaRuleEnabled = this.hosAlgorithm.getUserPreferenceUtil().isCanadaRuleEnabled();
        DateTime beginOfDay = this.hosAlgorithm.getNextChangeTime(time);
        if (Intrinsics.areEqual(beginOfDay, time)) {
            beginOfDay = beginOfDay.minusDays(1);
        }
        DateTime endOfDay = beginOfDay.plusDays(1);
        HosAlgorithm hosAlgorithm2 = this.hosAlgorithm;
        DateTime previousDayStart = beginOfDay.minusDays(1);
        // The day before the window; whether its daily carries a date decides which check runs
        // below.
        IDriverDaily previousDaily = hosAlgorithm2.getDailyAt(previousDayStart);
        Duration calcOffDutyBetween = this.hosAlgorithm.calcOffDutyBetween(beginOfDay, time);
        Duration calcCoreOffDutyBetween = this.hosAlgorithm.calcCoreOffDutyBetween(beginOfDay, time);
        Duration calcCoreOffDutyDuration = this.hosAlgorithm.calcCoreOffDutyDuration(beginOfDay, endOfDay);
        Duration currentOffDuty = new Duration(time, endOfDay);
        HosExceptionChecks hosExceptionChecks = new HosExceptionChecks(daily, Country.Canada);
        Duration limit = daily.getDriveLimits(Country.Canada).getOffDutyRequirement(daily);
        // The split checks run only when the preference enables the Canadian rule and there is
        // neither a special permit nor adverse conditions; otherwise the simpler tail below is
        // used.
        if (isCanadaRuleEnabled && !hosExceptionChecks.hasCanSpecialPermit() && !hosExceptionChecks.isCanadaAdverseConditions()) {
            Duration violationRelevantOffDuty;
            // With no date on the previous day, total off-duty must reach 10 h, core off-duty so
            // far plus remaining time must reach 2 h, and the smaller margin counts. Example: 9 h
            // total and 3 h give margins of -1 h and +1 h, so -1 h. With at least 8 h core in the
            // window, that is stored as time minus 1 h and the margin becomes +1 h.
            if (previousDaily.getDate() == null) {
                Duration offDutyHours = calcOffDutyBetween.plus(currentOffDuty);
                Duration offDutyHoursNotPartOf8Core = calcCoreOffDutyBetween.plus(currentOffDuty);
                Duration offDutyViolationMin = offDutyHours.minus(Duration.standardHours(10L));
                Duration nonCoreOffDutyViolationMin = offDutyHoursNotPartOf8Core.minus(Duration.standardHours(2L));
                violationRelevantOffDuty = DateTimeUtils.minOf(offDutyViolationMin, nonCoreOffDutyViolationMin);
                // A shortfall of at most 2 hours with 8 core off-duty hours is recorded on the daily and allowed
                if (isCanadaRuleEnabled && violationRelevantOffDuty.isShorterThan(Duration.ZERO)
                        && !violationRelevantOffDuty.isShorterThan(Duration.standardHours(-2L))
                        && calcCoreOffDutyDuration.compareTo(Duration.standardHours(8L)) >= 0) {
                    daily.setDate(time.plus(violationRelevantOffDuty));
                    violationRelevantOffDuty = violationRelevantOffDuty.plus(Duration.standardHours(2L));
                } else {
                    daily.setDate((DateTime) null);
                }
            } else {
                // With a date on the previous day, the smallest of four margins counts. They are
                // off-duty time beyond core time against the limit, both days' off-duty against 20
                // h, both days' driving against 26 h, and the window's core off-duty against 8 h.
                Duration offDutyHours = calcOffDutyBetween.plus(currentOffDuty);
                Duration timeToViolation10 = offDutyHours.minus(calcCoreOffDutyBetween).minus(limit);
                DateTime dayBeforeStart = beginOfDay.minusDays(1);
                Duration timeToViolation20 = offDutyHours.plus(this.hosAlgorithm.calcOffDutyBetween(dayBeforeStart, beginOfDay)).minus(Duration.standardHours(20L));
                DateTime dayBeforeStart2 = beginOfDay.minusDays(1);
                Duration durationCycleCore = this.hosAlgorithm.calcDrivingBetween(dayBeforeStart2, beginOfDay);
                Duration durationCurrent = this.hosAlgorithm.calcDrivingBetween(beginOfDay, time);
                Duration timeToViolation26 = Duration.standardHours(26L).minus(durationCurrent).minus(durationCycleCore);
                Duration timeToViolationCore8 = calcCoreOffDutyDuration.minus(Duration.standardHours(8L));
                violationRelevantOffDuty = DateTimeUtils.minOfAll(new Duration[]{timeToViolation10, timeToViolation20, timeToViolation26, timeToViolationCore8});
            }
            // The used value is the limit minus the chosen margin, so a negative margin pushes it
            // past the limit: a 10 h limit and a -1 h margin give 11 h.
            Duration used = limit.minus(violationRelevantOffDuty);
            return new TriSpan(limit, used);
        }
        Duration offDutyHours = calcOffDutyBetween.plus(currentOffDuty);
        Duration nonCoreOffDuty = calcCoreOffDutyBetween.plus(currentOffDuty);
        // With the preference off, the floor is 2 h; a special permit or adverse conditions drop
        // it to zero. Total off-duty time is compared with the daily's requirement rather than a
        // fixed 10 hours.
        Duration nonCoreOffDutyLimit = hosExceptionChecks.hasCanSpecialPermit() || hosExceptionChecks.isCanadaAdverseConditions() ? Duration.ZERO : Duration.standardHours(2L);
        Duration offDutyViolationMin = offDutyHours.minus(limit);
        Duration nonCoreOffDutyViolationMin = nonCoreOffDuty.minus(nonCoreOffDutyLimit);
        Duration violationRelevantOffDuty = DateTimeUtils.minOf(offDutyViolationMin, nonCoreOffDutyViolationMin);
        // This path also clears any stored shortfall date.
        daily.setDate((DateTime) null);
        Duration used = limit.minus(violationRelevantOffDuty);
        return new TriSpan(limit, used);
    }
}

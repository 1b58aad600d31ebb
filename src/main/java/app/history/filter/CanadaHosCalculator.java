/*
 * Computes Canadian hours-of-service figures over a driver's duty records, using the base
 * algorithm's index lookups (getMinutesAt, getDayIndex, findWindowStartIndex) and each day's daily
 * record for limits. findResetIndex finds the working record that began the current shift after
 * enough off-duty time, and the shift totals, break tracking and several span methods start their
 * scans there. calcTimeTotals walks forward from that index adding up drive, on-duty and elapsed
 * time, and cuts the totals back at qualifying split sleeper periods. The overridden span methods
 * pair a limit from the drive limits with one of those totals as a TriSpan. The other public
 * methods walk back over records to measure 24-hour off-duty stretches, on-duty and off-duty
 * overlap with a time range, and the longest off-duty block in a day; most scans skip inactive
 * records and treat personal use like off-duty time.
 */
package app.history.filter;

import com.solnonia.hos.model.IDriverDaily;
import com.solnonia.hos.model.IDriverHistory;
import com.solnonia.hos.model.IDriverViolation;
import com.solnonia.hos.model.IDrivingRule;
import com.solnonia.hos.model.impl.Country;
import com.solnonia.hos.model.impl.Cycle;
import com.solnonia.hos.model.impl.DrivingRuleType;
import com.solnonia.hos.model.impl.EventType;
import com.solnonia.vtlib.model.IDriverDailyCache;
import com.solnonia.vtlib.model.IUserPreferenceUtil;
import com.solnonia.vtlib.model.impl.TriSpan;
import com.solnonia.vtlib.util.TimeFormatter;
import com.solnonia.vtlib.util.extensions.DateTimeUtils;

import hos.canada.rules.AlbertaBreakHoursRule;
import hos.canada.rules.AlbertaShiftDriveHoursRule;
import hos.canada.rules.AlbertaShiftDutyHoursRule;
import hos.canada.rules.CanDailyDutyHoursRule;
import hos.canada.rules.CanDailyOffDutyRule;
import hos.canada.rules.CanShiftDrivingHoursRule;
import hos.canada.rules.CanShiftDutyHoursRule;
import hos.canada.rules.CanShiftElapsedHoursRule;
import hos.canada.rules.CanTwentyFourHourOffDutyRule;
import hos.canada.rules.CanCycleOneDutyRule;
import hos.canada.rules.CanCycleTwoDutyRule;
import hos.canada.rules.CanadaCycle2Rule;
import hos.canada.rules.CanadaDailyDriveHoursRule;
import hos.canada.rules.CanadaOilWellRule;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.ranges.IntRange;
import kotlin.ranges.RangesKt;
import kotlin.sequences.SequencesKt;

import org.joda.time.DateTime;
import org.joda.time.Days;
import org.joda.time.Duration;
import org.joda.time.Interval;

/**
 * Keeps little state of its own: each calculation rescans the history from an index found for the
 * given instant, so repeated calls redo the full walk.
 */
public final class CanadaHosCalculator extends HosAlgorithm {
    /**
     * One merged run of consecutive active off-duty records: an interval from the first record's
     * start to the last record's end, plus those records in order.
     */
    private static final class OffDutyPeriod {
        private final Interval interval;
        private final List<IDriverHistory> hosEvents;

        public OffDutyPeriod(Interval offDutyInt, List<? extends IDriverHistory> hos) {
            this.interval = offDutyInt;
            // Stores the list it is given; buildOffDutyPeriods passes in a fresh list made by
            // CollectionsKt.toList.
            this.hosEvents = (List<IDriverHistory>) hos;
        }
    }

    /**
     * Class simple name, used as the prefix of the RuntimeException messages thrown by getRules
     * and getOffDutyBreakSpan.
     */
    private final String logTag;
    /**
     * The 8-hour core that calcCoreOffDutyBetween passes to calcOffDutyOverlap.
     */
    private final Duration core8HourOffDuty;
    private final Duration tenHourDuration;
    /**
     * Built once in the constructor, so it reflects the history as it stood at construction.
     */
    private final List<OffDutyPeriod> offDutyPeriods;

    public CanadaHosCalculator(final IUserPreferenceUtil userPrefs, final IDriverDailyCache driverDailyCache, final List<? extends IDriverHistory> historyList) {
        super(userPrefs, driverDailyCache, historyList, Country.Canada);
        this.logTag = CanadaHosCalculator.class.getSimpleName();
        this.core8HourOffDuty = Duration.standardHours(8L);
        this.tenHourDuration = Duration.standardHours(10L);
        // Reads the history through getHistory() after the superclass constructor has run.
        this.offDutyPeriods = this.buildOffDutyPeriods(this.getHistory());
    }

    /**
     * Scans the list once and merges each run of active off-duty records into one OffDutyPeriod.
     * Inactive records inside a run are skipped without ending it, and a run ends at the next
     * active non-off-duty record or at the end of the list. For records off, off, inactive,
     * driving, off this yields two periods: the two leading off records, then the trailing off
     * record alone. An empty input gives an empty list.
     */
    private final List<OffDutyPeriod> buildOffDutyPeriods(final List<? extends IDriverHistory> list) {
        final List<OffDutyPeriod> list2 = new ArrayList<>();
        // Starts at -1 because the loop increments before each bounds check.
        int n = -1;
        while (true) {
            ++n;
            if (n >= list.size()) {
                return CollectionsKt.toList(list2);
            }
            if (list.get(n).isActive() && list.get(n).getEventType().isGenericOffDutyType()) {
                final DateTime dateTime = list.get(n).getStartTime();
                DateTime dateTime2 = list.get(n).getEndTime();
                final List<IDriverHistory> observedHistory = new ArrayList<>();
                observedHistory.add(list.get(n));
                // Extend the period over following off-duty records, skipping inactive ones
                while (true) {
                    ++n;
                    if (n < list.size()) {
                        final IDriverHistory item = list.get(n);
                        if (!item.isActive()) {
                            continue;
                        }
                        if (item.getEventType().isGenericOffDutyType()) {
                            dateTime2 = item.getEndTime();
                            observedHistory.add(item);
                            continue;
                        }
                    }
                    // Reached at an active working record or past the end; the outer ++n then
                    // steps over that working record, which could not start a period anyway.
                    list2.add(new OffDutyPeriod(new Interval(dateTime, dateTime2), CollectionsKt.toList(observedHistory)));
                    break;
                }
            }
        }
    }

    /**
     * Walks records from the shift reset up to dateTime, tracks driving and non-driving stretches,
     * and collects each gap between driving that qualifies as a break. Returns the end of the last
     * qualifying break, which is dateTime itself while a qualifying break is still running, or the
     * reset record's start when no break qualifies. updateViolations measures the time since this
     * point.
     */
    private final DateTime findBreakEndTime(final DateTime dateTime) {
        final int resetIndex = this.findResetIndex(dateTime);
        final List<Interval> list = new ArrayList<>();
        // Both start at the reset record, so the time from the reset to the first driving record
        // is judged as a break too.
        DateTime drivingStart = this.getHistory().get(resetIndex).getStartTime();
        DateTime breakStart = this.getHistory().get(resetIndex).getStartTime();
        // Zero-length until the first driving stretch ends, so before then any gap of 10 minutes
        // or more qualifies.
        Interval lastDriving = new Interval(0L, 0L);
        final Duration standardMinutes = Duration.standardMinutes(30L);
        final Duration standardMinutes2 = Duration.standardMinutes(10L);
        final Duration standardHours = Duration.standardHours(4L);
        // Records from the reset index to the end, passed through WorkStatusFilter and
        // LongerThanMinuteFilter, and taken only while BeforeTimeFilter holds for dateTime.
        final Iterator<IDriverHistory> iterator = SequencesKt.takeWhile(SequencesKt.filter(SequencesKt.filter(CollectionsKt.asSequence(CollectionsKt.slice(this.getHistory(), RangesKt.until(resetIndex, this.getHistory().size()))), WorkStatusFilter.INSTANCE), new LongerThanMinuteFilter(dateTime)), new BeforeTimeFilter(dateTime)).iterator();
        IDriverHistory history = null;
        boolean driving = false;
        while (iterator.hasNext()) {
            history = iterator.next();
            // Leaving driving starts the break clock and keeps the stretch just ended for the
            // 4-hour test.
            if (driving && history.getEventType() != EventType.Driving) {
                breakStart = history.getStartTime();
                lastDriving = new Interval(drivingStart, history.getStartTime());
                driving = false;
                continue;
            }
            // Entering driving turns the gap since breakStart into a candidate break.
            if (!driving && history.getEventType() == EventType.Driving) {
                driving = true;
                drivingStart = history.getStartTime();
                // Example: after 3 hours of driving, a 15-minute stop is under 30 minutes, but it
                // is at least 10 and follows no more than 4 hours, so it counts. After 5 hours of
                // driving, the same stop does not count.
                final Interval breakInterval = new Interval(breakStart, history.getStartTime());
                // A break counts if it lasts 30 minutes, or 10 minutes after at most 4 hours of driving
                if (breakInterval.toDuration().compareTo(standardMinutes) < 0 && (breakInterval.toDuration().compareTo(standardMinutes2) < 0 || lastDriving.toDuration().compareTo(standardHours) > 0)) {
                    continue;
                }
                list.add(breakInterval);
            }
        }
        // A break still open at dateTime is judged by the same rule, with dateTime as its end.
        if (!driving && history != null) {
            if (history.getEventType() != EventType.Driving) {
                final Interval breakInterval = new Interval(breakStart, dateTime);
                if (breakInterval.toDuration().compareTo(standardMinutes) >= 0 || breakInterval.toDuration().compareTo(standardMinutes2) >= 0 && lastDriving.toDuration().compareTo(standardHours) <= 0) {
                    list.add(breakInterval);
                }
            }
        }
        final DateTime dateTime2;
        // With no qualifying break, the shift start stands as the last break end.
        if (list.isEmpty()) {
            dateTime2 = this.getHistory().get(resetIndex).getStartTime();
        }
        else {
            dateTime2 = CollectionsKt.last(list).getEnd();
        }
        return dateTime2;
    }

    /**
     * Backs getCurrentSpan. Pairs the daily on-duty limit with zero while the driver is working,
     * and otherwise with the off-duty time since the last working record ended.
     */
    private final TriSpan calcDutyStatusSpan(final DateTime dateTime) {
        int i = this.getMinutesAt(dateTime);
        IDriverHistory driverHistory = this.getHistory().get(i);
        // Steps back from the record at dateTime to the nearest active one.
        while (!driverHistory.isActive()) {
            --i;
            driverHistory = this.getHistory().get(i);
        }
        final IDriverDaily dailyAt = this.getDailyAt(dateTime);
        final Duration driveTime = dailyAt.getDriveLimits(Country.Canada).getOnDutyLimitFor(dailyAt);
        // A personal-use record counts as not working here.
        if (!driverHistory.isPersonalUse() && (driverHistory.getEventType() == EventType.OnDuty || driverHistory.getEventType() == EventType.Driving)) {
            return new TriSpan(driveTime, Duration.ZERO);
        }
        // Finds the most recent active working record that is not personal use. The duration is
        // measured from that record's end to dateTime, the off-duty time since work.
        for (; i >= 0; --i) {
            driverHistory = this.getHistory().get(i);
            if (driverHistory.isActive() && !driverHistory.getEventType().isGenericOffDutyType() && !driverHistory.isPersonalUse()) {
                break;
            }
        }
        // If no working record is found, the loop ends below index 0 and the end of the record at
        // index 0 is used.
        final Duration duration = new Duration(driverHistory.getEndTime(), dateTime);
        return new TriSpan(driveTime, duration);
    }

    /**
     * Returns only the drive part of calcTimeTotals; calcOnDutyTime and calcElapsedTime also rerun
     * the full scan for their single value.
     */
    private final Duration calcDriveTime(final DateTime dateTime) {
        return this.calcTimeTotals(dateTime).getDrive();
    }

    /**
     * Adds up drive, on-duty and elapsed time from the shift reset to dateTime. When a sleeper
     * record is long enough and, together with the previous qualifying sleeper record, reaches the
     * required sleeper total with no shift violation in between, the totals are cut back to what
     * accrued since the previous sleeper began.
     */
    private final HosAlgorithm.DriveOnDutyElapsed calcTimeTotals(final DateTime dateTime) {
        // Returns all zeros when the left value of getNextSpan (calcCurrentDutySpan here) is zero
        // or less.
        if (this.getNextSpan(dateTime).getLeft().compareTo(Duration.ZERO) <= 0) {
            return new HosAlgorithm.DriveOnDutyElapsed(Duration.ZERO, Duration.ZERO, Duration.ZERO);
        }
        Duration driveTime = Duration.ZERO;
        Duration onDutyTime = Duration.ZERO;
        Duration elapsedTime = Duration.ZERO;
        // Totals as they stood when the last qualifying sleeper period began
        Duration driveAtSleeper = Duration.ZERO;
        Duration onDutyAtSleeper = Duration.ZERO;
        Duration elapsedAtSleeper = Duration.ZERO;
        IDriverHistory sleeperStartRecord = null;
        final int size = this.getHistory().size();
        for (int i = this.findResetIndex(dateTime); i < size; ++i) {
            final IDriverHistory record = this.getHistory().get(i);
            if (!record.isActive()) {
                continue;
            }
            if (record.getStartTime().compareTo(dateTime) >= 0) {
                break;
            }
            final Duration recordDuration = record.getDurationUntil(dateTime);
            // Trial values: they replace driveTime and driveAtSleeper only at the end of the
            // iteration, after this record's own driving has been added.
            Duration newDriveTime = driveTime;
            Duration newDriveAtSleeper = driveAtSleeper;
            if (record.getEventType() == EventType.Sleeper) {
                final IDriverDaily daily = this.getDailyAt(record.getStartTime());
                Duration minSleeperPeriod;
                Duration requiredSleeperTotal;
                // When co-drivers are listed for the day, a sleeper record must last 4 hours and
                // the pair must reach 8; otherwise the record needs 2 hours and the pair must
                // reach the daily's off-duty requirement.
                if (this.hasDailyExceptions(daily)) {
                    minSleeperPeriod = Duration.standardHours(4L);
                    requiredSleeperTotal = Duration.standardHours(8L);
                }
                else {
                    minSleeperPeriod = Duration.standardHours(2L);
                    requiredSleeperTotal = daily.getDriveLimits(Country.Canada).getOffDutyRequirement(daily);
                }
                if (recordDuration.compareTo(minSleeperPeriod) >= 0) {
                    // Pairs this record with the previous qualifying sleeper record, or with zero
                    // when there is none yet.
                    Duration previousSleeper = null;
                    if (sleeperStartRecord != null) {
                        previousSleeper = sleeperStartRecord.getDurationUntil(dateTime);
                    }
                    if (previousSleeper == null) {
                        previousSleeper = Duration.ZERO;
                    }
                    final boolean sleeperTimeMet = previousSleeper.plus(record.getDurationUntil(dateTime)).compareTo(requiredSleeperTotal) >= 0;
                    // A shift violation since the previous sleeper period voids the split
                    boolean noShiftViolation = true;
                    // Stops at the nearest active sleeper record of any length, not only at a
                    // qualifying one.
                    for (int j = i - 1; j >= 1; --j) {
                        final IDriverHistory history2 = this.getHistory().get(j);
                        if (history2.isActive()) {
                            if (history2.getEventType() == EventType.Sleeper) {
                                break;
                            }
                            for (final IDriverViolation driverViolation : history2.getViolationInfo().getViolations()) {
                                if (driverViolation.getRuleType() == DrivingRuleType.CAN_SHIFT_DRIVE_HOURS || driverViolation.getRuleType() == DrivingRuleType.CAN_SHIFT_DUTY_HOURS || driverViolation.getRuleType() == DrivingRuleType.CAN_SHIFT_ELAPSED_HOURS) {
                                    noShiftViolation = false;
                                    // Leaves only the loop over this record's violations; the
                                    // backward scan goes on.
                                    break;
                                }
                            }
                        }
                    }
                    Duration newOnDutyTime;
                    Duration newElapsedTime;
                    // Example with co-drivers, taking each record's duration until dateTime as its
                    // full length: 5 h driving, 4 h sleeper, 3 h driving, 4 h sleeper. The first
                    // sleeper has nothing before it and misses 8 h, so the totals stay and
                    // driveAtSleeper becomes 5 h. At the second, 4 + 4 reaches 8 h, so with no
                    // violation drive becomes 8 h − 5 h = 3 h and driveAtSleeper becomes 8 h.
                    if (sleeperTimeMet && noShiftViolation) {
                        newDriveTime = driveTime.minus(driveAtSleeper);
                        newOnDutyTime = onDutyTime.minus(onDutyAtSleeper);
                        newElapsedTime = elapsedTime.minus(elapsedAtSleeper);
                    }
                    else {
                        newDriveTime = driveTime;
                        newOnDutyTime = onDutyTime;
                        newElapsedTime = elapsedTime;
                    }
                    // The snapshots are taken before the cut, so they hold the totals at this
                    // sleeper's start for the next pairing.
                    onDutyAtSleeper = onDutyTime;
                    elapsedAtSleeper = elapsedTime;
                    onDutyTime = newOnDutyTime;
                    // Subtracting the sleeper here cancels the addition at the end of the
                    // iteration, so a qualifying sleeper record adds nothing to elapsed time.
                    elapsedTime = newElapsedTime.minus(recordDuration);
                    newDriveAtSleeper = driveTime;
                    sleeperStartRecord = record;
                }
            }
            if (record.getEventType() == EventType.Driving) {
                // Driving adds to drive time even under personal use; only on-duty time leaves out
                // personal use.
                newDriveTime = newDriveTime.plus(recordDuration);
            }
            if (!record.isPersonalUse() && (record.getEventType() == EventType.Driving || record.getEventType() == EventType.OnDuty)) {
                onDutyTime = onDutyTime.plus(recordDuration);
            }
            // Every active record before dateTime adds to elapsed time, off-duty ones included.
            elapsedTime = elapsedTime.plus(recordDuration);
            driveAtSleeper = newDriveAtSleeper;
            driveTime = newDriveTime;
        }
        return new HosAlgorithm.DriveOnDutyElapsed(driveTime, onDutyTime, elapsedTime);
    }

    /**
     * Like calcDriveTime, runs the full calcTimeTotals scan for one component.
     */
    private final Duration calcOnDutyTime(final DateTime dateTime) {
        return this.calcTimeTotals(dateTime).getOnDuty();
    }

    private final Duration calcElapsedTime(final DateTime dateTime) {
        return this.calcTimeTotals(dateTime).getElapsed();
    }

    /**
     * Backs getNextSpan. Pairs the daily break limit with zero while the driver is working.
     * Otherwise it pairs the limit with the length of the current off-duty stretch, measured from
     * the start of the earliest record in the unbroken run of OffDuty, Sleeper or personal-use
     * records that ends at dateTime.
     */
    private final TriSpan calcCurrentDutySpan(final DateTime dateTime) {
        int n = this.getMinutesAt(dateTime);
        IDriverHistory driverHistory = this.getHistory().get(n);
        final Duration dailyLimit = this.getDailyAt(dateTime).getDriveLimits(Country.Canada).getBreakLimit();
        // Unlike calcDutyStatusSpan, the record at the index is used as found, without stepping
        // past inactive records.
        if (!driverHistory.isPersonalUse() && (driverHistory.getEventType() == EventType.OnDuty || driverHistory.getEventType() == EventType.Driving)) {
            return new TriSpan(dailyLimit, Duration.ZERO);
        }
        while (n >= 0) {
            final IDriverHistory driverHistory2 = this.getHistory().get(n);
            if (!driverHistory2.isActive()) {
                --n;
                continue;
            }
            final EventType eventType = driverHistory2.getEventType();
            // Stops at the first active working record; only OffDuty and Sleeper types, or
            // personal use, extend the run.
            if (eventType != EventType.OffDuty && eventType != EventType.Sleeper && !driverHistory2.isPersonalUse()) {
                break;
            }
            --n;
            driverHistory = driverHistory2;
        }
        // driverHistory is the earliest record of the run, or the record at the index when the run
        // is empty.
        final Duration duration = new Duration(driverHistory.getStartTime(), dateTime);
        return new TriSpan(dailyLimit, duration);
    }

    /**
     * Walks back from dateTime to the most recent active working record whose preceding off-duty
     * time adds up to at least the daily break limit. That preceding time counts active off-duty
     * or personal-use records, skips inactive ones, caps each at dateTime and adds its extra
     * duration. Example with a 10-hour limit: 5 h sleeper, and before it 6 h off-duty, give 5 h
     * and then 11 h, so that working record's index is returned. Returns 0 when no record
     * qualifies.
     */
    private final int findResetIndex(final DateTime dateTime) {
        final Duration dailyLimit = this.getDailyAt(dateTime).getDriveLimits(Country.Canada).getBreakLimit();
        for (int n = this.getMinutesAt(dateTime); n >= 0; --n) {
            final IDriverHistory driverHistory = this.getHistory().get(n);
            if (driverHistory.isActive() && !driverHistory.isPersonalUse() && (driverHistory.getEventType() == EventType.Driving || driverHistory.getEventType() == EventType.OnDuty)) {
                Duration duration = Duration.ZERO;
                int i = n - 1;
                IDriverHistory driverHistory2 = this.getHistory().get(i);
                // Sum the off-duty time preceding this on-duty record
                while (!driverHistory2.isActive() || driverHistory2.getEventType().isGenericOffDutyType() || driverHistory2.isPersonalUse()) {
                    if (!driverHistory2.isActive()) {
                        --i;
                        driverHistory2 = this.getHistory().get(i);
                        continue;
                    }
                    duration = duration.plus(new Duration(driverHistory2.getStartTime(), DateTimeUtils.minOf(driverHistory2.getEndTime(), dateTime))).plus(driverHistory2.getExtraDuration());
                    // Returns as soon as the sum reaches the limit. Reaching an earlier working
                    // record first ends the inner loop, and the outer scan moves on to earlier
                    // records.
                    if (duration.compareTo(dailyLimit) >= 0) {
                        return n;
                    }
                    --i;
                    driverHistory2 = this.getHistory().get(i);
                }
            }
        }
        return 0;
    }

    /**
     * Picks the rule set from the day's cycle. The four Canadian south and north cycles share one
     * list of eleven rules, Alberta gets its three rules, and any other cycle throws. Each rule is
     * built with this calculator.
     */
    @Override
    protected IDrivingRule[] getRules(final IDriverDaily driverDaily) {
        final Cycle cycle = driverDaily.getCycleType();
        IDrivingRule[] array;
        switch (cycle) {
            case Can70hr7daysSouth:
            case Can120hr14daysSouth:
            case Can80hr7daysNorth:
            case Can120hr14daysNorth: {
                array = new IDrivingRule[] { new CanDailyOffDutyRule(this), new CanadaDailyDriveHoursRule(this), new CanDailyDutyHoursRule(this), new CanShiftDrivingHoursRule(this), new CanShiftDutyHoursRule(this), new CanShiftElapsedHoursRule(this), new CanTwentyFourHourOffDutyRule(this), new CanCycleOneDutyRule(this), new CanCycleTwoDutyRule(this), new CanadaCycle2Rule(this), new CanadaOilWellRule(this) };
                break;
            }
            case Alberta: {
                array = new IDrivingRule[] { new AlbertaBreakHoursRule(this), new AlbertaShiftDriveHoursRule(this), new AlbertaShiftDutyHoursRule(this) };
                break;
            }
            default: {
                throw new RuntimeException(this.logTag + " setUpDrivingRules");
            }
        }
        return array;
    }

    /**
     * Pairs the shift on-duty limit with calcOnDutyTime; the limit comes from the daily in force
     * at the shift's reset record, found through getAsphaltBreakSpan.
     */
    @Override
    public TriSpan getDrivingSpan(final DateTime instant, final IDriverDaily daily) {
        final IDriverDaily asphaltBreakSpan = this.getAsphaltBreakSpan(instant, daily);
        final Duration onDutyLimit = asphaltBreakSpan.getDriveLimits(Country.Canada).getShiftDutyLimit(asphaltBreakSpan);
        return new TriSpan(onDutyLimit, this.calcOnDutyTime(instant));
    }

    /**
     * Has no off-duty limit: returns the formatter's maximum duration with nothing used.
     */
    @Override
    public TriSpan getOffDutySpan(final DateTime instant, final IDriverDaily daily) {
        final Duration maxDuration = TimeFormatter.instance.getMaxDuration();
        return new TriSpan(maxDuration, Duration.ZERO);
    }

    /**
     * Pairs the shift driving limit, taken from the daily at the shift reset, with calcDriveTime.
     */
    @Override
    public TriSpan getSleeperSpan(final DateTime instant, final IDriverDaily daily) {
        final IDriverDaily asphaltBreakSpan = this.getAsphaltBreakSpan(instant, daily);
        final Duration driveLimit = asphaltBreakSpan.getDriveLimits(Country.Canada).getShiftDrivingLimit(asphaltBreakSpan);
        return new TriSpan(driveLimit, this.calcDriveTime(instant));
    }

    /**
     * Returns the daily in force at the start of the reset record for instant. It falls back to
     * defaultDaily when getNextSpan's left value is not positive, when the reset index is out of
     * range, or when getDailyAt gives null.
     */
    public IDriverDaily getAsphaltBreakSpan(final DateTime instant, final IDriverDaily defaultDaily) {
        if (this.getNextSpan(instant).getLeft().compareTo(Duration.ZERO) <= 0) {
            return defaultDaily;
        }
        final int resetIndex = this.findResetIndex(instant);
        final IDriverHistory history = CollectionsKt.getOrNull(this.getHistory(), resetIndex);
        if (history != null) {
            final IDriverDaily daily = this.getDailyAt(history.getStartTime());
            if (daily != null) {
                return daily;
            }
        }
        return defaultDaily;
    }

    @Override
    public TriSpan getCurrentSpan(final DateTime instant) {
        return this.calcDutyStatusSpan(instant);
    }

    @Override
    public TriSpan getNextSpan(final DateTime instant) {
        return this.calcCurrentDutySpan(instant);
    }

    /**
     * Walks back through records from getDayIndex(instant) to findWindowStartIndex(instant). For
     * each active, non-personal working record, it looks at the records before it. If an active
     * off-duty or personal-use record starting 24 hours or more before that working record is
     * reached before any other working record, it returns the time from getNextChangeTime of the
     * working record's start to instant. Throws when no such stretch exists in the window,
     * including when the day index is below the window start.
     */
    public final Duration getOffDutyBreakSpan(final DateTime instant) {
        final int n = this.findWindowStartIndex(instant);
        int n2 = this.getDayIndex(instant);
        if (n2 >= n) {
            while (true) {
                final IDriverHistory driverHistory2 = this.getHistory().get(n2);
                if (driverHistory2.isActive()) {
                    final EventType eventType = driverHistory2.getEventType();
                    if (!driverHistory2.isPersonalUse() && (eventType == EventType.Driving || eventType == EventType.OnDuty)) {
                        final DateTime startTime = driverHistory2.getStartTime();
                        for (int i = n2 - 1; i >= 0; --i) {
                            final IDriverHistory driverHistory3 = this.getHistory().get(i);
                            if (driverHistory3.isActive()) {
                                if (!driverHistory3.isPersonalUse() && !driverHistory3.getEventType().isGenericOffDutyType()) {
                                    break;
                                }
                                // Earlier records start earlier, so this fires at the first one
                                // whose start is 24 hours or more before the working record, once
                                // the off-duty stretch reaches 24 hours.
                                if (new Duration(driverHistory3.getStartTime(), startTime).compareTo(Duration.standardHours(24L)) >= 0) {
                                    final DateTime startOfDay = this.getNextChangeTime(startTime);
                                    return new Duration(startOfDay, instant);
                                }
                            }
                        }
                    }
                }
                if (n2 == n) {
                    break;
                }
                --n2;
            }
        }
        throw new RuntimeException(this.logTag + " calcCanDaysOnDutyWithout24OffDutyHours");
    }

    /**
     * Uses the same backward walk as getOffDutyBreakSpan, but adds the on-duty and driving time of
     * each working record passed, up to instant. It returns the sum at the first working record
     * preceded by 24 hours or more of off-duty time, with that record included. Example: 30 h
     * off-duty, then 4 h on-duty, then 3 h driving: the walk adds 3 h, then 4 h, and returns 7 h.
     * Returns the whole window's sum when no such break exists, and zero when the day index is
     * below the window start.
     */
    public final Duration getResetTime(final DateTime instant) {
        Duration duration = Duration.ZERO;
        final int n = this.findWindowStartIndex(instant);
        int n2 = this.getDayIndex(instant);
        if (n2 < n) {
            return duration;
        }
        while (true) {
            final IDriverHistory driverHistory = this.getHistory().get(n2);
            if (driverHistory.isActive()) {
                final EventType eventType = driverHistory.getEventType();
                if (!driverHistory.isPersonalUse() && (eventType == EventType.Driving || eventType == EventType.OnDuty)) {
                    duration = duration.plus(driverHistory.getDurationUntil(instant));
                    final DateTime startTime = driverHistory.getStartTime();
                    for (int i = n2 - 1; i >= 0; --i) {
                        final IDriverHistory obj = this.getHistory().get(i);
                        if (obj.isActive()) {
                            if (!obj.isPersonalUse() && !obj.getEventType().isGenericOffDutyType()) {
                                break;
                            }
                            if (new Duration(obj.getStartTime(), startTime).compareTo(Duration.standardHours(24L)) >= 0) {
                                return duration;
                            }
                        }
                    }
                }
            }
            if (n2 == n) {
                break;
            }
            --n2;
        }
        return duration;
    }

    /**
     * Counts whole days of off-duty stretches lasting 24 hours or more that end at a non-personal
     * driving, on-duty or yard-moves record, within a window starting one day after
     * getNextChangeTime(instant) minus 24 days. Returns the count as a duration of that many
     * 24-hour days.
     */
    public final Duration updateCalcs(final DateTime instant) {
        Days days = Days.ZERO;
        // Only off-duty periods within the last 24 days count
        final DateTime startOf24DayInt = this.getNextChangeTime(instant).plusDays(1).minusDays(24);
        for (int i = this.getDayIndex(instant); i >= 0; --i) {
            final IDriverHistory history = this.getHistory().get(i);
            if (history.isActive()) {
                // Scanning back, the first active record that ends at or before the window start
                // ends the count.
                if (history.getEndTime().compareTo(startOf24DayInt) <= 0) {
                    break;
                }
                final EventType eventType = history.getEventType();
                if (!history.isPersonalUse() && (eventType == EventType.Driving || eventType == EventType.OnDuty || eventType == EventType.YardMoves)) {
                    final DateTime obj = history.getStartTime();
                    DateTime dateTime2 = history.getStartTime();
                    for (int j = i - 1; j >= 0; --j) {
                        final IDriverHistory obj2 = this.getHistory().get(j);
                        if (obj2.isActive()) {
                            // Stops at an active working record, or at a record ending at or
                            // before the window start; dateTime2 keeps the earliest start among
                            // the off-duty records passed.
                            if (!obj2.getEventType().isGenericOffDutyType() && !obj2.isPersonalUse() || obj2.getEndTime().compareTo(startOf24DayInt) <= 0) {
                                break;
                            }
                            dateTime2 = obj2.getStartTime();
                        }
                    }
                    // Clamped to the window start, so a stretch that crosses it counts only its
                    // part inside.
                    final DateTime maxOf = DateTimeUtils.maxOf(dateTime2, startOf24DayInt);
                    final Duration duration = new Duration(maxOf, obj);
                    if (duration.compareTo(Duration.standardHours(24L)) >= 0) {
                        // toStandardDays truncates: 36 hours adds 1 day, 50 hours adds 2.
                        days = days.plus(duration.toStandardDays());
                    }
                }
            }
        }
        // Each counted day becomes 24 hours, so 3 days returns 72 hours.
        final Duration offDuration = days.toStandardDuration();
        return offDuration;
    }

    /**
     * Pairs a 6-hour limit with the time since the end of the last qualifying break; a break that
     * ended 2 h 30 min ago gives 2 h 30 min.
     */
    public final TriSpan updateViolations(final DateTime instant) {
        final DateTime breakEndTime = this.findBreakEndTime(instant);
        final Duration duration = new Interval(breakEndTime, instant).toDuration();
        final Duration standardHours = Duration.standardHours(6L);
        return new TriSpan(standardHours, duration);
    }

    /**
     * Adds up the overlap of active, non-personal driving, on-duty and yard-moves records with
     * beginOfDay to instant. The records scanned run from the active record at or before
     * beginOfDay to the first active record at or after getDayIndex(instant). Joda's Interval
     * rejects an instant before beginOfDay, and a null overlap for a record outside the range adds
     * nothing.
     */
    public final Duration calcOnDutyBetween(final DateTime beginOfDay, final DateTime instant) {
        final Interval interval = new Interval(beginOfDay, instant);
        int i = this.getMinutesAt(beginOfDay);
        int dayIndex = this.getDayIndex(instant);
        while (!this.getHistory().get(i).isActive()) {
            --i;
        }
        while (!this.getHistory().get(dayIndex).isActive()) {
            // Stops at the last index so the forward search cannot run past the list.
            if (dayIndex + 1 >= this.getHistory().size()) {
                break;
            }
            ++dayIndex;
        }
        Duration duration = Duration.ZERO;
        for (final IDriverHistory driverHistory : CollectionsKt.slice(this.getHistory(), new IntRange(i, dayIndex))) {
            if (driverHistory.isActive() && !driverHistory.isPersonalUse()) {
                final IDriverHistory driverHistory2 = driverHistory;
                if (!(driverHistory2.getEventType() == EventType.Driving || driverHistory2.getEventType() == EventType.OnDuty || driverHistory2.getEventType() == EventType.YardMoves)) {
                    continue;
                }
                final Interval overlap = interval.overlap(new Interval(driverHistory.getStartTime(), driverHistory.getEndTime()));
                if (overlap != null) {
                    duration = duration.plus(overlap.toDuration());
                }
            }
        }
        return duration;
    }

    /**
     * Uses the same record range and overlap sum as calcOnDutyBetween, but counts only driving
     * records.
     */
    public final Duration calcDrivingBetween(final DateTime beginOfDay, final DateTime instant) {
        final Interval interval = new Interval(beginOfDay, instant);
        int i = this.getMinutesAt(beginOfDay);
        int dayIndex = this.getDayIndex(instant);
        while (!this.getHistory().get(i).isActive()) {
            --i;
        }
        while (!this.getHistory().get(dayIndex).isActive()) {
            if (dayIndex + 1 >= this.getHistory().size()) {
                break;
            }
            ++dayIndex;
        }
        Duration duration = Duration.ZERO;
        for (final IDriverHistory driverHistory : CollectionsKt.slice(this.getHistory(), new IntRange(i, dayIndex))) {
            if (driverHistory.isActive() && !driverHistory.isPersonalUse()) {
                final IDriverHistory driverHistory2 = driverHistory;
                if (!(driverHistory2.getEventType() == EventType.Driving)) {
                    continue;
                }
                final Interval overlap = interval.overlap(new Interval(driverHistory.getStartTime(), driverHistory.getEndTime()));
                if (overlap != null) {
                    duration = duration.plus(overlap.toDuration());
                }
            }
        }
        return duration;
    }

    /**
     * Adds up off-duty and personal-use time overlapping beginOfDay to instant, over the same
     * record range as calcOnDutyBetween. A record's overlap counts only if it reaches 30 minutes,
     * so a 20-minute stop adds nothing.
     */
    public final Duration calcOffDutyBetween(final DateTime beginOfDay, final DateTime instant) {
        final Interval interval = new Interval(beginOfDay, instant);
        int i;
        // The empty body is intended: the loop header alone steps back to an active record.
        for (i = this.getMinutesAt(beginOfDay); !this.getHistory().get(i).isActive(); --i) {}
        int j;
        // Moves forward to an active record, stopping at the last index.
        for (j = this.getDayIndex(instant); !this.getHistory().get(j).isActive(); ++j) {
            if (j + 1 >= this.getHistory().size()) {
                break;
            }
        }
        IDriverHistory driverHistory = this.getHistory().get(i);
        while (!driverHistory.isActive()) {
            --i;
            driverHistory = this.getHistory().get(i);
        }
        Duration duration = Duration.ZERO;
        if (i <= j) {
            while (true) {
                final IDriverHistory driverHistory3 = this.getHistory().get(i);
                if (driverHistory3.isActive() && (driverHistory3.getEventType().isGenericOffDutyType() || driverHistory3.isPersonalUse())) {
                    final Interval overlap = interval.overlap(new Interval(driverHistory3.getStartTime(), driverHistory3.getEndTime()));
                    if (overlap != null && overlap.toDuration().compareTo(Duration.standardMinutes(30L)) >= 0) {
                        duration = duration.plus(overlap.toDuration());
                    }
                }
                if (i == j) {
                    break;
                }
                ++i;
            }
        }
        return duration;
    }

    /**
     * Delegates to calcOffDutyOverlap with the 8-hour core as the excluded block length.
     */
    public final Duration calcCoreOffDutyBetween(final DateTime beginOfDay, final DateTime instant) {
        final Duration coreOffDuty = this.core8HourOffDuty;
        return this.calcOffDutyOverlap(beginOfDay, instant, coreOffDuty);
    }

    /**
     * Pairs the shift elapsed limit with calcElapsedTime; the limit comes from the given daily,
     * not from the reset-day daily that the other shift spans use.
     */
    @Override
    public TriSpan getOnDutySpan(final DateTime instant, final IDriverDaily daily) {
        final Duration elapsedTime = this.calcElapsedTime(instant);
        final Duration elapsedLimit = daily.getDriveLimits(Country.Canada).getShiftElapsedLimit(daily);
        return new TriSpan(elapsedLimit, elapsedTime);
    }

    /**
     * For each active off-duty or personal-use record in the range, finds the whole stretch around
     * it and measures the range time that falls in pieces of it. When the stretch lasts at least
     * duration, one piece runs from its start plus duration to dateTime2, and another from its
     * start to the earlier of its end minus duration and dateTime. A shorter stretch is simply
     * clipped to the range. Each piece counts only if its overlap reaches 30 minutes.
     */
    private final Duration calcOffDutyOverlap(final DateTime dateTime, final DateTime dateTime2, final Duration duration) {
        final Interval interval = new Interval(dateTime, dateTime2);
        int n = this.getMinutesAt(dateTime);
        int dayIndex = this.getDayIndex(dateTime2);
        // If the start record is inactive, n moves back to the first record of that inactive run,
        // not to an active record; the loop below skips inactive records.
        if (!this.getHistory().get(n).isActive()) {
            while (n - 1 >= 0) {
                final IDriverHistory driverHistory = this.getHistory().get(n - 1);
                if (driverHistory.isActive()) {
                    break;
                }
                --n;
            }
        }
        // Moves dayIndex forward to the last record of an inactive run, in the same way.
        if (!this.getHistory().get(dayIndex).isActive()) {
            while (dayIndex + 1 < this.getHistory().size()) {
                final IDriverHistory driverHistory2 = this.getHistory().get(dayIndex + 1);
                if (driverHistory2.isActive()) {
                    break;
                }
                ++dayIndex;
            }
        }
        Duration duration2 = Duration.ZERO;
        if (n <= dayIndex) {
            for (int i = n; i <= dayIndex; ++i) {
                final IDriverHistory driverHistory3 = this.getHistory().get(i);
                if (driverHistory3.isActive() && (driverHistory3.getEventType().isGenericOffDutyType() || driverHistory3.isPersonalUse())) {
                    IDriverHistory chainRecord = driverHistory3;
                    // Walk back to the first record of this off-duty stretch
                    int j = i;
                    // Takes off-duty or personal-use records, active or not, plus one more record
                    // after an inactive one.
                    while (j >= 0 && (this.getHistory().get(j).getEventType().isGenericOffDutyType() || this.getHistory().get(j).isPersonalUse() || !chainRecord.isActive())) {
                        chainRecord = this.getHistory().get(j);
                        --j;
                    }
                    final DateTime offDutyStart = chainRecord.getStartTime();
                    // Walk forward to the last record of this off-duty stretch
                    int k = i;
                    // Applies the same test going forward; chainRecord ends as the last record
                    // taken, and its end closes the stretch.
                    while (k < this.getHistory().size() && (this.getHistory().get(k).getEventType().isGenericOffDutyType() || this.getHistory().get(k).isPersonalUse() || !chainRecord.isActive())) {
                        chainRecord = this.getHistory().get(k);
                        ++k;
                    }
                    final DateTime offDutyEnd = chainRecord.getEndTime();
                    final Interval offDutyInterval = new Interval(offDutyStart, offDutyEnd);
                    Interval interval4 = new Interval(0L, 0L);
                    Interval interval3;
                    // Example with duration 8 h: for a stretch from 22:00 to 09:00 and a range
                    // from 00:00 to 24:00, interval3 runs from 06:00 to 09:00, a 3-hour overlap
                    // that counts.
                    if (offDutyInterval.toDuration().compareTo(duration) >= 0) {
                        final DateTime dateTime3 = offDutyInterval.getStart().plus(duration);
                        final DateTime minOf = DateTimeUtils.minOf(offDutyInterval.getEnd(), dateTime2);
                        // maxOf keeps each end at or after its start, since Interval rejects a
                        // negative length.
                        interval3 = new Interval(dateTime3, DateTimeUtils.maxOf(dateTime3, minOf));
                        final DateTime start = offDutyInterval.getStart();
                        final DateTime dateTime4 = offDutyInterval.getEnd().minus(duration);
                        final DateTime minOf2 = DateTimeUtils.minOf(dateTime4, dateTime);
                        interval4 = new Interval(start, DateTimeUtils.maxOf(start, minOf2));
                    }
                    else {
                        final DateTime maxOf2 = DateTimeUtils.maxOf(offDutyInterval.getStart(), dateTime);
                        final DateTime minOf3 = DateTimeUtils.minOf(offDutyInterval.getEnd(), dateTime2);
                        interval3 = new Interval(maxOf2, DateTimeUtils.maxOf(maxOf2, minOf3));
                    }
                    final Interval overlap = interval.overlap(interval3);
                    if (overlap != null && overlap.toDuration().compareTo(Duration.standardMinutes(30L)) >= 0) {
                        duration2 = duration2.plus(overlap.toDuration());
                    }
                    final Interval overlap2 = interval.overlap(interval4);
                    if (overlap2 != null && overlap2.toDuration().compareTo(Duration.standardMinutes(30L)) >= 0) {
                        duration2 = duration2.plus(overlap2.toDuration());
                    }
                }
            }
        }
        return duration2;
    }

    /**
     * True when the day lists any co-driver; calcTimeTotals then uses the 4-hour and 8-hour
     * sleeper thresholds.
     */
    private final boolean hasDailyExceptions(final IDriverDaily driverDaily) {
        return !driverDaily.getCoDriverList().isEmpty();
    }

    /**
     * Returns the length of the longest block of non-working time between beginOfDay and endOfDay.
     * It scans back from the last active record at or before getDayIndex(endOfDay). Each candidate
     * starts at a non-working record and reaches back over earlier off-duty, personal-use or
     * inactive records, clipped to the day, and never ends later than the end of the current best
     * block.
     */
    public final Duration calcCoreOffDutyDuration(final DateTime beginOfDay, final DateTime endOfDay) {
        int n = this.getDayIndex(endOfDay);
        IDriverHistory driverHistory = this.getHistory().get(n);
        while (!driverHistory.isActive()) {
            --n;
            driverHistory = this.getHistory().get(n);
        }
        final DateTime startTime;
        // If the last record is working, the empty starting core sits at its start; otherwise it
        // sits at the earlier of that record's end and endOfDay.
        if (!driverHistory.getEventType().isGenericOffDutyType() && !driverHistory.isPersonalUse()) {
            startTime = driverHistory.getStartTime();
        }
        else {
            startTime = DateTimeUtils.minOf(driverHistory.getEndTime(), endOfDay);
        }
        Interval core = new Interval(startTime, startTime);
        // Example for a day from 00:00 to 24:00 with off-duty 00:00–06:00, driving 06:00–14:00 and
        // off-duty 14:00–24:00: the core starts empty at 24:00, the last record gives 10 h, and
        // the first gives only 6 h, so 10 h is returned.
        for (int i = n; i >= 0; --i) {
            final IDriverHistory driverHistory2 = this.getHistory().get(i);
            if (!driverHistory2.isActive()) {
                continue;
            }
            final EventType eventType = driverHistory2.getEventType();
            // A record ending before the day, or starting after endOfDay, stops the scan.
            if (driverHistory2.getEndTime().compareTo(beginOfDay) < 0 || driverHistory2.getStartTime().compareTo(endOfDay) > 0) {
                break;
            }
            // Anything other than non-personal driving or on-duty counts as non-working here.
            if (driverHistory2.isPersonalUse() || eventType != EventType.Driving && eventType != EventType.OnDuty) {
                final DateTime endLimit = DateTimeUtils.minOf(driverHistory2.getEndTime(), core.getEnd());
                Interval candidate = new Interval(DateTimeUtils.maxOf(driverHistory2.getStartTime(), beginOfDay), endLimit);
                IDriverHistory driverHistory3 = this.getHistory().get(i);
                int j = i;
                // Extend the candidate back over preceding off-duty records within the day
                while (j > 0 && driverHistory3.getEndTime().compareTo(beginOfDay) >= 0 && (driverHistory3.getEventType().isGenericOffDutyType() || !driverHistory3.isActive() || driverHistory3.isPersonalUse())) {
                    if (!driverHistory3.isActive()) {
                        --j;
                        driverHistory3 = this.getHistory().get(j);
                        continue;
                    }
                    candidate = new Interval(DateTimeUtils.maxOf(driverHistory3.getStartTime(), beginOfDay), DateTimeUtils.minOf(driverHistory2.getEndTime(), endLimit));
                    --j;
                    driverHistory3 = this.getHistory().get(j);
                }
                // Only a strictly longer candidate replaces the core, so of two equal blocks the
                // later one, found first, is kept.
                if (core.toDuration().compareTo(candidate.toDuration()) < 0) {
                    core = candidate;
                }
            }
        }
        final Duration duration = core.toDuration();
        return duration;
    }
}

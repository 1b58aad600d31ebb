/*
 * Keeps a driver's time-ordered duty history and computes hours-of-service results on it, and
 * subclasses supply the driving rules for each day. recalculateFrom stores the current time and
 * then runs two passes in a fixed order. updateCalcs first writes break, shift and cycle reset
 * timestamps onto off-duty runs. updateViolations then re-evaluates affected records one log day
 * at a time, and its rebuilt calc copies those timestamps, so the two passes must run in that
 * order. Results are written back onto the shared record objects through setCalc, setNextViolation
 * and setDeferredOffDuty. The index searches and span helpers depend on the list being sorted
 * ascending by event and end time.
 */
package app.history.filter;

import com.crashlytics.android.Crashlytics;
import com.solnonia.hos.model.ICalc;
import com.solnonia.hos.model.IDriveLimits;
import com.solnonia.hos.model.IDriverDaily;
import com.solnonia.hos.model.IDriverHistory;
import com.solnonia.hos.model.IDriverViolation;
import com.solnonia.hos.model.IDriverWarning;
import com.solnonia.hos.model.IDrivingRule;
import com.solnonia.hos.model.impl.Country;
import com.solnonia.hos.model.impl.DrivingRuleType;
import com.solnonia.hos.model.impl.EventType;
import com.solnonia.hos.model.impl.RecordStatus;
import com.solnonia.vtlib.exceptions.VtReportErrorException;
import com.solnonia.vtlib.model.IDriverDailyCache;
import com.solnonia.vtlib.model.IHosAlgorithm;
import com.solnonia.vtlib.model.IUserPreferenceUtil;
import com.solnonia.vtlib.model.impl.Calc;
import com.solnonia.vtlib.model.impl.DriverViolation;
import com.solnonia.vtlib.model.impl.DriverWarning;
import com.solnonia.vtlib.model.impl.TriSpan;
import com.solnonia.vtlib.util.TimeFormatter;
import com.solnonia.vtlib.util.extensions.DateTimeUtils;

import hos.canada.rules.CanDailyOffDutyRule;
import hos.rules.exemptions.HosExceptionChecks;

import app.crash.ErrorLogger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.UUID;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

import org.joda.time.DateTime;
import org.joda.time.Duration;
import org.joda.time.Interval;
import org.joda.time.LocalDate;

public abstract class HosAlgorithm implements IHosAlgorithm {
    /**
     * Preferences that switch behaviour: terminal mode for the oil-field checks, lock screen for
     * deferred off-duty, and the break duration.
     */
    private final IUserPreferenceUtil userPrefs;
    private final IDriverDailyCache driverDailyCache;
    /**
     * The caller's list, stored as given and never copied; its records are changed in place by
     * each recalculation.
     */
    private final List<IDriverHistory> hosList;
    /**
     * Records grouped by UUID, built once in the constructor, so records added to hosList later
     * are not grouped.
     */
    private final Map<UUID, SortedSet<IDriverHistory>> historyByDriver;
    private final Country country;

    /**
     * Written by recalculateFrom, possibly on another thread; holds epoch zero until the first
     * recalculation.
     */
    private volatile DateTime lastCalcTime;
    /**
     * Set once from a reverse scan, so it holds the Active record nearest the end of the list, not
     * the earliest one.
     */
    private final IDriverHistory firstActiveHistory;
    /**
     * Also set from a reverse scan: the Active record nearest the end whose type is one of the
     * five basic duty statuses.
     */
    private final IDriverHistory lastOnDutyHistory;
    /**
     * Computed once in the constructor and not refreshed by later recalculations.
     */
    private final boolean hasInactiveChangeRequest;
    private final Duration[] breakThresholds;

    /**
     * Precomputes the cached values from the list; an empty list throws, because both fallbacks
     * read element 0.
     */
    public HosAlgorithm(IUserPreferenceUtil userPrefs, IDriverDailyCache driverDailyCache,
            List<? extends IDriverHistory> hosList, Country country) {
        Intrinsics.checkParameterIsNotNull(userPrefs, "userPrefs");
        Intrinsics.checkParameterIsNotNull(driverDailyCache, "driverDailyCache");
        Intrinsics.checkParameterIsNotNull(hosList, "hosList");
        Intrinsics.checkParameterIsNotNull(country, "country");
        this.userPrefs = userPrefs;
        this.driverDailyCache = driverDailyCache;
        this.hosList = (List<IDriverHistory>) hosList;
        this.country = country;
        // Warning windows before a violation, largest first; each bound gets one extra minute
        this.breakThresholds = new Duration[]{Duration.standardHours(2L).plus(Duration.standardMinutes(1L)),
                Duration.standardHours(1L).plus(Duration.standardMinutes(1L)),
                Duration.standardMinutes(30L).plus(Duration.standardMinutes(1L)),
                Duration.standardMinutes(15L).plus(Duration.standardMinutes(1L)), Duration.ZERO};
        // Each helper gets this.hosList, so the list must be assigned before these calls.
        this.hasInactiveChangeRequest = anyInactiveChangeRequested(this.hosList);
        this.historyByDriver = buildHistoryByDriver(this.hosList);
        this.firstActiveHistory = findFirstActive(this.hosList);
        this.lastOnDutyHistory = findLastOnDutyOrActive(this.hosList);
        this.lastCalcTime = new DateTime(0L);
    }

    /**
     * Immutable holder for three durations, with value-based equality over all three.
     */
    protected static final class DriveOnDutyElapsed {
        private final Duration drive;
        private final Duration onDuty;
        private final Duration elapsed;

        public final Duration getDrive() {
            return this.drive;
        }

        public final Duration getOnDuty() {
            return this.onDuty;
        }

        public final Duration getElapsed() {
            return this.elapsed;
        }

        public DriveOnDutyElapsed(Duration drive, Duration onDuty, Duration elapsed) {
            Intrinsics.checkParameterIsNotNull(drive, "drive");
            Intrinsics.checkParameterIsNotNull(onDuty, "onDuty");
            Intrinsics.checkParameterIsNotNull(elapsed, "elapsed");
            this.drive = drive;
            this.onDuty = onDuty;
            this.elapsed = elapsed;
        }

        /**
         * Equal when it is the same object, or another holder whose three durations are all equal.
         */
        @Override
        public boolean equals(Object other) {
            if (this != other) {
                if (other instanceof HosAlgorithm.DriveOnDutyElapsed) {
                    HosAlgorithm.DriveOnDutyElapsed that = (HosAlgorithm.DriveOnDutyElapsed) other;
                    if (Intrinsics.areEqual(this.drive, that.drive) && Intrinsics.areEqual(this.onDuty, that.onDuty) && Intrinsics.areEqual(this.elapsed, that.elapsed)) {
                        return true;
                    }
                }

                return false;
            } else {
                return true;
            }
        }

        @Override
        public int hashCode() {
            Duration driveValue = this.drive;
            // Uses the usual 31-multiplier combination; the null branches cannot run, because the
            // constructor rejects nulls.
            int result = (driveValue != null ? driveValue.hashCode() : 0) * 31;
            Duration onDutyValue = this.onDuty;
            result = (result + (onDutyValue != null ? onDutyValue.hashCode() : 0)) * 31;
            Duration elapsedValue = this.elapsed;
            return result + (elapsedValue != null ? elapsedValue.hashCode() : 0);
        }

        @Override
        public String toString() {
            return "DriveOnDutyElapsed(drive=" + this.drive + ", onDuty=" + this.onDuty + ", elapsed=" + this.elapsed + ")";
        }
    }

    /**
     * Result of evaluating every rule for one record at one instant; updateViolations merges these
     * across log days.
     */
    private static final class ViolationsAndWarnings {
        private final SortedSet<IDriverViolation> violations;
        private final SortedSet<IDriverWarning> warnings;

        public final SortedSet<IDriverViolation> getViolations() {
            return this.violations;
        }

        public final SortedSet<IDriverWarning> getWarnings2() {
            return this.warnings;
        }

        public ViolationsAndWarnings(SortedSet<IDriverViolation> violations, SortedSet<IDriverWarning> warnings) {
            Intrinsics.checkParameterIsNotNull(violations, "violations");
            Intrinsics.checkParameterIsNotNull(warnings, "warnings");
            this.violations = violations;
            this.warnings = warnings;
        }

        @Override
        public boolean equals(Object other) {
            if (this != other) {
                if (other instanceof HosAlgorithm.ViolationsAndWarnings) {
                    HosAlgorithm.ViolationsAndWarnings that = (HosAlgorithm.ViolationsAndWarnings) other;
                    if (Intrinsics.areEqual(this.violations, that.violations) && Intrinsics.areEqual(this.warnings, that.warnings)) {
                        return true;
                    }
                }

                return false;
            } else {
                return true;
            }
        }

        @Override
        public int hashCode() {
            SortedSet<IDriverViolation> violationsValue = this.violations;
            int result = (violationsValue != null ? violationsValue.hashCode() : 0) * 31;
            SortedSet<IDriverWarning> warningsValue = this.warnings;
            return result + (warningsValue != null ? warningsValue.hashCode() : 0);
        }

        @Override
        public String toString() {
            return "ViolationsAndWarnings(violations=" + this.violations + ", warnings=" + this.warnings + ")";
        }
    }

    /**
     * Singleton holding the static index searches, shared by all instances.
     */
    public static final Companion Companion = new Companion(null);

    public static final class Companion {
        // Binary search for the first record whose event time is at or after the timestamp
        public final int findStartIndex(List<? extends IDriverHistory> historyList, DateTime timestamp) {
            Intrinsics.checkParameterIsNotNull(historyList, "historyList");
            Intrinsics.checkParameterIsNotNull(timestamp, "timestamp");
            // Trace with event times 10, 20, 30. Timestamp 25: mid 1 is below, so low moves to 2;
            // mid 2 is above, so high drops to 1; the loop ends with mid 1. Timestamp 5 ends at 0,
            // and 40 ends at 2. An empty list skips the loop and gives 0.
            int high = historyList.size() - 1;
            int mid = (high + 0) / 2;
            int low = 0;
            while (low <= high) {
                DateTime eventTime = historyList.get(mid).getEventTime();
                if (eventTime.compareTo(timestamp) < 0) {
                    mid++;
                    low = mid;
                } else {
                    if (eventTime.compareTo(timestamp) <= 0) {
                        break;
                    }
                    mid--;
                    high = mid;
                }
                mid = (low + high) / 2;
            }

            // Steps back while the preceding record is not earlier than the timestamp. An exact
            // match then lands on the first of several equal event times. For 25 this returns 1,
            // the record that started at 20.
            while (true) {
                int previous = mid - 1;
                if (previous < 0 || historyList.get(previous).getEventTime().compareTo(timestamp) < 0) {
                    return mid;
                }
                mid--;
            }
        }

        // Binary search for the last record whose end timestamp is at or before the timestamp
        public final int findIndexByEndTime(List<? extends IDriverHistory> historyList, DateTime timestamp) {
            Intrinsics.checkParameterIsNotNull(historyList, "historyList");
            Intrinsics.checkParameterIsNotNull(timestamp, "timestamp");
            // Trace with end times 10, 20, 30. Timestamp 25: mid 1 ends earlier, so low moves to
            // 2; mid 2 ends later, so high drops to 1; the loop exits with mid 1. Timestamp 20
            // matches at 1 and breaks out.
            int high = historyList.size() - 1;
            int mid = (high + 0) / 2;
            int low = 0;
            while (low <= high) {
                if (historyList.get(mid).getEndTimestamp().compareTo(timestamp) < 0) {
                    mid++;
                    low = mid;
                } else {
                    if (historyList.get(mid).getEndTimestamp().compareTo(timestamp) <= 0) {
                        break;
                    }
                    mid--;
                    high = mid;
                }
                mid = (low + high) / 2;
            }

            // Steps forward until the current record ends strictly after the timestamp, or the
            // list ends. So both 20 and 25 return 2, 5 returns 0, and 40 returns the last index.
            while (true) {
                int next = mid + 1;
                if (next >= historyList.size() || historyList.get(mid).getEndTimestamp().compareTo(timestamp) > 0) {
                    return mid;
                }
                mid = next;
            }
        }

        private Companion() {
        }

        public Companion(kotlin.jvm.internal.DefaultConstructorMarker marker) {
            this();
        }
    }

    /**
     * Rebuilds reset timestamps for every off-duty run after the latest on-duty record at or
     * before the change. It then clears any stamp that lies past its own record's end.
     */
    private final void updateCalcs(DateTime firstChangeTs) {
        int originIdx = this.getMinutesAt(firstChangeTs);
        int foundStartPt = 0;

        // Latest on-duty record at or before the change
        Integer foundStartPtInteger;
        // Counts down from the change's index. The do-while keeps the last candidate when it
        // matches, and leaves null when no on-duty or qualifying driving record exists, so the
        // scan then starts from index 0.
        Iterator iterator = kotlin.ranges.RangesKt.downTo(originIdx, 0).iterator();
        IDriverHistory h;
        do {
            if (!iterator.hasNext()) {
                foundStartPtInteger = null;
                break;
            }

            foundStartPtInteger = (Integer) iterator.next();
            h = this.hosList.get(foundStartPtInteger.intValue());
        } while (!(h.isActive() && (h.getEventType().isOnDutyType()
                || h.getEventType() == EventType.Driving && !h.isPersonalUse() && !h.isYardMove() || h.isOnDutyEquivalent())));

        if (foundStartPtInteger != null) {
            foundStartPt = foundStartPtInteger;
        }

        // The pre-increment starts the scan just after the found on-duty record, which is never
        // reset-stamped itself.
        int i = foundStartPt;
        while (true) {
            ++i;
            if (i >= this.hosList.size()) {
                break;
            }

            IDriverHistory offDutyStart = this.hosList.get(i);
            // Skips a record unless it is active and off-duty-like: off-duty, sleeper, waiting at
            // site, personal use or yard move.
            if (!offDutyStart.isActive() || !offDutyStart.getEventType().isOffDutyType()
                    && offDutyStart.getEventType() != EventType.Sleeper
                    && offDutyStart.getEventType() != EventType.WaitingAtSite && !offDutyStart.isPersonalUse()
                    && !offDutyStart.isYardMove()) {
                continue;
            }

            // Every reset time in this run is measured from the start of its first record.
            DateTime breakBegin = offDutyStart.getEventTime();
            Duration offDutyTotal = Duration.ZERO;
            // Limits come from the daily of the run's start day, even when the run crosses into
            // another log day.
            IDriverDaily daily = this.getDailyAt(offDutyStart.getEventTime());
            HosExceptionChecks checks = new HosExceptionChecks(daily, this.getCountry());
            IDriveLimits limits = daily.getDriveLimits(this.getCountry());
            Duration onDutyLimitFor = limits.getOnDutyLimitFor(daily);
            Duration breakLimit = limits.getBreakLimit();
            Duration onDutyLimit = limits.getOnDutyLimit();

            // Accumulate the consecutive off-duty run starting at this record
            --i;
            // The preceding decrement makes this pre-increment revisit the run's first record, so
            // its duration is counted.
            while (true) {
                ++i;
                if (i >= this.hosList.size()) {
                    break;
                }

                IDriverHistory other = this.hosList.get(i);
                // Inactive records inside a run are skipped without ending it, so edited-out
                // entries don't split a rest.
                if (!other.isActive()) {
                    continue;
                }

                // The first active on-duty record ends the run; the outer loop then steps past it
                // and looks for the next run.
                if (!other.getEventType().isOffDutyType() && other.getEventType() != EventType.Sleeper
                        && other.getEventType() != EventType.WaitingAtSite && !other.isPersonalUse() && !other.isYardMove()) {
                    break;
                }

                Calc.Builder builder = new Calc.Builder().withDriverHistoryId(other.getId()).withUserServerId(other.getUserServerId());
                offDutyTotal = offDutyTotal.plus(other.getDuration());
                // Example with onDutyLimit 10 h: a run starts at 20:00 with two 6 h records. The
                // first totals 6 h and gets no stamp. The second totals 12 h, and 06:00 is not
                // before its 02:00 start, so it gets 06:00. Any later record in the run also gets
                // 06:00 if it starts at or before then.
                if (offDutyTotal.compareTo(onDutyLimit) >= 0) {
                    DateTime resetTime = breakBegin.plus(onDutyLimit);
                    if (resetTime.compareTo(other.getEventTime()) >= 0) {
                        builder.setBreakResetTimestamp(resetTime);
                    }
                }

                // Cycle resets are stamped only for oil-field exempt drivers with the terminal
                // enabled, using the daily's onDutyLimitFor.
                if (this.getUserPreferenceUtil().isTerminalEnabled() && checks.isOilFieldExempt() && offDutyTotal.compareTo(onDutyLimitFor) >= 0) {
                    DateTime resetTime = breakBegin.plus(onDutyLimitFor);
                    if (resetTime.compareTo(other.getEventTime()) >= 0) {
                        builder.setCycleResetTimestamp(resetTime);
                    }
                }

                // Same rule with breakLimit; the shift reset lands at run start plus breakLimit.
                if (offDutyTotal.compareTo(breakLimit) >= 0) {
                    DateTime resetTime = breakBegin.plus(breakLimit);
                    if (resetTime.compareTo(other.getEventTime()) >= 0) {
                        builder.setShiftResetTimestamp(resetTime);
                    }
                }

                // The new calc holds only the ids and these stamps, so any violations or warnings
                // already on a run record are replaced here.
                other.setCalc(builder.build());
            }
        }

        // Unlike the first pass, this cleanup covers every active record in the list, not just
        // those after the change.
        List<IDriverHistory> activeHistory = new ArrayList<>();
        for (IDriverHistory element : this.hosList) {
            if (element.isActive()) {
                activeHistory.add(element);
            }
        }

        // Drop reset times that fall after the record has ended
        for (IDriverHistory elem : activeHistory) {
            // Reads the calc's start, calc and end times and writes them back as the break, cycle
            // and shift reset values. Example: a 02:00–07:00 record holding 06:00 keeps it; a
            // record ending at 05:00 drops it.
            DateTime breakReset = elem.getCalc().getStartTime();
            if (breakReset != null && breakReset.compareTo(elem.getEndTimestamp()) > 0) {
                breakReset = null;
            }

            DateTime cycleReset = elem.getCalc().getCalcTime();
            if (cycleReset != null && cycleReset.compareTo(elem.getEndTimestamp()) > 0) {
                cycleReset = null;
            }

            DateTime shiftReset = elem.getCalc().getEndTime();
            if (shiftReset != null && shiftReset.compareTo(elem.getEndTimestamp()) > 0) {
                shiftReset = null;
            }

            // Violations and warnings are carried over, so only the reset stamps change in this
            // pass.
            elem.setCalc((new Calc.Builder()).withBreakResetTimestamp(breakReset).withCycleResetTimestamp(cycleReset)
                    .withShiftResetTimestamp(shiftReset).withDriverHistoryId(elem.getCalc().getDriverHistoryId())
                    .withViolations(elem.getCalc().getViolations()).withWarnings(elem.getCalc().getWarnings())
                    .withUserServerId(elem.getCalc().getUserServerId()).build());
        }
    }

    /**
     * Re-evaluates every active record from the window start onward that is not wholly before the
     * change. Each such record's calc gets its violations and its first warning per rule type.
     */
    private final void updateViolations(DateTime firstChangeTs) {
        // Index 0 is never re-evaluated, even when the window starts there.
        int startIdx = Math.max(1, this.findWindowStartIndex(firstChangeTs));
        List<IDriverHistory> candidates = CollectionsKt.slice(this.hosList, kotlin.ranges.RangesKt.until(Math.max(startIdx, 1), this.hosList.size()));
        List<IDriverHistory> changedHistory = new ArrayList<>();
        for (IDriverHistory candidate : candidates) {
            // A record qualifies if the change falls at or before its end or at or before its
            // start.
            if (candidate.isActive() && (firstChangeTs.compareTo(candidate.getEndTimestamp()) <= 0
                    || firstChangeTs.compareTo(candidate.getEventTime()) <= 0)) {
                changedHistory.add(candidate);
            }
        }

        for (IDriverHistory finalHistoryItem : changedHistory) {
            // An open-ended record, whose end is the far-future marker, is evaluated only up to
            // now.
            DateTime instant = Intrinsics.areEqual(finalHistoryItem.getEndTimestamp(), TimeFormatter.instance.getFarFuture()) ? DateTime.now() : finalHistoryItem.getEndTimestamp();
            TreeSet<IDriverViolation> violations = new TreeSet<>();
            TreeSet<IDriverWarning> warnings = new TreeSet<>();

            // Evaluate the record one log day at a time
            DateTime dayBegin = this.getNextChangeTime(finalHistoryItem.getEventTime());
            // Example with a 00:00 day start, for a record from 22:00 to 03:00 the next day. The
            // first day is checked at 23:59:59.999 and the second at 03:00, and the loop stops at
            // the following 00:00.
            while (dayBegin.compareTo(instant) <= 0) {
                // One millisecond before the next boundary keeps each check inside its own log
                // day; buildViolationsAndWarnings would move an exact boundary to the previous day
                // anyway.
                DateTime dayEnd = dayBegin.plusDays(1).minus(Duration.millis(1L));
                HosAlgorithm.ViolationsAndWarnings dayResult = buildViolationsAndWarnings(finalHistoryItem, DateTimeUtils.minOf(instant, dayEnd));
                violations.addAll(dayResult.getViolations());
                warnings.addAll(dayResult.getWarnings2());
                dayBegin = dayBegin.plusDays(1);
            }

            // Keep the first violation and warning of each rule type
            Map<DrivingRuleType, IDriverViolation> violationsByType = new HashMap<>();
            // Sets iterate in element order, so the one kept is the smallest by the violation
            // type's own ordering.
            for (IDriverViolation violation : violations) {
                if (violationsByType.get(violation.getRuleType()) == null) {
                    violationsByType.put(violation.getRuleType(), violation);
                }
            }

            Map<DrivingRuleType, IDriverWarning> warningsByType = new HashMap<>();
            for (IDriverWarning warning : warnings) {
                if (warningsByType.get(warning.getRuleType()) == null) {
                    warningsByType.put(warning.getRuleType(), warning);
                }
            }

            // Copies the reset stamps that updateCalcs just wrote, which is why that pass must run
            // first.
            finalHistoryItem.setCalc((new Calc.Builder()).withBreakResetTimestamp(finalHistoryItem.getCalc().getStartTime())
                    .withCycleResetTimestamp(finalHistoryItem.getCalc().getCalcTime())
                    .withShiftResetTimestamp(finalHistoryItem.getCalc().getEndTime())
                    .withDriverHistoryId(finalHistoryItem.getId()).withUserServerId(finalHistoryItem.getUserServerId())
                    .withViolations(new TreeSet<>(violationsByType.values()))
                    .withWarnings(new TreeSet<>(warningsByType.values())).build());
        }
    }

    @Override
    public IUserPreferenceUtil getUserPreferenceUtil() {
        return this.userPrefs;
    }

    @Override
    public final List<IDriverHistory> getHistory() {
        return this.hosList;
    }

    /**
     * Reports the constructor-time check for records whose status is InactiveChangeRequested.
     */
    @Override
    public boolean isInViolation() {
        return this.hasInactiveChangeRequest;
    }

    /**
     * The Active record nearest the end of the list, or element 0 when none is Active.
     */
    @Override
    public IDriverHistory getFirstHistory() {
        return this.firstActiveHistory;
    }

    @Override
    public IDriverHistory getLastHistory() {
        return this.lastOnDutyHistory;
    }

    /**
     * Time of the last recalculateFrom call, or epoch zero before the first one.
     */
    @Override
    public DateTime getCurrentTime() {
        return this.lastCalcTime;
    }

    /**
     * Maps the instant to its log date first, so times before the daily start time use the
     * previous day's daily.
     */
    @Override
    public IDriverDaily getDailyAt(DateTime instant) {
        Intrinsics.checkParameterIsNotNull(instant, "instant");
        return this.getDaily(this.getLocalDate(instant));
    }

    /**
     * Returns an index into the history list from findStartIndex.
     */
    @Override
    public int getMinutesAt(DateTime timestamp) {
        Intrinsics.checkParameterIsNotNull(timestamp, "timestamp");
        return Companion.findStartIndex(this.hosList, timestamp);
    }

    /**
     * Example with a 06:00 day start: 03:00 moves back to 21:00 of the previous calendar day,
     * which gives that day's log date. The offset comes from the calendar date's daily, not the
     * log date's.
     */
    @Override
    public LocalDate getLocalDate(DateTime instant) {
        Intrinsics.checkParameterIsNotNull(instant, "instant");
        LocalDate date = instant.toLocalDate();
        date = instant.minusMillis(this.getDaily(date).getStartTime().getMillisOfDay()).toLocalDate();
        return date;
    }

    @Override
    public Country getCountry() {
        return this.country;
    }

    /**
     * Asphalt is checked before HazMat, and both only apply in the USA; otherwise the generic
     * off-duty break span is used.
     */
    @Override
    public TriSpan getPreviousSpan(DateTime instant) {
        Intrinsics.checkParameterIsNotNull(instant, "instant");
        IDriverDaily daily = this.getDailyAt(instant);
        HosExceptionChecks checks = new HosExceptionChecks(daily, this.getCountry());
        TriSpan span;
        if (this.getCountry() == Country.USA && checks.hasAsphaltBreakException()) {
            span = this.getAsphaltBreakSpan(instant, daily);
        } else if (this.getCountry() == Country.USA && checks.hasHazMatAttendanceBreak()) {
            span = this.getHazMatBreakSpan(instant, daily);
        } else {
            span = this.getOffDutyBreakSpan(instant);
        }

        return span;
    }

    /**
     * Returns the index where the evaluation window starts. This is 0 unless the terminal is
     * enabled and the driver is oil-field exempt.
     */
    protected final int findWindowStartIndex(DateTime instant) {
        Intrinsics.checkParameterIsNotNull(instant, "instant");
        IDriverDaily daily = this.getDailyAt(instant);
        HosExceptionChecks checks = new HosExceptionChecks(daily, this.getCountry());
        if (this.getUserPreferenceUtil().isTerminalEnabled() && checks.isOilFieldExempt()) {
            Duration resetDuration = daily.getDriveLimits(this.getCountry()).getOnDutyLimitFor(daily);
            // When true outside Canada, a long enough rest must also pass isValidSplitPeriod.
            boolean hasCycleReset = checks.hasCycleReset2RestPeriods();

            // Find the latest on-duty record preceded by a long enough rest period
            for (int originIdx = this.getMinutesAt(instant); originIdx >= 0; originIdx--) {
                // The outer loop continues to earlier on-duty records whenever none of the rests
                // before this one qualifies.
                IDriverHistory h = this.hosList.get(originIdx);
                if (h.isActive() && !h.isPersonalUse() && !h.isYardMove() && (h.getEventType() == EventType.Driving || h.getEventType().isOnDutyType())) {
                    DateTime onDutyStart = h.getEventTime();
                    // Walks back over consecutive off-duty, sleeper, personal use or yard move
                    // records; inactive ones are skipped.
                    for (int i = originIdx - 1; i >= 0; i--) {
                        IDriverHistory other = this.hosList.get(i);
                        if (other.isActive()) {
                            // The first earlier active on-duty record ends the search for this
                            // on-duty start.
                            if (!other.isPersonalUse() && !other.isYardMove() && !other.getEventType().isOffDutyType() && other.getEventType() != EventType.Sleeper) {
                                break;
                            }

                            // Measured from the earlier off-duty record's start, so the rest grows
                            // as the walk goes back. Example: off at 18:00, sleeper at 22:00, on
                            // at 06:00 gives 8 h at the sleeper and 12 h at the off-duty record.
                            Interval restPeriod = new Interval(other.getEventTime(), onDutyStart);
                            // The reset must also be allowed on that off-duty record itself
                            // through isEligibleForReset.
                            if (restPeriod.toDuration().compareTo(resetDuration) >= 0 && other.isEligibleForReset()
                                    && (this.getCountry() == Country.Canada || !hasCycleReset || this.isValidSplitPeriod(restPeriod))) {
                                return originIdx;
                            }
                        }
                    }
                }
            }
        }

        return 0;
    }

    // True when the interval covers the 1:00-5:00 period of two consecutive days
    private final boolean isValidSplitPeriod(Interval interval) {
        // Example: a rest from 22:00 on one day to 06:00 two days later covers 01:00–05:00 on both
        // following days and passes. Ending at 04:00 instead fails.
        DateTime start = interval.getStart();
        DateTime startOfDay = start.withTimeAtStartOfDay();
        DateTime beginSplit = startOfDay.plusHours(1);
        DateTime endOfSplit = startOfDay.plusHours(5);
        Interval endSplit;
        // A start at or before 01:00 can use that same day's 01:00–05:00 window; a later start
        // must wait for the next day's.
        if (start.compareTo(beginSplit) <= 0) {
            endSplit = new Interval(beginSplit, endOfSplit);
        } else {
            endSplit = new Interval(startOfDay.plusDays(1).plusHours(1), startOfDay.plusDays(1).plusHours(5));
        }

        // The second window is the same hours one day later.
        Interval nextSplitPeriod = new Interval(endSplit.getStart().plusDays(1), endSplit.getEnd().plusDays(1));
        return interval.contains(endSplit) && interval.contains(nextSplitPeriod);
    }

    public void setLastCalcTime(DateTime lastCalcTime) {
        Intrinsics.checkParameterIsNotNull(lastCalcTime, "<set-?>");
        this.lastCalcTime = lastCalcTime;
    }

    /**
     * Records with a null UUID are never grouped, because their new set is dropped. Per TreeSet
     * rules, records the comparator ranks equal are kept only once.
     */
    private final Map<UUID, SortedSet<IDriverHistory>> buildHistoryByDriver(List<? extends IDriverHistory> history) {
        Map<UUID, SortedSet<IDriverHistory>> historyByDriver = new HashMap<>();
        for (IDriverHistory h : history) {
            SortedSet<IDriverHistory> dh = historyByDriver.get(h.getUuid());
            if (dh == null) {
                SortedSet newSet = new TreeSet<>(DescendingStartComparator.INSTANCE);
                newSet.add(h);
                UUID uuid = h.getUuid();
                if (uuid != null) {
                    historyByDriver.put(uuid, newSet);
                }
                continue;
            }
            dh.add(h);
        }

        return historyByDriver;
    }

    @Override
    public TriSpan getPersonalUseSpan(DateTime instant, IDriverDaily daily) {
        Intrinsics.checkParameterIsNotNull(instant, "instant");
        Intrinsics.checkParameterIsNotNull(daily, "daily");
        IDriveLimits limits = daily.getDriveLimits(this.getCountry());
        // Example with a 7-day cycle: the window starts 6 days before the start of the current log
        // day.
        int cycleDays = limits.getCycleDays().getDays();
        DateTime beginWindow = this.getNextChangeTime(instant).minusDays(cycleDays - 1);
        // Uses the later of the cycle start and the most recent cycle reset; with no reset,
        // getResetTime gives epoch zero and the cycle start wins.
        DateTime windowStart = DateTimeUtils.maxOf(beginWindow, this.getResetTime(instant));
        Interval window = new Interval(windowStart, instant);
        int fromIndex = this.findWindowStartIndex(instant);
        DateTime now = DateTime.now();
        // Walks from the record covering the instant back to the window start index, newest first.
        List<IDriverHistory> candidates = CollectionsKt.slice(this.hosList, kotlin.ranges.RangesKt.downTo(this.getDayIndex(instant), fromIndex));
        List<IDriverHistory> onDutyHistory = new ArrayList<>();
        for (IDriverHistory it : candidates) {
            // Only on-duty and driving time counts; personal use and yard move are left out.
            if (it.isActive() && !it.isPersonalUse() && !it.isYardMove() && (it.getEventType() == EventType.Driving || it.getEventType().isOnDutyType())) {
                onDutyHistory.add(it);
            }
        }

        Duration sum = Duration.ZERO;
        for (IDriverHistory h : onDutyHistory) {
            Interval overlap;
            try {
                // Each record is cut off at now. A record starting after now makes Joda reject the
                // interval; that is reported to Crashlytics and the error logger and then counted
                // as zero.
                overlap = window.overlap(new Interval(h.getEventTime(), DateTimeUtils.minOf(now, h.getEndTimestamp())));
            } catch (IllegalArgumentException e) {
                VtReportErrorException error = new VtReportErrorException("Illegal Timestamp. h.eventTime: " + h.getEventTime().toString() + " now: " + now.toString() + " h.endTimestamp: " + h.getEndTimestamp().toString(), e);
                Crashlytics.logException(error);
                ErrorLogger.INSTANCE.logThrowable(error);
                overlap = null;
            }

            Duration overlapDuration;
            // Joda returns null when the two intervals do not overlap, and that adds nothing to
            // the sum.
            if (overlap == null || (overlapDuration = overlap.toDuration()) == null) {
                overlapDuration = Duration.ZERO;
            }

            sum = sum.plus(overlapDuration);
        }

        // The limit is the cycle duty limit, and the second part is the on-duty time summed inside
        // the window.
        return new TriSpan(limits.getCycleDutyLimit(), sum);
    }

    /**
     * Looks back from the instant for the asphalt break notes; the limit reported is the daily
     * onDutyLimit.
     */
    private final TriSpan getAsphaltBreakSpan(DateTime instant, IDriverDaily daily) {
        Duration maxDuration = daily.getDriveLimits(this.getCountry()).getOnDutyLimit();
        List<IDriverHistory> candidates = CollectionsKt.slice(this.hosList, kotlin.ranges.RangesKt.downTo(this.getMinutesAt(instant), 0));
        List<IDriverHistory> activeHistory = new ArrayList<>();
        for (IDriverHistory history : candidates) {
            // Only records whose status is exactly Active pass this filter.
            if (history.getRecordStatus() == RecordStatus.Active) {
                activeHistory.add(history);
            }
        }

        // The first record whose isActive is true ends the search with zero elapsed, before its
        // note is checked.
        for (IDriverHistory h : activeHistory) {
            if (h.isActive()) {
                return new TriSpan(maxDuration, Duration.ZERO);
            }

            // Notes are compared exactly, so any change in wording stops them from matching.
            if (Intrinsics.areEqual(h.getNote(), "Ending Asphalt 30 Minute OnDuty Break")) {
                return new TriSpan(maxDuration, Duration.ZERO);
            }

            // An open break reports the time from its first record's start to the instant.
            if (Intrinsics.areEqual(h.getNote(), "Beginning Asphalt 30 Minute OnDuty Break")) {
                return new TriSpan(maxDuration, new Interval(h.getEventTime(), instant).toDuration());
            }
        }

        return new TriSpan(maxDuration, Duration.ZERO);
    }

    /**
     * Subclasses return the rules for a given daily; buildViolationsAndWarnings applies each one
     * in array order.
     */
    protected abstract IDrivingRule[] getRules(IDriverDaily daily);

    @Override
    public void recalculateFrom(DateTime firstChangeTs) {
        Intrinsics.checkParameterIsNotNull(firstChangeTs, "firstChangeTs");
        // The time is recorded before both passes, so getCurrentTime reflects this run even while
        // it is still running.
        DateTime now = DateTime.now();
        this.setLastCalcTime(now);
        this.updateCalcs(firstChangeTs);
        this.updateViolations(firstChangeTs);
    }

    /**
     * Measures an ongoing off-duty break that has "Break" in its note, against the preferred break
     * duration.
     */
    private final TriSpan getOffDutyBreakSpan(DateTime instant) {
        Duration breakDuration = this.getUserPreferenceUtil().getBreakDuration();
        int originIdx = this.getMinutesAt(instant);

        // Walk back to the latest active record
        IDriverHistory h;
        // Needs an active record at or before the instant's index, because the walk back has no
        // lower bound check.
        for (h = this.hosList.get(originIdx); !h.isActive(); h = this.hosList.get(originIdx)) {
            --originIdx;
        }

        // Zero elapsed unless the record is off-duty-like and its note contains "Break", matched
        // case-sensitively.
        if (!h.getEventType().isGenericOffDutyType() && !h.isPersonalUse() && !h.isYardMove()
                || !kotlin.text.StringsKt.contains((CharSequence) h.getNote(), (CharSequence) "Break", false)) {
            return new TriSpan(breakDuration, Duration.ZERO);
        }

        // Walks backward from that record and keeps those that pass BreakStartFilter, stopping at
        // the first that fails BreakStartCondition. The last one kept is the earliest in time.
        IDriverHistory beginningBreakHistory = (IDriverHistory) kotlin.sequences.SequencesKt.lastOrNull(kotlin.sequences.SequencesKt.takeWhile(kotlin.sequences.SequencesKt.filter(
                CollectionsKt.asSequence((Iterable) CollectionsKt.slice(this.hosList, kotlin.ranges.RangesKt.downTo(originIdx, 0))), BreakStartFilter.INSTANCE),
                BreakStartCondition.INSTANCE));
        // With no earlier match the break is timed from the current record's own start.
        DateTime beginTime = (beginningBreakHistory == null ? h : beginningBreakHistory).getEventTime();
        return new TriSpan(breakDuration, new Duration(beginTime, instant));
    }

    /**
     * Same search as the asphalt span, but with the HazMat in-attendance notes.
     */
    private final TriSpan getHazMatBreakSpan(DateTime instant, IDriverDaily daily) {
        Duration maxDuration = daily.getDriveLimits(this.getCountry()).getOnDutyLimit();
        List<IDriverHistory> candidates = CollectionsKt.slice(this.hosList, kotlin.ranges.RangesKt.downTo(this.getMinutesAt(instant), 0));
        List<IDriverHistory> activeHistory = new ArrayList<>();
        for (IDriverHistory history : candidates) {
            if (history.getRecordStatus() == RecordStatus.Active) {
                activeHistory.add(history);
            }
        }

        // As with asphalt, the first record whose isActive is true ends the search with zero
        // elapsed.
        for (IDriverHistory h : activeHistory) {
            if (h.isActive()) {
                return new TriSpan(maxDuration, Duration.ZERO);
            }

            if (Intrinsics.areEqual(h.getNote(), "Ending HazMat 30 Minute In-attendance Break")) {
                return new TriSpan(maxDuration, Duration.ZERO);
            }

            if (Intrinsics.areEqual(h.getNote(), "Beginning HazMat 30 Minute In-attendance Break")) {
                return new TriSpan(maxDuration, new Interval(h.getEventTime(), instant).toDuration());
            }
        }

        return new TriSpan(maxDuration, Duration.ZERO);
    }

    @Override
    public DateTime getNextChangeTime(DateTime instant) {
        Intrinsics.checkParameterIsNotNull(instant, "instant");
        LocalDate date = instant.toLocalDate();
        int millis = this.getDaily(date).getStartTime().getMillisOfDay();
        // Gives the start of the log day that contains the instant. Example with a 06:00 day
        // start: 03:00 becomes 21:00 the day before, then 00:00, then 06:00 that previous day,
        // while 10:00 gives 06:00 the same day.
        return instant.minusMillis(millis).withTimeAtStartOfDay().plusMillis(millis);
    }

    @Override
    public IDriverDaily getDaily(LocalDate day) {
        Intrinsics.checkParameterIsNotNull(day, "day");
        return this.driverDailyCache.getByDate(day);
    }

    /**
     * Any record with this status sets the flag, wherever it is in the list.
     */
    private final boolean anyInactiveChangeRequested(List<? extends IDriverHistory> history) {
        Iterator iterator = CollectionsKt.reversed((Iterable) history).iterator();
        while (iterator.hasNext()) {
            IDriverHistory it = (IDriverHistory) iterator.next();
            if (it.getRecordStatus() == RecordStatus.InactiveChangeRequested) {
                return true;
            }
        }

        return false;
    }

    private final IDriverHistory findFirstActive(List<? extends IDriverHistory> history) {
        Iterator iterator = CollectionsKt.reversed((Iterable) history).iterator();
        IDriverHistory found = null;
        while (iterator.hasNext()) {
            IDriverHistory it = (IDriverHistory) iterator.next();
            if (it.getRecordStatus() == RecordStatus.Active) {
                found = it;
                break;
            }
        }

        // With no Active record this falls back to element 0, whatever its status.
        return found == null ? history.get(0) : found;
    }

    private final IDriverHistory findLastOnDutyOrActive(List<? extends IDriverHistory> history) {
        Iterator iterator = CollectionsKt.reversed((Iterable) history).iterator();
        IDriverHistory found = null;
        while (iterator.hasNext()) {
            IDriverHistory it = (IDriverHistory) iterator.next();
            if (it.getRecordStatus() == RecordStatus.Active && (it.getEventType() == EventType.OffDuty
                    || it.getEventType() == EventType.OnDuty || it.getEventType() == EventType.Sleeper
                    || it.getEventType() == EventType.Driving || it.getEventType() == EventType.WaitingAtSite)) {
                found = it;
                break;
            }
        }

        // Falls back to element 0 in the same way when no Active record has one of the five types.
        return found == null ? history.get(0) : found;
    }

    /**
     * Finds the newest active, reset-eligible record at or before the instant whose cycle-reset
     * stamp is not after the instant.
     */
    private final DateTime getResetTime(DateTime instant) {
        List<IDriverHistory> candidates = CollectionsKt.slice(this.hosList, kotlin.ranges.RangesKt.downTo(this.getMinutesAt(instant), 0));
        IDriverHistory found = null;
        for (IDriverHistory it : candidates) {
            if (it.isActive() && it.getCalc().getCalcTime() != null) {
                DateTime calcTime = it.getCalc().getCalcTime();
                if (calcTime.compareTo(instant) <= 0 && it.isEligibleForReset()) {
                    found = it;
                    break;
                }
            }
        }

        DateTime resetTime = null;
        if (found != null) {
            ICalc calc = found.getCalc();
            if (calc != null) {
                resetTime = calc.getCalcTime();
            }
        }

        // Epoch zero means no reset was found, which callers treat as no limit on the window
        // start.
        return resetTime == null ? new DateTime(0L) : resetTime;
    }

    @Override
    public IDriverHistory getHistoryById(long id) {
        // A linear reverse scan, so with duplicate ids the one nearest the end wins; null means no
        // match.
        Iterator iterator = CollectionsKt.reversed((Iterable) this.hosList).iterator();
        while (iterator.hasNext()) {
            IDriverHistory it = (IDriverHistory) iterator.next();
            if (it.getId() == id) {
                return it;
            }
        }

        return null;
    }

    @Override
    public List<IDriverHistory> getHistoryByUuid(UUID uuid) {
        // Returns a list copy in the set's comparator order; an unknown UUID gives an empty list.
        SortedSet<IDriverHistory> history = this.historyByDriver.get(uuid);
        List list;
        if (history != null) {
            list = CollectionsKt.toList(history);
            if (list != null) {
                return list;
            }
        }

        list = CollectionsKt.emptyList();
        return list;
    }

    @Override
    public int getDayIndex(DateTime timestamp) {
        Intrinsics.checkParameterIsNotNull(timestamp, "timestamp");
        return Companion.findIndexByEndTime(this.hosList, timestamp);
    }

    /**
     * Runs every rule for one record at one instant. It returns violations that have already
     * happened and warnings for those coming soon, and stores the earliest upcoming violation on
     * the record.
     */
    private final HosAlgorithm.ViolationsAndWarnings buildViolationsAndWarnings(IDriverHistory h, DateTime instant) {
        TreeSet<IDriverViolation> violations = new TreeSet<>();
        TreeSet<IDriverWarning> warnings = new TreeSet<>();
        // An instant exactly on the day boundary belongs to the previous log day
        IDriverDaily driverDaily = this.getNextChangeTime(instant).equals(instant) ? this.getDailyAt(instant.minusDays(1)) : this.getDailyAt(instant);
        // No-log exempt days return empty results and leave nextViolation unchanged.
        if ((new HosExceptionChecks(driverDaily, this.getCountry())).isNoLogExempt()) {
            return new HosAlgorithm.ViolationsAndWarnings(violations, warnings);
        } else {
            DateTime end = Intrinsics.areEqual(h.getEndTimestamp(), TimeFormatter.instance.getFarFuture()) ? DateTime.now() : h.getEndTimestamp();
            DateTime begin = h.getEventTime();
            // Measured from the record's start to its end, or to now, rather than to the instant
            // being checked.
            Duration duration = new Duration(begin, end);
            // Cleared on each call, so after updateViolations' day loop the record keeps the value
            // from its last evaluated day.
            h.setNextViolation((IDriverViolation) null);
            IDrivingRule[] rules = this.getRules(driverDaily);

            for (IDrivingRule rule : rules) {
                // The left part of the span is read as time left before the limit; negative values
                // mean it has been passed.
                Duration tvu = rule.calculateSpan(h, instant, driverDaily).getLeft();
                // Off-duty-like records never produce violations or warnings; only the Canadian
                // daily off-duty rule can update their deferred off-duty time.
                if (h.getEventType().isGenericOffDutyType() || h.isPersonalUse() || h.isYardMove()) {
                    // Deferral is recorded only when the rule is over, the lock screen is off, and
                    // the deferred amount still covers the overage.
                    if (rule.getRuleType() == DrivingRuleType.CAN_DAILY_OFF_DUTY_HOURS && tvu.compareTo(Duration.ZERO) < 0 && !this.getUserPreferenceUtil().isLockScreenEnabled() && h.getDeferredOffDuty(instant).plus(tvu).compareTo(Duration.ZERO) >= 0) {
                        h.setDeferredOffDuty(tvu);
                    }
                } else if (!(rule instanceof CanDailyOffDutyRule)) {
                    // Needs at least one minute over, on a record at least one minute long. A
                    // record shorter than a minute falls through to the upcoming-violation branch
                    // instead.
                    if (duration.compareTo(Duration.standardMinutes(1)) >= 0 && tvu.compareTo(Duration.standardMinutes(-1)) <= 0) {
                        // Example: at 14:00 a span of -30 min gives 13:30. If the record began at
                        // 13:45, the time is clamped to 13:45.
                        DateTime whenViolationOccurred = instant.plus(tvu);
                        if (whenViolationOccurred.compareTo(h.getEventTime()) < 0) {
                            whenViolationOccurred = h.getEventTime();
                        }

                        IDriverViolation violation = new DriverViolation(rule.getLimitText(h, instant, driverDaily), rule.getRuleType(), rule.getViolationMessage(h, instant, driverDaily, whenViolationOccurred), whenViolationOccurred, rule.getTitle(), rule.describeOccurredViolation(h, instant, driverDaily, whenViolationOccurred));
                        violations.add(violation);
                    } else if (!Intrinsics.areEqual(tvu, TimeFormatter.instance.getMaxDuration())) {
                        // Keep only the earliest upcoming violation
                        DateTime timeWhenNextViolationWillOccur = instant.plus(tvu);
                        if (h.getNextViolation() == null) {
                            IDriverViolation violation = new DriverViolation(rule.getLimitText(h, instant, driverDaily), rule.getRuleType(), rule.getViolationMessage(h, instant, driverDaily, timeWhenNextViolationWillOccur), timeWhenNextViolationWillOccur, rule.getTitle(), rule.describeOccurredViolation(h, instant, driverDaily, timeWhenNextViolationWillOccur));
                            h.setNextViolation(violation);
                        } else {
                            IDriverViolation nextViolation = h.getNextViolation();
                            // Strictly later means that on a tie the rule evaluated first keeps
                            // the slot.
                            if (nextViolation.getViolationTime().compareTo(timeWhenNextViolationWillOccur) > 0) {
                                IDriverViolation violation = new DriverViolation(rule.getLimitText(h, instant, driverDaily), rule.getRuleType(), rule.getViolationMessage(h, instant, driverDaily, timeWhenNextViolationWillOccur), timeWhenNextViolationWillOccur, rule.getTitle(), rule.describeOccurredViolation(h, instant, driverDaily, timeWhenNextViolationWillOccur));
                                h.setNextViolation(violation);
                            }
                        }
                    }

                    // The thresholds give four windows: [0, 16 min), [16, 31), [31, 61) and [61,
                    // 121). Each window's warning carries its upper bound. Example: 20 min left
                    // falls in [16, 31) and yields a warning tagged 31 min. Negative values match
                    // no window.
                    int lastThreshold = this.breakThresholds.length - 1;
                    for (int i = 0; i < lastThreshold; ++i) {
                        Duration smallEndPoint = this.breakThresholds[i + 1];
                        Duration largeEndPoint = this.breakThresholds[i];
                        if (tvu.compareTo(smallEndPoint) >= 0 && tvu.compareTo(largeEndPoint) < 0) {
                            DateTime timeWhenViolationWillOccur = instant.plus(tvu);
                            IDriverWarning warning = new DriverWarning(rule.getRuleType(), rule.getWarningMessage(h, instant, driverDaily, timeWhenViolationWillOccur), timeWhenViolationWillOccur, rule.getTitle(), largeEndPoint);
                            warnings.add(warning);
                        }
                    }
                }
            }

            // An off-duty-like record returns two empty sets here, though it may still have
            // updated its deferred off-duty time.
            return new HosAlgorithm.ViolationsAndWarnings(violations, warnings);
        }
    }
}

/*
 * Computes US hours-of-service spans by walking the driver's history list, which the base class
 * provides. getMinutesAt turns an instant into a list index, and the base class also supplies the
 * daily settings in force at each time. The public span methods pick a daily through
 * getAsphaltBreakSpan, then take elapsed or drive time from updateCalcs for property cargo or from
 * getResetTime otherwise. Both helpers start from the index getOffDutyBreakSpan returns, the
 * latest on-duty record preceded by a full break. updateCalcs also relies on updateViolations,
 * sumOffDutyDuration and findNextOnDutyIndex to treat split rest periods. getHazMatBreakSpan
 * separately measures time since the last qualifying rest or remark-marked attendance break.
 */
package app.history.filter;

import com.solnonia.hos.model.IDriveLimits;
import com.solnonia.hos.model.IDriverDaily;
import com.solnonia.hos.model.IDriverHistory;
import com.solnonia.hos.model.IDrivingRule;
import com.solnonia.hos.model.impl.Cargo;
import com.solnonia.hos.model.impl.Country;
import com.solnonia.hos.model.impl.Cycle;
import com.solnonia.hos.model.impl.EventType;
import com.solnonia.hos.model.impl.RecordStatus;
import com.solnonia.vtlib.model.IDriverDailyCache;
import com.solnonia.vtlib.model.IUserPreferenceUtil;
import com.solnonia.vtlib.model.impl.TriSpan;
import com.solnonia.vtlib.util.TimeFormatter;
import com.solnonia.vtlib.util.extensions.DateTimeUtils;

import hos.rules.exemptions.HosExceptionChecks;
import hos.rules.shiftspan.BreakDriveHoursRule;
import hos.rules.shiftspan.CycleDutyHoursRule;
import hos.rules.shiftspan.DutySpanHoursRule;
import hos.rules.shiftspan.ShiftDriveHoursRule;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.ranges.RangesKt;
import kotlin.sequences.SequencesKt;

import org.joda.time.DateTime;
import org.joda.time.Duration;
import org.joda.time.Interval;

/**
 * The Hours of Service (HOS) algorithm for the United States.
 */
public final class UsaHosCalculator extends HosAlgorithm {

  /**
   * Used only in the exception message thrown when getHazMatBreakSpan finds no qualifying break.
   */
  private final String logTag = UsaHosCalculator.class.getSimpleName();

  public UsaHosCalculator(IUserPreferenceUtil userPrefs, IDriverDailyCache driverDailyCache,
      List<? extends IDriverHistory> hosList) {
    super(userPrefs, driverDailyCache, hosList, Country.USA);
  }

  /**
   * Builds a new array of four rules on each call, each given this calculator. The daily argument
   * is not used.
   */
  @Override
  protected IDrivingRule[] getRules(IDriverDaily daily) {
    return new IDrivingRule[] {
        new BreakDriveHoursRule(this),
        new ShiftDriveHoursRule(this),
        new DutySpanHoursRule(this),
        new CycleDutyHoursRule(this)
    };
  }

  /**
   * The limit comes from the daily picked by getAsphaltBreakSpan, and the elapsed part from
   * updateCalcs or getResetTime. Both helpers return zero durations when getNextSpan reports no
   * off-duty time since the last on-duty record, for example while the driver is on duty at the
   * instant.
   */
  @Override
  public TriSpan getOnDutySpan(DateTime instant, IDriverDaily daily) {
    IDriverDaily d = getAsphaltBreakSpan(instant, daily);

    Duration onDutyLimit = d.getDriveLimits(Country.USA).getShiftElapsedLimit(d);

    if (d.getCargo() == Cargo.PROPERTY) {
      return new TriSpan(onDutyLimit, updateCalcs(instant).getElapsed());
    } else {
      return new TriSpan(onDutyLimit, getResetTime(instant).getElapsed());
    }
  }

  /**
   * The limit is the drive time allowed before a break, and the used part is the time since the
   * last qualifying break, as computed below.
   */
  @Override
  public TriSpan getOffDutySpan(DateTime instant, IDriverDaily daily) {
    return getHazMatBreakSpan(instant, daily);
  }

  /**
   * Mirrors getOnDutySpan but uses the shift drive limit and the drive component of the same
   * helpers.
   */
  @Override
  public TriSpan getSleeperSpan(DateTime instant, IDriverDaily daily) {
    IDriverDaily d = getAsphaltBreakSpan(instant, daily);

    Duration sleeperLimit = d.getDriveLimits(Country.USA).getShiftDriveLimit(d);
    if (d.getCargo() == Cargo.PROPERTY) {
      return new TriSpan(sleeperLimit, updateCalcs(instant).getDrive());
    } else {
      return new TriSpan(sleeperLimit, getResetTime(instant).getDrive());
    }
  }

  /**
   * Returns the daily in force at the start of the record found by getOffDutyBreakSpan, but only
   * when the driver has some off-duty time at the instant. getOrNull returns null for an index
   * past the list end, and then, like a missing daily, defaultDaily is used.
   */
  public IDriverDaily getAsphaltBreakSpan(DateTime instant, IDriverDaily defaultDaily) {
      final Duration chunk = getNextSpan(instant).getLeft();
      if (chunk.compareTo(Duration.ZERO) <= 0) {
        return defaultDaily;
      }

      final int index = getOffDutyBreakSpan(instant);
      final IDriverHistory history = CollectionsKt.getOrNull(getHistory(), index);
      final IDriverDaily daily = (history != null) ? getDailyAt(history.getStartTime()) : null;
      return (daily != null) ? daily : defaultDaily;
  }

  /**
   * Classifies the nearest duty-status record at or before the instant. A record counts as on duty
   * when it is driving, of an on-duty type or countsAsOnDuty, and is neither personal conveyance
   * nor treated as off duty. If that record is on duty, the used part is zero. Otherwise the
   * result is the time since the end of the latest earlier on-duty record, so a shift that ended
   * at 10:00 gives 45 minutes at 10:45.
   */
  @Override
  public TriSpan getNextSpan(DateTime instant) {
    int minutes = getMinutesAt(instant);

    IDriverHistory history = getHistory().get(minutes);

    // Records that are not duty statuses are stepped over, so the classification uses the status
    // in force at the instant.
    while (!history.isDutyStatus()) {
      history = getHistory().get(--minutes);
    }

    final IDriverDaily theDaily = getDailyAt(history.getStartTime());
    final Duration breakLimit = theDaily.getDriveLimits(Country.USA).getBreakLimit();

    if (!history.isPersonalConveyance() && !history.isTreatedAsOffDuty()
        && (history.getEventType().isOnDutyType()
        || history.getEventType() == EventType.Driving
        || history.countsAsOnDuty())) {
      final Duration left = Duration.ZERO;
      return new TriSpan(breakLimit, left);
    } else {
      // Starts again at the same index, so the first pass re-checks the record already found not
      // to be on duty before moving back.
      while (minutes >= 0) {
        history = getHistory().get(minutes);

        if (history.isDutyStatus()
            && !history.isPersonalConveyance()
            && !history.isTreatedAsOffDuty()
            && (history.getEventType().isOnDutyType()
            || history.getEventType() == EventType.Driving
            || history.countsAsOnDuty())) {
          // Returns elapsed time instead of remaining time
          return new TriSpan(breakLimit, new Duration(history.getEndTime(), instant));
        }
        minutes--;
      }
    }

    // Reached only when no on-duty record exists back to index 0. history is then the first
    // record, and time is measured from its start.
    return new TriSpan(breakLimit, new Duration(history.getStartTime(), instant));
  }

  /**
   * Same scan as getNextSpan, but the limit is the on-duty limit for the daily. The time is
   * measured from the end of the record where the loop stopped: the latest on-duty record, or the
   * first record when none is found.
   */
  @Override
  public TriSpan getCurrentSpan(DateTime instant) {
    int minutes = getMinutesAt(instant);

    IDriverHistory history = getHistory().get(minutes);

    while (!history.isDutyStatus()) {
      history = getHistory().get(--minutes);
    }

    final IDriverDaily theDaily = getDailyAt(history.getStartTime());
    final Duration onDutyLimit = theDaily.getDriveLimits(Country.USA).getOnDutyLimitFor(theDaily);
    if (!history.isPersonalConveyance() && !history.isTreatedAsOffDuty()
        && (history.getEventType().isOnDutyType()
        || history.getEventType() == EventType.Driving
        || history.countsAsOnDuty())) {
      final Duration left = Duration.ZERO;
      return new TriSpan(onDutyLimit, left);
    } else {
      while (minutes >= 0) {
        history = getHistory().get(minutes);
        if (history.isDutyStatus()
            && !history.isPersonalConveyance()
            && !history.isTreatedAsOffDuty()
            && (history.getEventType().isOnDutyType()
            || history.getEventType() == EventType.Driving
            || history.countsAsOnDuty())) {
          break;
        } else {
          minutes--;
        }
      }
    }
    return new TriSpan(onDutyLimit, new Duration(history.getEndTime(), instant));
  }

  /**
   * Returns a fixed span, the formatter's maximum duration with nothing used, whatever the instant
   * or daily.
   */
  @Override
  public TriSpan getDrivingSpan(DateTime instant, IDriverDaily daily) {
    return new TriSpan(TimeFormatter.instance.getMaxDuration(), Duration.ZERO);
  }

  /**
   * Labels split rest periods found by updateViolations. Hour8 marks a sleeper record whose own
   * length reaches the driving limit. Hour2 marks a shorter rest whose summed run reaches the
   * rest-break limit.
   */
  private enum SleepType {
    Hour2, Hour8
  }

  /**
   * A snapshot taken in updateCalcs when a classified rest period is met. driveTime and
   * elapsedTime hold the running totals at that point, so a later paired rest can subtract
   * everything counted before it.
   */
  private static final class SleepSegment {
    private final SleepType sleepType;
    private final Duration duration;
    private final IDriverHistory history;
    private final Duration driveTime;
    private final Duration elapsedTime;

    public SleepSegment(
        SleepType sleepType,
        Duration dur,
        IDriverHistory history,
        Duration driveTime,
        Duration elapsedTime) {
      this.sleepType = sleepType;
      this.duration = dur;
      this.history = history;
      this.driveTime = driveTime;
      this.elapsedTime = elapsedTime;
    }

    public final Duration getDriveTime() {
      return driveTime;
    }

    public final Duration getDuration() {
      return duration;
    }

    public final Duration getElapsedTime() {
      return elapsedTime;
    }

    public final SleepType getSleepType() {
      return sleepType;
    }

    /**
     * Equal when all five fields are equal; null fields compare equal to null.
     */
    @Override
    public boolean equals(Object other) {
      if (this != other) {
        if (other instanceof SleepSegment) {
          SleepSegment segment = (SleepSegment) other;
          if (Intrinsics.areEqual(this.sleepType, segment.sleepType)
              && Intrinsics.areEqual(this.duration, segment.duration)
              && Intrinsics.areEqual(this.history, segment.history)
              && Intrinsics.areEqual(this.driveTime, segment.driveTime)
              && Intrinsics.areEqual(this.elapsedTime, segment.elapsedTime)) {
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
      // Combines the five field hashes with multiplier 31, using 0 for a null field, which keeps
      // it consistent with equals.
      int result = (this.sleepType != null ? this.sleepType.hashCode() : 0) * 31;
      result = (result + (this.duration != null ? this.duration.hashCode() : 0)) * 31;
      result = (result + (this.history != null ? this.history.hashCode() : 0)) * 31;
      result = (result + (this.driveTime != null ? this.driveTime.hashCode() : 0)) * 31;
      return result + (this.elapsedTime != null ? this.elapsedTime.hashCode() : 0);
    }

    @Override
    public String toString() {
      return "SB(sleepType=" + this.sleepType + ", dur=" + this.duration + ", history=" + this
          .history + ", driveTime=" + this.driveTime + ", elapsedTime=" + this.elapsedTime + ")";
    }
  }

  /**
   * Map value produced by updateViolations. duration is the summed rest run from
   * sumOffDutyDuration, not the length of the single keyed record.
   */
  private static final class SleepTypeAndDuration {
    private final SleepType sleepType;
    private final Duration duration;

    public SleepTypeAndDuration(SleepType sleepType, Duration dur) {
      this.sleepType = sleepType;
      this.duration = dur;
    }

    public final Duration getDuration() {
      return duration;
    }

    public final SleepType getSleepType() {
      return sleepType;
    }

    @Override
    public boolean equals(Object other) {
      if (this != other) {
        if (other instanceof SleepTypeAndDuration) {
          SleepTypeAndDuration that = (SleepTypeAndDuration) other;
          if (Intrinsics.areEqual(this.sleepType, that.sleepType)
              && Intrinsics.areEqual(this.duration, that.duration)) {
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
      int result = (this.sleepType != null ? this.sleepType.hashCode() : 0) * 31;
      return result + (this.duration != null ? this.duration.hashCode() : 0);
    }

    @Override
    public String toString() {
      return "SleeperTypeAndDur(sleepType=" + this.sleepType + ", dur=" + this.duration + ")";
    }
  }

  /**
   * Scans back from the instant over active records for the latest qualifying break. That is
   * either a run of off-duty, personal-conveyance or treated-off records lasting at least
   * getOnDutyLimit minus one minute, or a remark-delimited HazMat or asphalt break when the
   * daily's exceptions allow it. The result pairs the drive-before-break limit with the time
   * counted from the break's end up to the instant.
   */
  private final TriSpan getHazMatBreakSpan(DateTime instant, IDriverDaily daily) {
    DateTime endTime = instant;

    HosExceptionChecks checks = new HosExceptionChecks(daily, Country.USA);
    boolean asphaltBreak = checks.hasAsphaltBreakException();
    boolean hazMatBreak = checks.hasHazMatAttendanceBreak();

    Duration onDutyLimit = daily.getDriveLimits(Country.USA).getOnDutyLimit();
    Duration standardCycleDuration = daily.getDriveLimits(Country.USA).getDriveLimitBeforeBreak();

    // A break counts when it falls at most this much short of the limit
    Duration oneMinute = Duration.standardMinutes(1);

    int minutes = getMinutesAt(instant);

    // Visits indexes from the instant's index down to 0 inclusive; the pre-decrement in the
    // condition supplies the first step.
    for (int x = minutes + 1; --x >= 0; ) {
      IDriverHistory hos = getHistory().get(x);

      if (hos.getRecordStatus() != RecordStatus.Active) {
        continue;
      }

      boolean isAsphaltBreak =
          asphaltBreak
              && hos.getEventType() == EventType.Remark
              && Intrinsics.areEqual(hos.getRemark(), "Beginning Asphalt 30 Minute OnDuty Break");

      boolean isHazMatBreak =
          hazMatBreak
              && hos.getEventType() == EventType.Remark
              && Intrinsics.areEqual(hos.getRemark(), "Beginning HazMat 30 Minute In-attendance Break");

      // Skips records that can neither start a break remark nor form part of a rest run.
      if (!hos.isDutyStatus() && !isHazMatBreak && !isAsphaltBreak && !hos.isPersonalConveyance()
          && !hos.isTreatedAsOffDuty()) {
        continue;
      }

      if (!isHazMatBreak && !isAsphaltBreak) {
        // A rest normally ends where its record ends. For personal conveyance or treated-off
        // records, the end is taken instead from the next real duty status after them, because
        // such records do not close the rest.
        DateTime prevChangeTime = hos.getEndTime();
        if (hos.isPersonalConveyance() || hos.isTreatedAsOffDuty()) {
          int size = getHistory().size();

          for (int y = x + 1; y < size; ++y) {
            IDriverHistory h = getHistory().get(y);

            if (h.isDutyStatus() && !h.isPersonalConveyance() && !h.isTreatedAsOffDuty()) {
              prevChangeTime = h.getStartTime();
              break;
            }
          }
        }

        // Clamps to the instant so a rest still running is measured only up to now.
        DateTime thisTime = DateTimeUtils.minOf(prevChangeTime, instant);

        // Keeps thisTime fixed while hos steps back over consecutive rest records, so the measured
        // run grows. With a 30-minute threshold of 29, off 10:00–10:15 then sleeper 10:15–10:40
        // gives 25 minutes, then 40 after one step back, which qualifies.
        while (true) {
          if (!hos.getEventType().isGenericOffDutyType() && !hos.isPersonalConveyance()
              && !hos.isTreatedAsOffDuty()) {
            break;
          }

          DateTime destTime = hos.getStartTime();
          Duration offDutyDuration = new Duration(destTime, thisTime);
          Duration breakLimit = onDutyLimit.minus(oneMinute);
          if (offDutyDuration.compareTo(breakLimit) >= 0) {
            // The off-duty period has not ended yet
            if (Intrinsics.areEqual(prevChangeTime, TimeFormatter.instance.getFarFuture())) {
              Duration left = Duration.ZERO;
              return new TriSpan(standardCycleDuration, left);
            }

            // Sums duty-status records from the break's end onward that start before the instant,
            // each counted only up to the instant.
            minutes = getMinutesAt(thisTime);
            Iterable<IDriverHistory> activeHistories =
                SequencesKt.asIterable(
                    SequencesKt.takeWhile(
                        SequencesKt.filter(
                            CollectionsKt.asSequence(
                                CollectionsKt.slice(
                                    getHistory(),
                                    RangesKt.until(minutes, getHistory().size()))),
                            history -> history.isDutyStatus()),
                        history -> history.getStartTime().isBefore(instant)));

            Duration elapsed = Duration.ZERO;
            for (IDriverHistory activeHistory : activeHistories) {
              elapsed = elapsed.plus(activeHistory.getDurationUntil(instant));
            }

            return new TriSpan(standardCycleDuration, elapsed);
          }

          // Step back to the previous duty status record
          do {
            // Moves to the previous duty-status record; x changes here, so the outer loop resumes
            // before the on-duty record that ended the run.
            hos = getHistory().get(--x);
          } while (!hos.isDutyStatus());
        }
      } else {
        // Such a break runs from its starting remark to the first later active record that is a
        // matching ending remark or has a positive duration. If there is none, it runs to the
        // instant.
        DateTime breakStart = hos.getStartTime();
        DateTime breakEnd = endTime;
        int np = x + 1;

        for (int size = getHistory().size(); np < size; ++np) {
          IDriverHistory h = getHistory().get(np);
          if (h.getRecordStatus() == RecordStatus.Active) {
            boolean isAsphaltBreakOff =
                h.getEventType() == EventType.Remark
                    && Intrinsics.areEqual("Ending Asphalt 30 Minute OnDuty Break", h.getRemark());
            boolean isBreakOff =
                h.getEventType() == EventType.Remark
                    && Intrinsics.areEqual("Ending HazMat 30 Minute In-attendance Break", h.getRemark());
            if (isBreakOff || isAsphaltBreakOff || h.getDuration().isLongerThan(Duration.ZERO)) {
              breakEnd = h.getStartTime();
              break;
            }
          }
        }

        // A break at least one minute short of the limit qualifies. Unlike the rest-run path, time
        // after it sums every active record, not only duty statuses; a shorter break lets the scan
        // continue backwards.
        Duration break30MinutesSpan = new Interval(breakStart, breakEnd).toDuration();
        if (break30MinutesSpan.compareTo(onDutyLimit.minus(oneMinute)) >= 0) {
          minutes = getMinutesAt(breakEnd);
          Iterable<IDriverHistory> activeHistories =
              SequencesKt.asIterable(
                  SequencesKt.takeWhile(
                      SequencesKt.filter(
                          CollectionsKt.asSequence(
                              CollectionsKt.slice(
                                  getHistory(), RangesKt.until(minutes, getHistory().size()))),
                          history -> history.getRecordStatus() == RecordStatus.Active),
                      history -> history.getStartTime().isBefore(instant)));

          Duration elapsed = Duration.ZERO;
          for (IDriverHistory activeHistory : activeHistories) {
            elapsed = elapsed.plus(activeHistory.getDurationUntil(instant));
          }

          return new TriSpan(standardCycleDuration, elapsed);
        }
      }
    }

    // Reached when the scan passes index 0 without finding a qualifying break.
    throw new RuntimeException(logTag + " calcUntilUsa30MinuteBreakWithHazMat");
  }

  /**
   * For each on-duty record, scanning back from the instant, adds up the rest records directly
   * before it until the sum reaches the break limit. It returns that record's index, or 0 when
   * none qualifies. With a 10-hour limit, rests of 4 and 7 hours before a driving record return
   * the driving record's index.
   */
  private final int getOffDutyBreakSpan(DateTime instant) {
    int minutes = getMinutesAt(instant);

    IDriverDaily dailyAtCurrentTime = getDailyAt(instant);

    Duration breakLimit = dailyAtCurrentTime.getDriveLimits(Country.USA).getBreakLimit();

    for (int y = minutes + 1; --y >= 0; ) {
      IDriverHistory history = getHistory().get(y);

      // By operator precedence, a record is skipped when it is not a duty status, is personal
      // conveyance or treated off duty, or is at once not driving, not an on-duty type and not
      // countsAsOnDuty.
      if (!history.isDutyStatus()
          || history.isPersonalConveyance()
          || history.isTreatedAsOffDuty()
          || history.getEventType() != EventType.Driving
          && !history.getEventType().isOnDutyType()
          && !history.countsAsOnDuty()) {
        continue;
      }

      // Sum the off-duty time right before this on-duty record
      Duration calc = Duration.ZERO;
      int x = y - 1;
      history = getHistory().get(x);

      // Non-duty records inside the run are stepped over without adding time; the first real
      // on-duty record ends the run.
      while (history.getEventType().isGenericOffDutyType() || !history.isDutyStatus()
          || history.isPersonalConveyance() || history.isTreatedAsOffDuty()) {
        if (!history.isDutyStatus()) {
          --x;
          history = getHistory().get(x);
          continue;
        }
        calc = calc.plus(history.getDurationUntil(instant));
        if (calc.compareTo(breakLimit) >= 0) {
          return y;
        }
        --x;
        history = getHistory().get(x);
      }
    }

    return 0;
  }

  /**
   * Totals drive time and on-duty elapsed time from the last full break up to the instant. Rest
   * and sleeper time is added and then taken off again, so it does not count toward elapsed. When
   * two successive qualifying rest records together reach the break limit, the totals restart from
   * the snapshot taken at the first one.
   */
  private final DriveOnDutyElapsed getResetTime(DateTime instant) {
    if (getNextSpan(instant).getLeft().compareTo(Duration.ZERO) <= 0) {
      Duration zeroDuration = Duration.ZERO;

      return new DriveOnDutyElapsed(zeroDuration, zeroDuration, zeroDuration);
    }

    Duration elapsedTime = Duration.ZERO;

    int y = getOffDutyBreakSpan(instant);
    // driveTime1 and elapsedTime1 hold the totals as they stood at the last qualifying rest
    // record.
    Duration driveTime = elapsedTime;
    Duration driveTime1 = driveTime;
    Duration elapsedTime1 = driveTime1;
    IDriverHistory previousOffDutyHistory = null;

    for (int size = getHistory().size(); y < size; ++y) {
      IDriverHistory hos = getHistory().get(y);

      if (hos.isDutyStatus()) {
        DateTime from = hos.getStartTime();
        if (from.compareTo(instant) >= 0) {
          break;
        }

        Duration duration = hos.getDurationUntil(instant);
        elapsedTime = elapsedTime.plus(duration);

        if (hos.getEventType() == EventType.Driving
            && !hos.isPersonalConveyance()
            && !hos.isTreatedAsOffDuty()) {
          driveTime = driveTime.plus(duration);
        } else {
          if ((hos.getEventType().isOffDutyType()
              || hos.getEventType() == EventType.Sleeper)
              || hos.isPersonalConveyance() || hos.isTreatedAsOffDuty()) {
            elapsedTime = elapsedTime.minus(duration);
          }

          // Reached by non-driving records other than OnDuty, WaitingAtSite, off-duty types,
          // personal conveyance or treated-off records, such as Sleeper.
          if (hos.getEventType() != EventType.OnDuty &&
              hos.getEventType() != EventType.WaitingAtSite &&
              !hos.getEventType().isOffDutyType() &&
              !hos.isPersonalConveyance() && !hos.isTreatedAsOffDuty()) {
            IDriveLimits usaLimits = getDailyAt(instant).getDriveLimits(Country.USA);

            // The previous rest period is long enough
            boolean previousHasMinimumBreakDuration = DateTimeUtils
                .hasMinimumDuration(previousOffDutyHistory, usaLimits.getRestBreakLimit());
            // The current rest period is long enough
            boolean hasMinimumBreakDuration = previousHasMinimumBreakDuration && DateTimeUtils
                .hasMinimumDuration(hos, usaLimits.getRestBreakLimit());

            if (hasMinimumBreakDuration) {
              DateTime previousStart = previousOffDutyHistory != null ? previousOffDutyHistory.getStartTime() : null;
              DateTime previousEnd = previousOffDutyHistory != null ? previousOffDutyHistory.getEndTime() : null;
              Duration offDutyDuration = new Duration(previousStart, previousEnd);

              DateTime currentEnd = hos.getEndTime();
              DateTime currentStart = hos.getStartTime();
              Duration currentOffDutyDuration = new Duration(currentStart, currentEnd);

              Duration updatedOffDutyDuration = offDutyDuration.plus(currentOffDutyDuration);
              boolean hasMinimumBreakDuration2 = updatedOffDutyDuration
                  .compareTo(usaLimits.getBreakLimit()) >= 0;

              // Example: drive totals 8 hours with a 5-hour snapshot at the first rest, so drive
              // becomes 3 hours and the snapshot moves to 8.
              if (hasMinimumBreakDuration2) {
                // Both rest periods together make a full break: count only the time after the previous one
                Duration resetDriveTime = driveTime.minus(driveTime1);
                Duration resetElapsedTime = elapsedTime.minus(elapsedTime1);
                elapsedTime1 = elapsedTime;
                elapsedTime = resetElapsedTime;
                driveTime1 = driveTime;
                driveTime = resetDriveTime;
              } else {
                elapsedTime1 = elapsedTime;
                driveTime1 = driveTime;
              }
            } else {
              elapsedTime1 = elapsedTime;
              driveTime1 = driveTime;
            }

            previousOffDutyHistory = hos;
          }
        }
      }
    }

    // The on-duty component is always zero here.
    return new DriveOnDutyElapsed(driveTime, Duration.ZERO, elapsedTime);
  }

  /**
   * Property-cargo variant of getResetTime. Rest periods that updateViolations classified are
   * paired as split rests. When a pair includes an Hour8, the totals from the earlier segment's
   * snapshot are removed. Two Hour2 segments are handled by the sleeper-split and oilfield-cycle
   * rules. Other records add to elapsed, and driving also adds to drive.
   */
  private final DriveOnDutyElapsed updateCalcs(DateTime instant) {
    if (getNextSpan(instant).getLeft().compareTo(Duration.ZERO) <= 0) {
      Duration zeroDuration = Duration.ZERO;

      return new DriveOnDutyElapsed(zeroDuration, zeroDuration, zeroDuration);
    }

    Duration driveTime = Duration.ZERO;
    Map<IDriverHistory, SleepTypeAndDuration> sleeperBreaks = updateViolations(instant);
    // Starts one index early because the loop pre-increments.
    int y = getOffDutyBreakSpan(instant) - 1;
    SleepSegment prevSleeperSegment = null;
    Duration elapsedTime = driveTime;

    while (++y < getHistory().size()) {
      IDriverHistory hos = getHistory().get(y);

      if (!hos.isDutyStatus()) {
        continue;
      }

      DateTime from = hos.getStartTime();

      if (from.compareTo(instant) >= 0) {
        break;
      }

      IDriverDaily daily = getDailyAt(hos.getStartTime());
      boolean isOilfieldCycle = new HosExceptionChecks(daily, Country.USA).isOilFieldCycleException();
      boolean isSleeperSplit = daily.hasSleeperSplit();
      // Non-null only for the record where updateViolations placed a classified rest period.
      SleepTypeAndDuration sleepTypeAndDuration = sleeperBreaks.get(hos);

      if (sleepTypeAndDuration != null) {
        // For a first segment, its length counts toward elapsed unless it is an Hour8 or the daily
        // has the oilfield cycle or sleeper split.
        if (prevSleeperSegment == null) {
          if (sleepTypeAndDuration.getSleepType() != SleepType.Hour8 &&
              !isOilfieldCycle &&
              !isSleeperSplit) {
            elapsedTime = elapsedTime.plus(sleepTypeAndDuration.getDuration());
          }
        } else if ((prevSleeperSegment.getSleepType() == SleepType.Hour2 &&
            sleepTypeAndDuration.getSleepType() == SleepType.Hour8) ||
            (prevSleeperSegment.getSleepType() == SleepType.Hour8 &&
                sleepTypeAndDuration.getSleepType() == SleepType.Hour8) ||
            (prevSleeperSegment.getSleepType() == SleepType.Hour8 &&
                sleepTypeAndDuration.getSleepType() == SleepType.Hour2)) {
          // Example: a snapshot of 4 hours of drive at the previous segment and 9 hours now leave
          // 5 hours, counting only the time after the earlier rest.
          driveTime = driveTime.minus(prevSleeperSegment.getDriveTime());
          elapsedTime = elapsedTime.minus(prevSleeperSegment.getElapsedTime());

          if (sleepTypeAndDuration.getSleepType() != SleepType.Hour8 &&
              !isOilfieldCycle &&
              !isSleeperSplit) {
            elapsedTime = elapsedTime.plus(sleepTypeAndDuration.getDuration());
          }
        } else if (prevSleeperSegment.getSleepType() == SleepType.Hour2 &&
            sleepTypeAndDuration.getSleepType() == SleepType.Hour2) {
          elapsedTime = elapsedTime.plus(sleepTypeAndDuration.getDuration());

          if (isSleeperSplit) {
            elapsedTime = elapsedTime.minus(sleepTypeAndDuration.getDuration());
          }

          // Under the oilfield cycle, two short rests totalling at least 10 hours remove the
          // earlier totals and this segment's added length.
          if (isOilfieldCycle && prevSleeperSegment.getDuration().plus(sleepTypeAndDuration.getDuration())
              .compareTo(Duration.standardHours(10)) >= 0) {
            driveTime = driveTime.minus(prevSleeperSegment.getDriveTime());
            elapsedTime = elapsedTime.minus(
                prevSleeperSegment.getElapsedTime().plus(sleepTypeAndDuration.getDuration()));
          }
        }

        SleepType sleepType = sleepTypeAndDuration.getSleepType();
        Duration sleepDuration = sleepTypeAndDuration.getDuration();
        // The snapshot records totals after this segment's adjustments, for use by the next
        // segment.
        prevSleeperSegment = new SleepSegment(sleepType, sleepDuration, hos, driveTime, elapsedTime);

        // Continue after the rest period
        y = findNextOnDutyIndex(y) - 1;
        continue;
      }

      Duration duration = hos.getDurationUntil(instant);
      // Each branch below that subtracts the duration cancels this addition, so that record type
      // counts toward neither total.
      elapsedTime = elapsedTime.plus(duration);

      if (hos.getEventType() == EventType.Driving &&
          !hos.isPersonalConveyance() &&
          !hos.isTreatedAsOffDuty()) {
        driveTime = driveTime.plus(duration);
        continue;
      }

      if (isOilfieldCycle && hos.getEventType() == EventType.WaitingAtSite) {
        elapsedTime = elapsedTime.minus(duration);
        continue;
      }

      if (isSleeperSplit && hos.getEventType().isGenericOffDutyType()) {
        elapsedTime = elapsedTime.minus(duration);
        continue;
      }

      // On the Texas 70-hour cycle, off-duty records do not count toward elapsed.
      if (daily.getOriginCycle() == Cycle.Texas70hr7days &&
          hos.getEventType().isGenericOffDutyType()) {
        elapsedTime = elapsedTime.minus(duration);
      }
    }

    return new DriveOnDutyElapsed(driveTime, Duration.ZERO, elapsedTime);
  }

  /**
   * Classifies rest periods from the last full break up to the instant into Hour8 or Hour2
   * entries, keyed by the record where each period starts. Full breaks are passed over without an
   * entry. After any match, the index jumps to the next on-duty record, so later records of the
   * same run are not classified again.
   */
  private final Map<IDriverHistory, SleepTypeAndDuration> updateViolations(DateTime instant) {
    Map<IDriverHistory, SleepTypeAndDuration> sleeperBreaks = new HashMap<>();

    for (int x = getOffDutyBreakSpan(instant); x < getHistory().size(); ++x) {
      IDriverHistory hos = getHistory().get(x);

      DateTime from = hos.getStartTime();
      if (from.compareTo(instant) >= 0) {
        break;
      }

      if (!hos.isDutyStatus()) {
        continue;
      }

      EventType type = hos.getEventType();
      if (type != EventType.Sleeper &&
          !type.isOffDutyType() &&
          type != EventType.WaitingAtSite &&
          !hos.isPersonalConveyance() &&
          !hos.isTreatedAsOffDuty()) {
        continue;
      }

      // Uses limits from the daily at the instant for every record, not the daily at each record's
      // start.
      IDriverDaily daily = getDailyAt(instant);
      IDriveLimits usaLimits = daily.getDriveLimits(Country.USA);

      // offDutyDuration is the whole surrounding rest run, while periodDuration is this record
      // alone, clipped to the instant.
      Duration offDutyDuration = sumOffDutyDuration(x, instant, usaLimits);
      Duration periodDuration = new Duration(hos.getStartTime(), DateTimeUtils.minOf(hos.getEndTime(), instant));

      if (offDutyDuration.compareTo(usaLimits.getBreakLimit()) >= 0) {
        x = findNextOnDutyIndex(x);
      } else if (type == EventType.Sleeper &&
          periodDuration.compareTo(usaLimits.getDrivingLimit()) >= 0) {
        x = findNextOnDutyIndex(x);
        SleepTypeAndDuration sleepBreak = new SleepTypeAndDuration(SleepType.Hour8, offDutyDuration);
        sleeperBreaks.put(hos, sleepBreak);
      } else if (offDutyDuration.compareTo(usaLimits.getRestBreakLimit()) >= 0 &&
          periodDuration.compareTo(usaLimits.getBreakLimit()) < 0) {
        x = findNextOnDutyIndex(x);
        SleepTypeAndDuration sleepBreak = new SleepTypeAndDuration(SleepType.Hour2, offDutyDuration);
        sleeperBreaks.put(hos, sleepBreak);
      } else if (type == EventType.WaitingAtSite &&
          offDutyDuration.compareTo(usaLimits.getRestBreakLimit()) >= 0) {
        x = findNextOnDutyIndex(x);
        SleepTypeAndDuration sleepBreak = new SleepTypeAndDuration(SleepType.Hour2, offDutyDuration);
        sleeperBreaks.put(hos, sleepBreak);
      }
    }

    return sleeperBreaks;
  }

  /**
   * Moves back to the last on-duty record at or before index, stopping at 0, then sums the
   * consecutive rest records after it. A later sleeper whose own length reaches the driving limit
   * ends the sum, so it starts its own segment. Example: off 1 hour, then sleeper 2 hours, then
   * driving gives 3 hours.
   */
  private final Duration sumOffDutyDuration(int index, DateTime instant, IDriveLimits usaLimits) {
    // Go back to the last on-duty record before this rest period
    for (; index > 0; index--) {
      IDriverHistory history = getHistory().get(index);
      if (history.isDutyStatus() && !history.getEventType().isGenericOffDutyType()
          && !history.isPersonalConveyance() && !history.isTreatedAsOffDuty()) {
        break;
      }
    }

    boolean isFirst = true;
    Duration offDutyDuration = Duration.ZERO;
    for (int x = index + 1; x < getHistory().size(); x++) {
      IDriverHistory history = getHistory().get(x);
      // Non-duty records inside the run are skipped without adding time or ending the sum.
      if (history.isDutyStatus()) {
        EventType type = history.getEventType();
        Duration duration = history.getDurationUntil(instant);
        if (!isFirst && type == EventType.Sleeper && duration.compareTo(usaLimits.getDrivingLimit()) >= 0
            || !type.isGenericOffDutyType() && !history.isPersonalConveyance() && !history.isTreatedAsOffDuty()) {
          break;
        }
        offDutyDuration = offDutyDuration.plus(duration);
        isFirst = false;
      }
    }

    return offDutyDuration;
  }

  /**
   * Returns the first index at or after the given one whose record is an on-duty status. Returns
   * the list size when none exists, which ends the callers' loops.
   */
  private final int findNextOnDutyIndex(int index) {
    int size = getHistory().size();
    for (; index < size; index++) {
      IDriverHistory history = getHistory().get(index);
      if (history.isDutyStatus() && !history.getEventType().isGenericOffDutyType()
          && !history.isPersonalConveyance() && !history.isTreatedAsOffDuty()) {
        return index;
      }
    }
    return getHistory().size();
  }
}

/*
 * Checks a driver's driving time within the current shift against the Canadian shift driving limit
 * and produces its texts. The span comes from CanadaHosCalculator.getSleeperSpan for non-exempt
 * driving and is otherwise the largest duration with nothing used. The limit text, violation
 * message and description instead ask the calculator's getAsphaltBreakSpan for a daily record and
 * read that record's shift driving limit. The warning states whatever limit calculateSpan
 * returned.
 */
package hos.canada.rules;

import app.history.filter.CanadaHosCalculator;
import com.solnonia.hos.model.IDriverDaily;
import com.solnonia.hos.model.IDriverHistory;
import com.solnonia.hos.model.IDrivingRule;
import com.solnonia.hos.model.impl.Country;
import com.solnonia.hos.model.impl.DrivingRuleType;
import com.solnonia.hos.model.impl.EventType;
import com.solnonia.vtlib.model.impl.TriSpan;
import com.solnonia.vtlib.util.TimeFormatter;
import com.solnonia.vtlib.util.extensions.DateTimeUtils;

import java.util.Arrays;
import java.util.Locale;

import org.jetbrains.annotations.NotNull;
import org.joda.time.DateTime;
import org.joda.time.Duration;

public class CanShiftDrivingHoursRule implements IDrivingRule {
  /**
   * Shared calculator that supplies both the span and the daily record the limit is read from.
   */
  private final CanadaHosCalculator algorithm;

  public CanShiftDrivingHoursRule(@NotNull CanadaHosCalculator hosAlgCan) {
    algorithm = hosAlgCan;
  }

  @Override public TriSpan calculateSpan(@NotNull IDriverHistory h, @NotNull DateTime instant,
      @NotNull IDriverDaily daily) {
    TriSpan span;
    // Only a non-exempt driving event is measured, and the calculator builds the whole span, limit
    // included.
    if (h.getEventType() == EventType.Driving && !h.isExempt()) {
      span = algorithm.getSleeperSpan(instant, daily);
    } else {
      Duration left = TimeFormatter.instance.getMaxDuration();
      Duration driven = Duration.ZERO;
      span = new TriSpan(left, driven);
    }
    return span;
  }

  @Override @NotNull public String getLimitText(@NotNull IDriverHistory h, @NotNull DateTime instant,
      @NotNull IDriverDaily daily) {
    // The limit is read from the record the calculator returns for this instant, not from the
    // passed-in daily record, and getShiftDrivingLimit receives that same returned record.
    IDriverDaily span = algorithm.getAsphaltBreakSpan(instant, daily);
    return String.valueOf(span.getDriveLimits(Country.Canada).getShiftDrivingLimit(span).getStandardHours());
  }

  @Override
  public String getWarningMessage(@NotNull IDriverHistory h, @NotNull DateTime instant,
      @NotNull IDriverDaily daily, @NotNull DateTime timeWhenViolationWillOccur) {
    // Unlike getLimitText, the warning takes its limit from the span returned by calculateSpan.
    TriSpan ts = calculateSpan(h, instant, daily);
    // The remaining time is rounded to a whole minute before it is formatted as hours and minutes.
    String timeLeft =
        TimeFormatter.instance.formatHourMin(DateTimeUtils.roundToMinute(ts.getLeft()));
    String format = "Can Section 13(1). In %s you will exceed your shift driving limit of %d hours";
    Locale locale = Locale.US;
    Object[] args = new Object[] { timeLeft, ts.getLimit().getStandardHours() };
    String message = String.format(locale, format, Arrays.copyOf(args, args.length));

    return message;
  }

  @Override @NotNull
  public DrivingRuleType getRuleType() {
    return DrivingRuleType.CAN_SHIFT_DRIVE_HOURS;
  }

  @Override public String getViolationMessage(@NotNull IDriverHistory h, @NotNull DateTime instant,
      @NotNull IDriverDaily daily, @NotNull DateTime whenViolationOccurred) {
    // Uses the same daily record from getAsphaltBreakSpan as getLimitText.
    IDriverDaily span = algorithm.getAsphaltBreakSpan(instant, daily);
    // getStandardHours drops any partial hour, so 13 hours 45 minutes is reported as 13.
    Duration limit =  span.getDriveLimits(Country.Canada).getShiftDrivingLimit(span);
    String format = "Can Section 13(1). You have exceeded your shift driving time of %d hours";
    Locale locale = Locale.US;
    Object[] args = new Object[] { limit.getStandardHours() };
    String message = String.format(locale, format, Arrays.copyOf(args, args.length));

    return message;
  }

  @NotNull @Override
  public String describeOccurredViolation(@NotNull IDriverHistory h, @NotNull DateTime instant,
      @NotNull IDriverDaily daily, @NotNull DateTime whenViolationOccurred) {
    // Repeats the getAsphaltBreakSpan lookup of getLimitText and getViolationMessage with the same
    // instant and daily record.
    IDriverDaily span = algorithm.getAsphaltBreakSpan(instant, daily);

    return "Can Section 13(1). "
        + span.getDriveLimits(Country.Canada).getShiftDrivingLimit(span).getStandardHours()
        + " Shift Driving Hour Violation at " + TimeFormatter.instance.formatDateShortHm(
        whenViolationOccurred);
  }

  @NotNull @Override public String getTitle() {
    return "Can Section 13(1). Driving Hours In Shift";
  }
}

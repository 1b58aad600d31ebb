/*
 * Checks on-duty time within the current shift against the Canadian shift duty limit and builds
 * its texts. For a non-exempt driving event calculateSpan takes the full span from
 * CanadaHosCalculator.getDrivingSpan, and every other event gets the largest duration with zero
 * used. The limit text, violation message and description read the shift duty limit straight from
 * the passed-in daily record. The warning takes both the limit and the time left from
 * calculateSpan.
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

public class CanShiftDutyHoursRule implements IDrivingRule {
  /**
   * Calculator given at construction; in this rule only calculateSpan uses it.
   */
  private final CanadaHosCalculator algorithm;

  public CanShiftDutyHoursRule(@NotNull CanadaHosCalculator hosAlgCan) {
    algorithm = hosAlgCan;
  }

  @Override @NotNull public TriSpan calculateSpan(@NotNull IDriverHistory h, @NotNull DateTime instant,
      @NotNull IDriverDaily daily) {
    TriSpan result;
    if (h.getEventType() == EventType.Driving && !h.isExempt()) {
      // The calculator supplies limit and used time together, and this rule adds no limit of its
      // own on this path.
      result = algorithm.getDrivingSpan(instant, daily);
    } else {
      // Non-driving or exempt events get an open-ended span: the maximum duration with nothing
      // used.
      Duration left = TimeFormatter.instance.getMaxDuration();
      Duration driven = Duration.ZERO;
      result = new TriSpan(left, driven);
    }
    return result;
  }

  @Override @NotNull public String getLimitText(@NotNull IDriverHistory h, @NotNull DateTime instant,
      @NotNull IDriverDaily daily) {
    // getStandardHours truncates, so a limit of 13 hours 59 minutes is shown as 13.
    return String.valueOf(
        daily.getDriveLimits(Country.Canada).getShiftDutyLimit(daily).getStandardHours());
  }

  @Override @NotNull public String getWarningMessage(@NotNull IDriverHistory h,
      @NotNull DateTime instant, @NotNull IDriverDaily daily,
      @NotNull DateTime timeWhenViolationWillOccur) {
    TriSpan ts = calculateSpan(h, instant, daily);
    // Time left is rounded to a whole minute before it is written as hours and minutes.
    String timeLeft =
        TimeFormatter.instance.formatHourMin(DateTimeUtils.roundToMinute(ts.getLeft()));
    String format = "Can Section 13(2). In %s you will exceed your shift duty limit of %d hours";
    Locale locale = Locale.US;
    // When the event is not a non-exempt drive, the limit here is the maximum duration from
    // calculateSpan's other branch, not the daily record's shift duty limit.
    Object[] args = new Object[] { timeLeft, ts.getLimit().getStandardHours() };
    String message = String.format(locale, format, Arrays.copyOf(args, args.length));
    return message;
  }

  @NotNull @Override public DrivingRuleType getRuleType() {
    return DrivingRuleType.CAN_SHIFT_DUTY_HOURS;
  }

  @NotNull @Override public String getViolationMessage(@NotNull IDriverHistory h,
      @NotNull DateTime instant, @NotNull IDriverDaily daily,
      @NotNull DateTime whenViolationOccurred) {
    // This does not depend on calculateSpan, so the message does not change with the event type.
    Duration limit = daily.getDriveLimits(Country.Canada).getShiftDutyLimit(daily);

    String format = "Can Section 13(2). You have exceeded your shift duty time of %d hours";
    Locale locale = Locale.US;
    Object[] args = new Object[] { limit.getStandardHours() };
    String message = String.format(locale, format, Arrays.copyOf(args, args.length));
    return message;
  }

  @NotNull @Override public String describeOccurredViolation(@NotNull IDriverHistory h,
      @NotNull DateTime instant, @NotNull IDriverDaily daily,
      @NotNull DateTime whenViolationOccurred) {
    // With a 14-hour limit this reads "Can Section 13(2). 14 Shift Duty Hour Violation at " plus
    // the short date and time of the violation.
    return "Can Section 13(2). "
        + daily.getDriveLimits(Country.Canada).getShiftDutyLimit(daily).getStandardHours()
        + " Shift Duty Hour Violation at " + TimeFormatter.instance.formatDateShortHm(
        whenViolationOccurred);
  }

  @NotNull @Override public String getTitle() {
    return "Can Section 13(2). Duty (Work) Hours In Shift";
  }
}

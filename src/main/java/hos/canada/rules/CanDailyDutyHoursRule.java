/*
 * Computes a driver's on-duty time in the current day against the Canadian daily duty limit and
 * builds the limit, warning and violation texts for it. calculateSpan asks the shared
 * CanadaHosCalculator for the day boundary and the on-duty time since it, and pairs that time with
 * the limit from the daily record's Canada drive limits. Only a non-exempt driving event gets a
 * measured span, and any other event gets the largest duration with nothing used. The warning
 * reuses calculateSpan, while the limit text, violation message and description read the limit
 * from the daily record directly.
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

public final class CanDailyDutyHoursRule implements IDrivingRule {
  /**
   * Calculator passed in by the constructor and never replaced; every time measurement for this
   * rule goes through it.
   */
  private final CanadaHosCalculator algorithm;

  public CanDailyDutyHoursRule(@NotNull CanadaHosCalculator hosAlgCan) {
    algorithm = hosAlgCan;
  }

  @Override
  @NotNull public TriSpan calculateSpan(@NotNull IDriverHistory h, @NotNull DateTime instant,
      @NotNull IDriverDaily daily) {
    TriSpan result;

    // Exempt records and non-driving events skip measurement and fall through to the open-ended
    // span below.
    if (h.getEventType() == EventType.Driving && !h.isExempt()) {
      DateTime beginOfDay = algorithm.getNextChangeTime(instant);

      Duration driven;

      // Exactly at the start of a day, the previous full day is measured.
      if (beginOfDay.isEqual(instant)) {
        // Example: if the boundary and the instant are the same moment, the window runs from one
        // day before that boundary up to it, so a full day of on-duty time is counted instead of
        // an empty window.
        DateTime yesterday = beginOfDay.minusDays(1);
        driven = algorithm.calcOnDutyBetween(yesterday, beginOfDay);
      } else {
        driven = algorithm.calcOnDutyBetween(beginOfDay, instant);
      }

      // The limit comes from the daily record, so it can differ from day to day, and the span
      // pairs it with the measured on-duty time.
      Duration limit = daily.getDriveLimits(Country.Canada).getDailyDutyLimit(daily);
      result = new TriSpan(limit, driven);
    } else {
      // Any event other than non-exempt driving gets the largest duration TimeFormatter offers
      // with zero time used.
      Duration left = TimeFormatter.instance.getMaxDuration();
      Duration driven = Duration.ZERO;
      result = new TriSpan(left, driven);
    }

    return result;
  }

  @Override @NotNull public String getLimitText(@NotNull IDriverHistory h, @NotNull DateTime instant,
      @NotNull IDriverDaily daily) {
    // getStandardHours keeps whole hours only, so a limit of 13 hours 30 minutes is shown as 13.
    return String.valueOf(
        daily.getDriveLimits(Country.Canada).getDailyDutyLimit(daily).getStandardHours());
  }

  @NotNull @Override
  public String getWarningMessage(@NotNull IDriverHistory h, @NotNull DateTime instant,
      @NotNull IDriverDaily daily, @NotNull DateTime timeWhenViolationWillOccur) {
    TriSpan ts = calculateSpan(h, instant, daily);

    // Time left is rounded to a whole minute and then written as hours and minutes for the
    // message.
    String timeLeft =
        TimeFormatter.instance.formatHourMin(DateTimeUtils.roundToMinute(ts.getLeft()));
    String format = "Can Section 12(2). In %s you will exceed your daily duty limit of %d hours";
    Locale locale = Locale.US;
    Object[] args = new Object[] { timeLeft, ts.getLimit().getStandardHours() };
    // Locale.US keeps the hour count in plain ASCII digits whatever the device locale is.
    String message = String.format(locale, format, Arrays.copyOf(args, args.length));

    return message;
  }

  @Override @NotNull public String getViolationMessage(@NotNull IDriverHistory h,
      @NotNull DateTime instant, @NotNull IDriverDaily daily,
      @NotNull DateTime whenViolationOccurred) {
    // Reads the limit straight from the daily record rather than from calculateSpan, so the number does
    // not depend on the event type.
    Duration limit = daily.getDriveLimits(Country.Canada).getDailyDutyLimit(daily);
    String format = "Can Section 12(2). You have exceeded your daily duty time of %d hours";
    Locale locale = Locale.US;
    Object[] args = new Object[] { limit.getStandardHours() };
    String message = String.format(locale, format, Arrays.copyOf(args, args.length));

    return message;
  }

  @Override @NotNull public DrivingRuleType getRuleType() {
    return DrivingRuleType.CAN_DAILY_DUTY_HOURS;
  }

  @NotNull @Override
  public String describeOccurredViolation(@NotNull IDriverHistory h, @NotNull DateTime instant,
      @NotNull IDriverDaily daily, @NotNull DateTime whenViolationOccurred) {
    // With a 13-hour limit this gives "Can Section 12(2). 13 Daily Duty Hour Violation at "
    // followed by the short date and time of the violation.
    return "Can Section 12(2). "
        + daily.getDriveLimits(Country.Canada).getDailyDutyLimit(daily).getStandardHours()
        + " Daily Duty Hour Violation at " + TimeFormatter.instance.formatDateShortHm(
        whenViolationOccurred);
  }

  @NotNull @Override public String getTitle() {
    return "Can Section 12(2). Daily Duty Hours";
  }
}

/*
 * Checks elapsed time within a shift against the Canadian shift elapsed limit and builds its
 * texts. calculateSpan asks CanadaHosCalculator.getOnDutySpan for the span on a non-exempt driving
 * event and otherwise returns the largest duration with zero used. The limit text, violation
 * message and description all read getShiftElapsedLimit from the daily record that the
 * calculator's getAsphaltBreakSpan returns for the instant. The warning states the limit carried
 * in calculateSpan's result. The title's fixed hour count is plain text, while the messages take
 * their numbers from the limits.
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

public final class CanShiftElapsedHoursRule implements IDrivingRule {
  /**
   * Calculator shared by the span lookup and the limit lookups; it is set once in the constructor.
   */
  private final CanadaHosCalculator algorithm;

  public CanShiftElapsedHoursRule(@NotNull CanadaHosCalculator hosAlgCan) {
    algorithm = hosAlgCan;
  }

  @Override @NotNull public TriSpan calculateSpan(@NotNull IDriverHistory h, @NotNull DateTime instant,
      @NotNull IDriverDaily daily) {
    // The same choice as in the other Canadian rules here, written as one expression: a measured
    // span only for non-exempt driving, otherwise the maximum duration with zero used.
    TriSpan result =
        (h.getEventType() == EventType.Driving && !h.isExempt()) ? algorithm.getOnDutySpan(instant,
            daily) : new TriSpan(TimeFormatter.instance.getMaxDuration(), Duration.ZERO);

    return result;
  }

  @NotNull @Override
  public String getLimitText(@NotNull IDriverHistory h, @NotNull DateTime instant,
      @NotNull IDriverDaily daily) {
    // The limit comes from the calculator's record for this instant, and that record is then
    // passed back into getShiftElapsedLimit.
    IDriverDaily span = algorithm.getAsphaltBreakSpan(instant, daily);

    return String.valueOf(
        span.getDriveLimits(Country.Canada).getShiftElapsedLimit(span).getStandardHours());
  }

  @NotNull
  @Override
  public String getWarningMessage(@NotNull IDriverHistory h, @NotNull DateTime instant,
      @NotNull IDriverDaily daily, @NotNull DateTime timeWhenViolationWillOccur) {
    // The warning's limit and time left both come from calculateSpan. Time left is rounded to the minute
    // before it is formatted as hours and minutes.
    TriSpan ts = calculateSpan(h, instant, daily);
    String timeLeft =
        TimeFormatter.instance.formatHourMin(DateTimeUtils.roundToMinute(ts.getLeft()));
    String format =
        "Can Section 13(3). In %s you will exceed your shift duty elapsed limit of %d hours";
    Locale locale = Locale.US;
    // Locale.US fixes the digit style of the %d hour count.
    Object[] args = new Object[] { timeLeft, ts.getLimit().getStandardHours() };
    String message = String.format(locale, format, Arrays.copyOf(args, args.length));

    return message;
  }

  @Override @NotNull public DrivingRuleType getRuleType() {
    return DrivingRuleType.CAN_SHIFT_ELAPSED_HOURS;
  }

  @NotNull @Override public String getViolationMessage(@NotNull IDriverHistory h,
      @NotNull DateTime instant, @NotNull IDriverDaily daily,
      @NotNull DateTime whenViolationOccurred) {
    // Uses the same daily record as getLimitText, so both report the same number of hours.
    IDriverDaily span = algorithm.getAsphaltBreakSpan(instant, daily);
    // A 16-hour limit gives "... elapsed limit of 16 hours", and any partial hour is dropped by
    // getStandardHours.
    Duration limit = span.getDriveLimits(Country.Canada).getShiftElapsedLimit(span);

    String format =
        "Can Section 13(3). You have exceeded your shift duty elapsed limit of %d hours";
    Locale locale = Locale.US;
    Object[] args = new Object[] { limit.getStandardHours() };
    String message = String.format(locale, format, Arrays.copyOf(args, args.length));

    return message;
  }

  @NotNull @Override public String describeOccurredViolation(@NotNull IDriverHistory h,
      @NotNull DateTime instant, @NotNull IDriverDaily daily,
      @NotNull DateTime whenViolationOccurred) {
    // Repeats the getLimitText lookup with the same instant and daily record.
    IDriverDaily span = algorithm.getAsphaltBreakSpan(instant, daily);
    return "Can Section 13(3). "
        + span.getDriveLimits(Country.Canada).getShiftElapsedLimit(span).getStandardHours()
        + " Shift Duty Elapsed Time Violation at " + TimeFormatter.instance.formatDateShortHm(
        whenViolationOccurred);
  }

  @NotNull @Override
  public String getTitle() {
    // Fixed text; unlike the messages, it does not read the limit.
    return "Can Section 13(3). Driving after 16 hours of elapsed time";
  }
}

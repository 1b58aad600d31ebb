package hos.rules.shiftspan;

import com.solnonia.hos.model.IDriverDaily;
import com.solnonia.hos.model.IDriverHistory;
import com.solnonia.hos.model.IDrivingRule;
import com.solnonia.hos.model.impl.Country;
import com.solnonia.hos.model.impl.DrivingRuleType;
import com.solnonia.hos.model.impl.EventType;
import com.solnonia.vtlib.model.impl.TriSpan;
import com.solnonia.vtlib.util.TimeFormatter;
import com.solnonia.vtlib.util.extensions.DateTimeUtils;

import app.history.filter.UsaHosCalculator;

import java.util.Arrays;
import java.util.Locale;

import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;
import org.joda.time.DateTime;
import org.joda.time.Duration;

/**
 * Shift duty span rule for the USA. Every limit it reports comes either from the daily's USA drive
 * limits or from the hours-of-service calculator.
 */
public final class DutySpanHoursRule implements IDrivingRule {
   private final UsaHosCalculator hosAlgUsa;
   
   /**
    * Only regular driving events (not special driving) get a calculated span. Every other event
    * gets the maximum duration with a zero limit.
    */
   @NotNull
   @Override
   public TriSpan calculateSpan(@NotNull IDriverHistory h, @NotNull DateTime instant, @NotNull IDriverDaily daily) {
      if (h.getEventType() == EventType.Driving && !h.isExcludedDriving()) {
         // The unlimited branch is taken only when an exemption is present and its duration is
         // zero. An absent exemption or a nonzero duration goes to the calculator.
         if (h.hasExemption() && Intrinsics.areEqual(h.getExemptionDuration(), Duration.ZERO)) {
            // No limit applies: unlimited span with zero limit
            Duration maxDuration = TimeFormatter.instance.getMaxDuration();
            Duration zero = Duration.ZERO;
            return new TriSpan(maxDuration, zero);
         } else {
            TriSpan span = this.hosAlgUsa.getOnDutySpan(instant, daily);
            return span;
         }
      } else {
         Duration maxDuration = TimeFormatter.instance.getMaxDuration();
         Duration zero = Duration.ZERO;
         return new TriSpan(maxDuration, zero);
      }
   }
   
   @NotNull
   @Override
   public String getLimitText(@NotNull IDriverHistory h, @NotNull DateTime instant, @NotNull IDriverDaily daily) {
      // daily is replaced by the asphalt-break span result before the limit is read, so the limit
      // comes from that adjusted daily. getViolationMessage and describeOccurredViolation follow the same
      // order.
      daily = this.hosAlgUsa.getAsphaltBreakSpan(instant, daily);
      // getStandardHours drops any remainder, so a limit of 14h30m prints as 14.
      String limitHours = String.valueOf(daily.getDriveLimits(Country.USA).getShiftElapsedLimit(daily).getStandardHours());
      return limitHours;
   }
   
   @NotNull
   @Override
   public String getWarningMessage(
      @NotNull IDriverHistory h,
      @NotNull DateTime instant,
      @NotNull IDriverDaily daily,
      @NotNull DateTime timeWhenViolationWillOccur
   ) {
      // The limit shown here comes from calculateSpan, not from the drive limits. An event that takes
      // the max/zero branch therefore reports a limit of 0 hours.
      TriSpan dutySpan = this.calculateSpan(h, instant, daily);
      // Time left is rounded to the minute before formatting. Locale.US keeps the digits fixed
      // whatever the device locale is.
      String leftStr = TimeFormatter.instance.formatHourMin(DateTimeUtils.roundToMinute(dutySpan.getLeft()));
      Locale locale = Locale.US;
      Object[] args = new Object[]{leftStr, dutySpan.getLimit().getStandardHours()};
      String message = String.format(locale, "In %s you will exceed your shift duty span limit of %d hours", Arrays.copyOf(args, args.length));
      return message;
   }
   
   @NotNull
   @Override
   public String getViolationMessage(
      @NotNull IDriverHistory h,
      @NotNull DateTime instant,
      @NotNull IDriverDaily daily,
      @NotNull DateTime whenViolationOccurred
   ) {
      daily = this.hosAlgUsa.getAsphaltBreakSpan(instant, daily);
      Duration limitDuration = daily.getDriveLimits(Country.USA).getShiftElapsedLimit(daily);
      Locale locale = Locale.US;
      Object[] args = new Object[]{limitDuration.getStandardHours()};
      String message = String.format(locale, "You have exceeded your shift duty span limit of %d hours", Arrays.copyOf(args, args.length));
      return message;
   }
   
   @NotNull
   @Override
   public String getTitle() {
      return "Duty Span Hours In Shift";
   }
   
   @NotNull
   @Override
   public DrivingRuleType getRuleType() {
      return DrivingRuleType.SHIFT_ELAPSED_HOURS;
   }
   
   @NotNull
   @Override
   public String describeOccurredViolation(
      @NotNull IDriverHistory h,
      @NotNull DateTime instant,
      @NotNull IDriverDaily daily,
      @NotNull DateTime whenViolationOccurred
   ) {
      daily = this.hosAlgUsa.getAsphaltBreakSpan(instant, daily);
      String message = String.valueOf(daily.getDriveLimits(Country.USA)
         .getShiftElapsedLimit(daily)
         .getStandardHours()) + " Shift Duty Span Hour Violation at " + TimeFormatter.instance.formatDateShortHm(whenViolationOccurred);
      return message;
   }
   
   public DutySpanHoursRule(@NotNull UsaHosCalculator hosAlgUsa) {
      this.hosAlgUsa = hosAlgUsa;
   }
   
}

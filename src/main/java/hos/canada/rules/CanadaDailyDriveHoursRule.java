/*
 * Implements the Canadian daily driving limit as an IDrivingRule. calculateSpan pairs the daily's
 * Canadian daily driving limit with the driving the shared CanadaHosCalculator counts from a day
 * boundary up to the instant; outside non-exempt driving it reports the maximum duration with
 * nothing used. The limit text, warning, violation and description all take the limit from the
 * same getDailyDrivingLimit lookup, directly or through the span, so the hour figure stays the
 * same across them.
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

import kotlin.jvm.internal.Intrinsics;

import org.joda.time.DateTime;
import org.joda.time.Duration;

public final class CanadaDailyDriveHoursRule implements IDrivingRule {
    /**
     * Shared calculator that supplies day boundaries and driving totals; the rule holds no other
     * state.
     */
    private final CanadaHosCalculator calculator;

    @Override
    public final String getLimitText(IDriverHistory h, DateTime instant, IDriverDaily daily) {
        // Whole hours of the Canadian daily driving limit as a decimal string, so a 13h limit
        // gives "13".
        return String.valueOf(daily.getDriveLimits(Country.Canada).getDailyDrivingLimit(daily).getStandardHours());
    }

    @Override
    public final DrivingRuleType getRuleType() {
        return DrivingRuleType.CAN_DAILY_DRIVE_HOURS;
    }

    @Override
    public final String getTitle() {
        return "Can Section 12(1). Daily Driving Hours";
    }

    public CanadaDailyDriveHoursRule(CanadaHosCalculator hosAlgCan) {
        this.calculator = hosAlgCan;
    }

    @Override
    public final TriSpan calculateSpan(IDriverHistory h, DateTime instant, IDriverDaily daily) {
        if (h.getEventType() == EventType.Driving && !h.isExempt()) {
            // The calculator's change time for this instant serves as the start of the counting
            // window.
            DateTime beginOfDay = this.calculator.getNextChangeTime(instant);
            // Exactly at the start of a day, the previous full day is measured
            Duration calcDrivingBetween = !Intrinsics.areEqual(beginOfDay, instant) ? this.calculator.calcDrivingBetween(beginOfDay, instant) : this.calculator.calcDrivingBetween(beginOfDay.minusDays(1), beginOfDay);
            Duration limit = daily.getDriveLimits(Country.Canada).getDailyDrivingLimit(daily);
            // Limit goes first and driving used second, the same argument order as the no-limit
            // span below.
            return new TriSpan(limit, calcDrivingBetween);
        }
        // No limit applies outside of regular driving
        Duration duration = TimeFormatter.instance.getMaxDuration();
        Duration zero = Duration.ZERO;
        return new TriSpan(duration, zero);
    }

    @Override
    public final String getWarningMessage(IDriverHistory h, DateTime instant, IDriverDaily daily, DateTime timeWhenViolationWillOccur) {
        TriSpan span = calculateSpan(h, instant, daily);
        // Time left is rounded to the minute so the warning never shows seconds.
        String formatHourMin = TimeFormatter.instance.formatHourMin(DateTimeUtils.roundToMinute(span.getLeft()));
        Locale locale = Locale.US;
        // The limit printed comes from the span, which in the driving branch is the same daily
        // driving limit used by the other messages.
        Object[] objArr = new Object[]{formatHourMin, span.getLimit().getStandardHours()};
        String format = String.format(locale, "Can Section 12(1). In %s you will exceed your daily driving limit of %d hours", Arrays.copyOf(objArr, objArr.length));
        return format;
    }

    @Override
    public final String getViolationMessage(IDriverHistory h, DateTime instant, IDriverDaily daily, DateTime whenViolationOccurred) {
        // Limit comes from the daily alone, so this text does not depend on the current event
        // type.
        Duration limit = daily.getDriveLimits(Country.Canada).getDailyDrivingLimit(daily);
        Locale locale = Locale.US;
        Object[] objArr = new Object[]{Long.valueOf(limit.getStandardHours())};
        // Hours are truncated, so a 13h limit reads "You have exceeded your daily driving time of
        // 13 hours".
        String format = String.format(locale, "Can Section 12(1). You have exceeded your daily driving time of %d hours", Arrays.copyOf(objArr, objArr.length));
        return format;
    }

    @Override
    public final String describeOccurredViolation(IDriverHistory h, DateTime instant, IDriverDaily daily, DateTime whenViolationOccurred) {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("Can Section 12(1). ");
        // The limit's whole hours are appended directly, giving "Can Section 12(1). 13 Daily
        // Driving Hour Violation at " followed by the formatted time.
        stringBuilder.append(daily.getDriveLimits(Country.Canada).getDailyDrivingLimit(daily).getStandardHours());
        stringBuilder.append(" Daily Driving Hour Violation at ");
        stringBuilder.append(TimeFormatter.instance.formatDateShortHm(whenViolationOccurred));
        return stringBuilder.toString();
    }
}

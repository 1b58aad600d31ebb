/*
 * Applies the US cycle duty hours rule. For non-excluded driving, calculateSpan asks the injected
 * US calculator for its personal-use span at the instant, unless the history carries an exemption
 * of exactly zero duration. In that case, and for any event that is not non-excluded driving, it
 * returns a maximum-duration limit with zero. The warning message combines that span with the
 * cycle length in days from the daily's US limits. The limit text, violation message and
 * description read the configured cycle duty limit directly.
 */
package hos.rules.shiftspan;

import app.history.filter.UsaHosCalculator;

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
import kotlin.jvm.internal.StringCompanionObject;

import org.joda.time.DateTime;
import org.joda.time.Duration;

public final class CycleDutyHoursRule implements IDrivingRule {

    /**
     * The US calculator comes from the constructor and is consulted only through
     * getPersonalUseSpan.
     */
    private final UsaHosCalculator hosAlgorithm;

    public CycleDutyHoursRule(UsaHosCalculator hosAlgUsa) {
        Intrinsics.checkParameterIsNotNull(hosAlgUsa, "hosAlgUsa");
        this.hosAlgorithm = hosAlgUsa;
    }

    @Override
    public TriSpan calculateSpan(IDriverHistory h, DateTime instant, IDriverDaily daily) {
        Intrinsics.checkParameterIsNotNull(h, "h");
        Intrinsics.checkParameterIsNotNull(instant, "instant");
        Intrinsics.checkParameterIsNotNull(daily, "daily");
        Duration limit;
        if (h.getEventType() == EventType.Driving && !h.isExcludedDriving()) {
            TriSpan span;
            // areEqual treats a null exemption duration as unequal to zero, so only a zero-length
            // exemption switches the rule off. A nonzero exemption still goes to the calculator.
            if (h.hasExemption() && Intrinsics.areEqual(h.getExemptionDuration(), Duration.ZERO)) {
                limit = TimeFormatter.instance.getMaxDuration();
                Intrinsics.checkExpressionValueIsNotNull(limit, "JodaUtil.MAX_DURATION");
                Duration zero = Duration.ZERO;
                Intrinsics.checkExpressionValueIsNotNull(zero, "Duration.ZERO");
                span = new TriSpan(limit, zero);
            } else {
                // The span is returned exactly as the calculator builds it, with no checks here.
                span = this.hosAlgorithm.getPersonalUseSpan(instant, daily);
            }

            return span;
        } else {
            // Rule only applies while driving
            limit = TimeFormatter.instance.getMaxDuration();
            Intrinsics.checkExpressionValueIsNotNull(limit, "JodaUtil.MAX_DURATION");
            Duration zero = Duration.ZERO;
            Intrinsics.checkExpressionValueIsNotNull(zero, "Duration.ZERO");
            return new TriSpan(limit, zero);
        }
    }

    @Override
    public String getLimitText(IDriverHistory h, DateTime instant, IDriverDaily daily) {
        Intrinsics.checkParameterIsNotNull(h, "h");
        Intrinsics.checkParameterIsNotNull(instant, "instant");
        Intrinsics.checkParameterIsNotNull(daily, "daily");
        // Gives the whole hours of the configured cycle duty limit, so both 70 h and 70 h 45 min
        // give "70".
        return String.valueOf(daily.getDriveLimits(Country.USA).getCycleDutyLimit().getStandardHours());
    }

    @Override
    public String getWarningMessage(IDriverHistory h, DateTime instant, IDriverDaily daily, DateTime timeWhenViolationWillOccur) {
        Intrinsics.checkParameterIsNotNull(h, "h");
        Intrinsics.checkParameterIsNotNull(instant, "instant");
        Intrinsics.checkParameterIsNotNull(daily, "daily");
        Intrinsics.checkParameterIsNotNull(timeWhenViolationWillOccur, "timeWhenViolationWillOccur");
        TriSpan span = calculateSpan(h, instant, daily);
        String timeLeft = TimeFormatter.instance.formatHourMin(DateTimeUtils.roundToMinute(span.getLeft()));
        // getDays reads the days field of the configured cycle length. That number goes into the
        // text between the time left and the hour limit.
        int cycleDays = daily.getDriveLimits(Country.USA).getCycleDays().getDays();
        StringCompanionObject stringCompanion = StringCompanionObject.INSTANCE;
        Locale locale = Locale.US;
        Intrinsics.checkExpressionValueIsNotNull(locale, "Locale.US");
        String format = "In %s you will exceed your maximum %d days cycle limit of %d hours";
        // The argument order matches the placeholders: time left, then days, then hours.
        Object[] args = new Object[] { timeLeft, cycleDays, span.getLimit().getStandardHours() };
        String message = String.format(locale, format, Arrays.copyOf(args, args.length));
        Intrinsics.checkExpressionValueIsNotNull((Object) message, "java.lang.String.format(locale, format, *args)");
        return message;
    }

    /**
     * Reads the configured limit instead of recomputing the span. The hours therefore stay the
     * configured ones, even when calculateSpan would return its unconstrained fallback.
     */
    @Override
    public String getViolationMessage(IDriverHistory h, DateTime instant, IDriverDaily daily, DateTime whenViolationOccurred) {
        Intrinsics.checkParameterIsNotNull(h, "h");
        Intrinsics.checkParameterIsNotNull(instant, "instant");
        Intrinsics.checkParameterIsNotNull(daily, "daily");
        Intrinsics.checkParameterIsNotNull(whenViolationOccurred, "whenViolationOccurred");
        Duration limit = daily.getDriveLimits(Country.USA).getCycleDutyLimit();
        StringCompanionObject stringCompanion = StringCompanionObject.INSTANCE;
        Locale locale = Locale.US;
        Intrinsics.checkExpressionValueIsNotNull(locale, "Locale.US");
        String format = "You have exceeded your maximum cycle duty time of %d hours";
        Object[] args = new Object[]{limit.getStandardHours()};
        String message = String.format(locale, format, Arrays.copyOf(args, args.length));
        Intrinsics.checkExpressionValueIsNotNull((Object) message, "java.lang.String.format(locale, format, *args)");
        return message;
    }

    @Override
    public DrivingRuleType getRuleType() {
        return DrivingRuleType.CYCLE_DUTY_HOURS;
    }

    @Override
    public String describeOccurredViolation(IDriverHistory h, DateTime instant, IDriverDaily daily, DateTime whenViolationOccurred) {
        Intrinsics.checkParameterIsNotNull(h, "h");
        Intrinsics.checkParameterIsNotNull(instant, "instant");
        Intrinsics.checkParameterIsNotNull(daily, "daily");
        Intrinsics.checkParameterIsNotNull(whenViolationOccurred, "whenViolationOccurred");
        // For a configured limit of 60 h, this gives "60 Hour Cycle Violation at " followed by the
        // short date and time of the violation.
        return String.valueOf(daily.getDriveLimits(Country.USA).getCycleDutyLimit().getStandardHours())
                + " Hour Cycle Violation at " + TimeFormatter.instance.formatDateShortHm(whenViolationOccurred);
    }

    @Override
    public String getTitle() {
        return "Cycle Duty Hours";
    }
}

/*
 * Applies the US shift driving hours rule. For non-excluded driving, calculateSpan asks the
 * injected US calculator for its sleeper span at the instant, unless the history carries an
 * exemption of exactly zero duration. That case, and every event that is not non-excluded driving,
 * gets a maximum-duration limit with zero. The limit text, violation message and description
 * instead ask the calculator's getAsphaltBreakSpan for an adjusted daily at the instant and take
 * the shift drive limit from it. The warning message prints the limit of the span instead.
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

public final class ShiftDriveHoursRule implements IDrivingRule {

    /**
     * The US calculator comes from the constructor. calculateSpan uses its getSleeperSpan, and
     * three text methods use its getAsphaltBreakSpan.
     */
    private final UsaHosCalculator hosAlgorithm;

    public ShiftDriveHoursRule(UsaHosCalculator hosAlgUsa) {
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
            // A null exemption duration compares unequal to zero under areEqual, so it falls to
            // the calculator, like any nonzero exemption.
            if (h.hasExemption() && Intrinsics.areEqual(h.getExemptionDuration(), Duration.ZERO)) {
                limit = TimeFormatter.instance.getMaxDuration();
                Intrinsics.checkExpressionValueIsNotNull(limit, "JodaUtil.MAX_DURATION");
                Duration zero = Duration.ZERO;
                Intrinsics.checkExpressionValueIsNotNull(zero, "Duration.ZERO");
                span = new TriSpan(limit, zero);
            } else {
                // The span is returned exactly as the calculator builds it.
                span = this.hosAlgorithm.getSleeperSpan(instant, daily);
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
        // The limit is read from the daily that getAsphaltBreakSpan returns for this instant, not
        // the one passed in. That adjusted daily is also what getShiftDriveLimit receives.
        // getViolationMessage and describeOccurredViolation do the same lookup, so the label and
        // those messages share one value.
        IDriverDaily adjustedDaily = this.hosAlgorithm.getAsphaltBreakSpan(instant, daily);
        // getStandardHours keeps only whole hours, so a limit of 11 h 30 min shows as "11".
        return String.valueOf(adjustedDaily.getDriveLimits(Country.USA).getShiftDriveLimit(adjustedDaily).getStandardHours());
    }

    @Override
    public String getWarningMessage(IDriverHistory h, DateTime instant, IDriverDaily daily, DateTime timeWhenViolationWillOccur) {
        Intrinsics.checkParameterIsNotNull(h, "h");
        Intrinsics.checkParameterIsNotNull(instant, "instant");
        Intrinsics.checkParameterIsNotNull(daily, "daily");
        Intrinsics.checkParameterIsNotNull(timeWhenViolationWillOccur, "timeWhenViolationWillOccur");
        // Unlike the other text methods, this one takes its hour count from the span's limit,
        // alongside the span's left part rounded to the minute.
        TriSpan span = calculateSpan(h, instant, daily);
        String timeLeft = TimeFormatter.instance.formatHourMin(DateTimeUtils.roundToMinute(span.getLeft()));
        StringCompanionObject stringCompanion = StringCompanionObject.INSTANCE;
        Locale locale = Locale.US;
        Intrinsics.checkExpressionValueIsNotNull(locale, "Locale.US");
        String format = "In %s you will exceed your shift driving limit of %d hours";
        Object[] args = new Object[]{timeLeft, span.getLimit().getStandardHours()};
        String message = String.format(locale, format, Arrays.copyOf(args, args.length));
        Intrinsics.checkExpressionValueIsNotNull((Object) message, "java.lang.String.format(locale, format, *args)");
        return message;
    }

    @Override
    public String getViolationMessage(IDriverHistory h, DateTime instant, IDriverDaily daily, DateTime whenViolationOccurred) {
        Intrinsics.checkParameterIsNotNull(h, "h");
        Intrinsics.checkParameterIsNotNull(instant, "instant");
        Intrinsics.checkParameterIsNotNull(daily, "daily");
        Intrinsics.checkParameterIsNotNull(whenViolationOccurred, "whenViolationOccurred");
        // The calculator is called again on every invocation; nothing is kept between the text
        // methods in this class.
        IDriverDaily adjustedDaily = this.hosAlgorithm.getAsphaltBreakSpan(instant, daily);
        Duration shiftDuration = adjustedDaily.getDriveLimits(Country.USA).getShiftDriveLimit(adjustedDaily);
        StringCompanionObject stringCompanion = StringCompanionObject.INSTANCE;
        Locale locale = Locale.US;
        Intrinsics.checkExpressionValueIsNotNull(locale, "Locale.US");
        String format = "You have exceeded your shift driving time of %d hours";
        Object[] args = new Object[]{shiftDuration.getStandardHours()};
        String message = String.format(locale, format, Arrays.copyOf(args, args.length));
        Intrinsics.checkExpressionValueIsNotNull((Object) message, "java.lang.String.format(locale, format, *args)");
        return message;
    }

    @Override
    public DrivingRuleType getRuleType() {
        return DrivingRuleType.SHIFT_DRIVE_HOURS;
    }

    @Override
    public String describeOccurredViolation(IDriverHistory h, DateTime instant, IDriverDaily daily, DateTime whenViolationOccurred) {
        Intrinsics.checkParameterIsNotNull(h, "h");
        Intrinsics.checkParameterIsNotNull(instant, "instant");
        Intrinsics.checkParameterIsNotNull(daily, "daily");
        Intrinsics.checkParameterIsNotNull(whenViolationOccurred, "whenViolationOccurred");
        // Again asks the calculator for the adjusted daily at the instant. The violation time
        // affects only the date part of the text.
        IDriverDaily adjustedDaily = this.hosAlgorithm.getAsphaltBreakSpan(instant, daily);
        return String.valueOf(adjustedDaily.getDriveLimits(Country.USA).getShiftDriveLimit(adjustedDaily).getStandardHours())
                + " Shift Driving Hour Violation at " + TimeFormatter.instance.formatDateShortHm(whenViolationOccurred);
    }

    @Override
    public String getTitle() {
        return "Driving Hours In Shift";
    }
}

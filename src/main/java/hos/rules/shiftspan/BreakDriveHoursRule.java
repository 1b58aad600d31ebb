/*
 * Applies the US rule on driving hours before a 30-minute break. calculateSpan returns a
 * maximum-duration limit with zero in three cases: the event is not driving or is excluded
 * driving, the history carries an exemption of exactly zero duration, or the daily's US exception
 * checks report no on-duty time remaining. Only outside those cases does it ask the injected US
 * calculator for its off-duty span at the instant. The warning message uses that span's left part
 * and limit, while the violation message reads the daily and the other texts are fixed.
 */
package hos.rules.shiftspan;

import app.history.filter.UsaHosCalculator;
import hos.rules.exemptions.HosExceptionChecks;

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

public final class BreakDriveHoursRule implements IDrivingRule {

    /**
     * The US calculator comes from the constructor; here, calculateSpan is its only caller,
     * through getOffDutySpan.
     */
    private final UsaHosCalculator hosAlgorithm;

    public BreakDriveHoursRule(UsaHosCalculator hosAlgUsa) {
        Intrinsics.checkParameterIsNotNull(hosAlgUsa, "hosAlgUsa");
        this.hosAlgorithm = hosAlgUsa;
    }

    @Override
    public TriSpan calculateSpan(IDriverHistory h, DateTime instant, IDriverDaily daily) {
        Intrinsics.checkParameterIsNotNull(h, "h");
        Intrinsics.checkParameterIsNotNull(instant, "instant");
        Intrinsics.checkParameterIsNotNull(daily, "daily");
        Duration limit;
        // Rule only applies while driving
        if (h.getEventType() != EventType.Driving || h.isExcludedDriving()) {
            // The driving check runs first, so exemptions and exception checks are never read for
            // non-driving events.
            limit = TimeFormatter.instance.getMaxDuration();
            Intrinsics.checkExpressionValueIsNotNull(limit, "JodaUtil.MAX_DURATION");
            Duration zero = Duration.ZERO;
            Intrinsics.checkExpressionValueIsNotNull(zero, "Duration.ZERO");
            return new TriSpan(limit, zero);
        }

        TriSpan span;
        // Intrinsics.areEqual tolerates null, so a null exemption duration is unequal to zero and
        // falls through to the exception checks. Any nonzero exemption, such as 2 hours, does the
        // same.
        if (h.hasExemption() && Intrinsics.areEqual(h.getExemptionDuration(), Duration.ZERO)) {
            limit = TimeFormatter.instance.getMaxDuration();
            Intrinsics.checkExpressionValueIsNotNull(limit, "JodaUtil.MAX_DURATION");
            Duration zero = Duration.ZERO;
            Intrinsics.checkExpressionValueIsNotNull(zero, "Duration.ZERO");
            span = new TriSpan(limit, zero);
        } else {
            // These US flags are built only when the zero-exemption branch is not taken.
            HosExceptionChecks exceptionChecks = new HosExceptionChecks(daily, Country.USA);
            // With on-duty time left, the calculator's span decides the result; with none, this
            // rule reports no constraint.
            if (exceptionChecks.hasOnDutyTimeRemaining()) {
                span = this.hosAlgorithm.getOffDutySpan(instant, daily);
            } else {
                limit = TimeFormatter.instance.getMaxDuration();
                Intrinsics.checkExpressionValueIsNotNull(limit, "JodaUtil.MAX_DURATION");
                Duration zero = Duration.ZERO;
                Intrinsics.checkExpressionValueIsNotNull(zero, "Duration.ZERO");
                span = new TriSpan(limit, zero);
            }
        }

        // Exactly one of the three assignments above has set span by this point.
        return span;
    }

    @Override
    public String getViolationMessage(
            IDriverHistory h,
            DateTime instant,
            IDriverDaily daily,
            DateTime whenViolationOccurred) {
        Intrinsics.checkParameterIsNotNull(h, "h");
        Intrinsics.checkParameterIsNotNull(instant, "instant");
        Intrinsics.checkParameterIsNotNull(daily, "daily");
        Intrinsics.checkParameterIsNotNull(whenViolationOccurred, "whenViolationOccurred");
        // Reads the configured drive limit before a break directly. getWarningMessage
        // instead prints the limit of the span from calculateSpan.
        Duration limit = daily.getDriveLimits(Country.USA).getDriveLimitBeforeBreak();
        StringCompanionObject stringCompanion = StringCompanionObject.INSTANCE;
        Locale locale = Locale.US;
        Intrinsics.checkExpressionValueIsNotNull(locale, "Locale.US");
        String format = "You have exceeded your limit of %d hours before taking a 30 minute break";
        Object[] args = new Object[]{limit.getStandardHours()};
        String message = String.format(locale, format, Arrays.copyOf(args, args.length));
        Intrinsics.checkExpressionValueIsNotNull((Object) message, "java.lang.String.format(locale, format, *args)");
        return message;
    }

    /**
     * The hour count is the whole hours of the span's limit, so a limit of 8 h 15 min prints 8.
     * The time left is the span's left part rounded to the minute.
     */
    @Override
    public String getWarningMessage(
            IDriverHistory h,
            DateTime instant,
            IDriverDaily daily,
            DateTime timeWhenViolationWillOccur) {
        Intrinsics.checkParameterIsNotNull(h, "h");
        Intrinsics.checkParameterIsNotNull(instant, "instant");
        Intrinsics.checkParameterIsNotNull(daily, "daily");
        Intrinsics.checkParameterIsNotNull(timeWhenViolationWillOccur, "timeWhenViolationWillOccur");
        TriSpan span = calculateSpan(h, instant, daily);
        String timeLeft = TimeFormatter.instance.formatHourMin(DateTimeUtils.roundToMinute(span.getLeft()));
        StringCompanionObject stringCompanion = StringCompanionObject.INSTANCE;
        Locale locale = Locale.US;
        Intrinsics.checkExpressionValueIsNotNull(locale, "Locale.US");
        String format = "In %s you will reach your limit of %d hours before taking a 30 min break";
        Object[] args = new Object[]{
                timeLeft, span.getLimit().getStandardHours()};
        String message = String.format(locale, format, Arrays.copyOf(args, args.length));
        Intrinsics.checkExpressionValueIsNotNull((Object) message, "java.lang.String.format(locale, format, *args)");
        return message;
    }

    @Override
    public DrivingRuleType getRuleType() {
        return DrivingRuleType.BREAK_DRIVE_HOURS;
    }

    /**
     * The text depends only on the violation time; no span or limit is read.
     */
    @Override
    public String describeOccurredViolation(
            IDriverHistory h,
            DateTime instant,
            IDriverDaily daily,
            DateTime whenViolationOccurred) {
        Intrinsics.checkParameterIsNotNull(h, "h");
        Intrinsics.checkParameterIsNotNull(instant, "instant");
        Intrinsics.checkParameterIsNotNull(daily, "daily");
        Intrinsics.checkParameterIsNotNull(whenViolationOccurred, "whenViolationOccurred");
        return "30 Minute Rest Break Violation at " + TimeFormatter.instance.formatDateShortHm(whenViolationOccurred);
    }

    /**
     * Fixed text matching the 30-minute break named in the title.
     */
    @Override
    public String getLimitText(IDriverHistory h, DateTime instant, IDriverDaily daily) {
        Intrinsics.checkParameterIsNotNull(h, "h");
        Intrinsics.checkParameterIsNotNull(instant, "instant");
        Intrinsics.checkParameterIsNotNull(daily, "daily");
        return "30";
    }

    @Override
    public String getTitle() {
        return "Hours Before 30 Minute Break";
    }
}

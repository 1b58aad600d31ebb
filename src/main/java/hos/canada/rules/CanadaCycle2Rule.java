/*
 * Decides whether the Canada cycle 2 on-duty limit applies to the current event, and builds the
 * matching span and texts. calculateSpan returns a real span only when all of these hold: the
 * daily's Canada exception checks report a 14-day cycle, the event is non-excluded driving, and no
 * oil-well service permit is held. That span's limit is the on-duty limit before a day off, and
 * its second part is the reset time from the injected calculator. In every other case the span is
 * a maximum-duration limit with zero. The two message methods recompute that span, while
 * describeOccurredViolation reads the configured limit straight from the daily.
 */
package hos.canada.rules;

import app.history.filter.CanadaHosCalculator;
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

public final class CanadaCycle2Rule implements IDrivingRule {

    /**
     * The Canada calculator is supplied once at construction. In this class only calculateSpan
     * calls it, to get the reset time at the instant.
     */
    private final CanadaHosCalculator hosAlgorithm;

    /**
     * The Kotlin intrinsic throws at once on a null calculator, so the field is never null.
     */
    public CanadaCycle2Rule(CanadaHosCalculator hosAlgCan) {
        Intrinsics.checkParameterIsNotNull(hosAlgCan, "hosAlgCan");
        this.hosAlgorithm = hosAlgCan;
    }

    @Override
    public TriSpan calculateSpan(IDriverHistory h, DateTime instant, IDriverDaily daily) {
        Intrinsics.checkParameterIsNotNull(h, "h");
        Intrinsics.checkParameterIsNotNull(instant, "instant");
        Intrinsics.checkParameterIsNotNull(daily, "daily");
        // The exception flags are rebuilt from the daily on every call, so no flag state is kept
        // between calculations.
        HosExceptionChecks exceptionChecks = new HosExceptionChecks(daily, Country.Canada);

        // All four conditions must hold. A permit holder falls to the else branch here; that is
        // the case whose driving branch CanadaOilWellRule handles with its own span.
        if (exceptionChecks.isCanada14DayCycle() && h.getEventType() == EventType.Driving && !exceptionChecks.hasCanOilWellServicePermit() && !h.isExcludedDriving()) {
            // The reset time is requested only in this branch, so the calculator is not consulted
            // when the rule does not apply.
            Duration resetTime = this.hosAlgorithm.getResetTime(instant);
            Duration limit = daily.getDriveLimits(Country.Canada).getOnDutyLimitBeforeDayOff();
            return new TriSpan(limit, resetTime);
        } else {
            // Rule does not apply here
            Duration maxDuration = TimeFormatter.instance.getMaxDuration();
            // checkExpressionValueIsNotNull throws if the formatter returns null, so a null limit
            // never reaches the TriSpan.
            Intrinsics.checkExpressionValueIsNotNull(maxDuration, "JodaUtil.MAX_DURATION");
            Duration zero = Duration.ZERO;
            Intrinsics.checkExpressionValueIsNotNull(zero, "Duration.ZERO");
            return new TriSpan(maxDuration, zero);
        }
    }

    /**
     * The hours come from the recomputed span. When the rule does not apply, they are the whole
     * hours of the maximum duration rather than the configured limit.
     */
    @Override
    public String getViolationMessage(IDriverHistory h,
            DateTime instant,
            IDriverDaily daily,
            DateTime whenViolationOccurred) {
        Intrinsics.checkParameterIsNotNull(h, "h");
        Intrinsics.checkParameterIsNotNull(instant, "instant");
        Intrinsics.checkParameterIsNotNull(daily, "daily");
        Intrinsics.checkParameterIsNotNull(whenViolationOccurred, "whenViolationOccurred");
        TriSpan span = calculateSpan(h, instant, daily);
        StringCompanionObject stringCompanion = StringCompanionObject.INSTANCE;
        // Locale.US keeps the formatting of the hour count independent of the JVM's default
        // locale.
        Locale locale = Locale.US;
        Intrinsics.checkExpressionValueIsNotNull(locale, "Locale.US");
        String format = "Can Section 27(b),52(b). No driving after %d hours on-duty at any time in the cycle without taking 24 consecutive hours off-duty";
        // getStandardHours drops the remainder, so a limit of 70 h 30 min prints as 70.
        Object[] args = new Object[]{span.getLimit().getStandardHours()};
        String message = String.format(locale, format, Arrays.copyOf(args, args.length));
        Intrinsics.checkExpressionValueIsNotNull((Object) message, "java.lang.String.format(locale, format, *args)");
        return message;
    }

    /**
     * Inserts the span's left part, rounded to the minute and written as hours and minutes, along
     * with the span's whole limit hours. timeWhenViolationWillOccur is only null-checked.
     */
    @Override
    public String getWarningMessage(IDriverHistory h, DateTime instant, IDriverDaily daily, DateTime timeWhenViolationWillOccur) {
        Intrinsics.checkParameterIsNotNull(h, "h");
        Intrinsics.checkParameterIsNotNull(instant, "instant");
        Intrinsics.checkParameterIsNotNull(daily, "daily");
        Intrinsics.checkParameterIsNotNull(timeWhenViolationWillOccur, "timeWhenViolationWillOccur");
        TriSpan span = calculateSpan(h, instant, daily);
        String timeLeft = TimeFormatter.instance.formatHourMin(DateTimeUtils.roundToMinute(span.getLeft()));
        StringCompanionObject stringCompanion = StringCompanionObject.INSTANCE;
        Locale locale = Locale.US;
        Intrinsics.checkExpressionValueIsNotNull(locale, "Locale.US");
        String format = "Can Section 27(b),52(5). In %s you will exceed your maximum of %d on-duty hours without taking 24 consecutive hours off-duty";
        Object[] args = new Object[]{timeLeft, span.getLimit().getStandardHours()};
        String message = String.format(locale, format, Arrays.copyOf(args, args.length));
        Intrinsics.checkExpressionValueIsNotNull((Object) message, "java.lang.String.format(locale, format, *args)");
        return message;
    }

    @Override
    public DrivingRuleType getRuleType() {
        return DrivingRuleType.CAN_CYCLE2_24OFF_DUTY_HOURS;
    }

    /**
     * Unlike the two message methods, this one does not call calculateSpan. The hour count is
     * therefore the configured on-duty limit before a day off, even if the rule would not apply at
     * the instant.
     */
    @Override
    public String describeOccurredViolation(IDriverHistory h, DateTime instant, IDriverDaily daily, DateTime whenViolationOccurred) {
        Intrinsics.checkParameterIsNotNull(h, "h");
        Intrinsics.checkParameterIsNotNull(instant, "instant");
        Intrinsics.checkParameterIsNotNull(daily, "daily");
        Intrinsics.checkParameterIsNotNull(whenViolationOccurred, "whenViolationOccurred");
        Duration limit = daily.getDriveLimits(Country.Canada).getOnDutyLimitBeforeDayOff();
        StringCompanionObject stringCompanion = StringCompanionObject.INSTANCE;
        String format = "Can Section 27(b),52(b).  No driving after %d hours on-duty at any time in the cycle without taking 24 consecutive hours off-duty at %s";
        // The second argument is the violation time in short date-hour-minute form.
        Object[] args = new Object[]{limit.getStandardHours(), TimeFormatter.instance.formatDateShortHm(whenViolationOccurred)};
        // There is no locale argument, so the JVM's default formatting locale applies here, unlike
        // in getViolationMessage.
        String message = String.format(format, Arrays.copyOf(args, args.length));
        Intrinsics.checkExpressionValueIsNotNull((Object) message, "java.lang.String.format(format, *args)");
        return message;
    }

    /**
     * Returns fixed text and ignores its arguments once they pass the null checks. The value
     * matches the 24 consecutive off-duty hours named in the messages.
     */
    @Override
    public String getLimitText(IDriverHistory h, DateTime instant, IDriverDaily daily) {
        Intrinsics.checkParameterIsNotNull(h, "h");
        Intrinsics.checkParameterIsNotNull(instant, "instant");
        Intrinsics.checkParameterIsNotNull(daily, "daily");
        return "24";
    }

    @Override
    public String getTitle() {
        return "Can Section 27(b),52(b). OnDuty Hours In Cycle without 24 OffDuty hours";
    }
}

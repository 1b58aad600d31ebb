/*
 * Checks the Canadian oil-well service rule. For non-excluded driving by a driver whose daily
 * grants the Canada oil-well service permit, calculateSpan returns a 24-day limit paired with the
 * value the injected calculator's updateCalcs yields for the instant. Otherwise it returns the
 * daily's Canada cycle duty limit with zero, not a maximum-duration fallback. The warning message
 * recomputes that span; the violation text, description and limit text are fixed strings, apart
 * from the violation time.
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

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.StringCompanionObject;

import org.joda.time.DateTime;
import org.joda.time.Duration;

public final class CanadaOilWellRule implements IDrivingRule {

    /**
     * The Canada calculator comes from the constructor, and only the permit branch of
     * calculateSpan calls it.
     */
    private final CanadaHosCalculator hosAlgorithm;

    public CanadaOilWellRule(CanadaHosCalculator hosAlgCan) {
        Intrinsics.checkParameterIsNotNull(hosAlgCan, "hosAlgCan");
        this.hosAlgorithm = hosAlgCan;
    }

    @Override
    public TriSpan calculateSpan(IDriverHistory h, DateTime instant, IDriverDaily daily) {
        Intrinsics.checkParameterIsNotNull(h, "h");
        Intrinsics.checkParameterIsNotNull(instant, "instant");
        Intrinsics.checkParameterIsNotNull(daily, "daily");
        HosExceptionChecks exceptionChecks = new HosExceptionChecks(daily, Country.Canada);

        Duration used;
        Duration maxDays;
        // The permit is the deciding flag. HosExceptionChecks is rebuilt from the daily on each
        // call.
        if (exceptionChecks.hasCanOilWellServicePermit() && h.getEventType() == EventType.Driving && !h.isExcludedDriving()) {
            // updateCalcs is called only here, so its result is requested only while the rule
            // applies.
            used = this.hosAlgorithm.updateCalcs(instant);
            // The limit is fixed at 24 days, which is 576 hours, and does not read the daily's
            // settings.
            maxDays = Duration.standardDays(24L);
            Intrinsics.checkExpressionValueIsNotNull(maxDays, "Duration.standardDays(24)");
            return new TriSpan(maxDays, used);
        } else {
            // Both parts of the fallback are real durations, so callers get a finite limit from
            // this rule even when it does not apply.
            Duration limit = daily.getDriveLimits(Country.Canada).getCycleDutyLimit();
            used = Duration.ZERO;
            Intrinsics.checkExpressionValueIsNotNull(used, "Duration.ZERO");
            return new TriSpan(limit, used);
        }
    }

    /**
     * Only the span's left part, rounded to the minute, is inserted; the 24 days and the three
     * periods are fixed in the text.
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
        String format = "Can Section 63. In %s you will exceed your maximum of 24 days without 3 off-duty periods of 24 hours each";
        Object[] args = new Object[]{timeLeft};
        // No locale is passed, so the JVM's default formatting locale applies here.
        String message = String.format(format, Arrays.copyOf(args, args.length));
        Intrinsics.checkExpressionValueIsNotNull((Object) message, "java.lang.String.format(format, *args)");
        return message;
    }

    @Override
    public DrivingRuleType getRuleType() {
        return DrivingRuleType.CAN_OIL_WELL_SERVICE;
    }

    /**
     * No span is needed; only the violation time changes the text.
     */
    @Override
    public String describeOccurredViolation(IDriverHistory h, DateTime instant, IDriverDaily daily, DateTime whenViolationOccurred) {
        Intrinsics.checkParameterIsNotNull(h, "h");
        Intrinsics.checkParameterIsNotNull(instant, "instant");
        Intrinsics.checkParameterIsNotNull(daily, "daily");
        Intrinsics.checkParameterIsNotNull(whenViolationOccurred, "whenViolationOccurred");
        return "Can Section 63. 24 Days without 3 off-duty periods of 24 hours each at " + TimeFormatter.instance.formatDateShortHm(whenViolationOccurred);
    }

    @Override
    public String getLimitText(IDriverHistory h, DateTime instant, IDriverDaily daily) {
        Intrinsics.checkParameterIsNotNull(h, "h");
        Intrinsics.checkParameterIsNotNull(instant, "instant");
        Intrinsics.checkParameterIsNotNull(daily, "daily");
        // This value matches the three 24-hour off-duty periods named in the title and messages.
        return "3";
    }

    /**
     * Returns constant text; the arguments are used only for the null checks.
     */
    @Override
    public String getViolationMessage(IDriverHistory h, DateTime instant, IDriverDaily daily, DateTime whenViolationOccurred) {
        Intrinsics.checkParameterIsNotNull(h, "h");
        Intrinsics.checkParameterIsNotNull(instant, "instant");
        Intrinsics.checkParameterIsNotNull(daily, "daily");
        Intrinsics.checkParameterIsNotNull(whenViolationOccurred, "whenViolationOccurred");
        return "Can Section 63. You have exceeded your maximum of 24 days without 3 off-duty periods of 24 hours each";
    }

    @Override
    public String getTitle() {
        return "Can Section 63. 24 Days without 3 off-duty periods of 24 hours each";
    }
}

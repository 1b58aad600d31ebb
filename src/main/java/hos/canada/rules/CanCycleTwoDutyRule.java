/*
 * Checks driving against the Canadian 14-day cycle limit of 120 on-duty hours. calculateSpan
 * follows the 7-day rule but is gated on the 14-day cycle. The message and limit texts state 120
 * directly instead of reading a limit, and only the warning consults the span, for its remaining
 * time.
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

import org.joda.time.DateTime;
import org.joda.time.Duration;

public final class CanCycleTwoDutyRule implements IDrivingRule {

    private final CanadaHosCalculator hosAlgorithm;

    public CanCycleTwoDutyRule(CanadaHosCalculator hosAlgCan) {
        this.hosAlgorithm = hosAlgCan;
    }

    @Override
    public DrivingRuleType getRuleType() {
        return DrivingRuleType.CAN_CYCLE2_DUTY_HOURS;
    }

    @Override
    public String getViolationMessage(IDriverHistory h, DateTime instant, IDriverDaily daily, DateTime whenViolationOccurred) {
        // The hour count here and in getLimitText is fixed at 120 rather than taken from the
        // daily's drive limits or the span.
        return "Can Section 27(a). No driving after 120 on-duty hours in 14 days at " + TimeFormatter.instance.formatDateShortHm(whenViolationOccurred);
    }

    @Override
    public String getLimitText(IDriverHistory h, DateTime instant, IDriverDaily daily) {
        return "120";
    }

    @Override
    public String describeOccurredViolation(IDriverHistory h, DateTime instant, IDriverDaily daily, DateTime whenViolationOccurred) {
        return "Can Section 27(a). You have exceeded your maximum of 120 on-duty hours in 14 days";
    }

    @Override
    public String getTitle() {
        return "Can Section 27(a). Duty Hours In Cycle";
    }

    @Override
    public TriSpan calculateSpan(IDriverHistory h, DateTime instant, IDriverDaily daily) {
        HosExceptionChecks exceptionChecks = new HosExceptionChecks(daily, Country.Canada);
        // Outside the 14-day cycle, when not driving, during a yard move or with an oil-well
        // service permit, the result is the daily's cycle duty limit with a zero duration.
        if (!exceptionChecks.isCanada14DayCycle() || h.getEventType() != EventType.Driving || exceptionChecks.hasCanOilWellServicePermit() || h.isYardMove()) {
            Duration limit = daily.getDriveLimits(Country.Canada).getCycleDutyLimit();
            return new TriSpan(limit, Duration.ZERO);
        }
        // Otherwise the calculator's personal-use span supplies both the limit and the remaining
        // time.
        return hosAlgorithm.getPersonalUseSpan(instant, daily);
    }

    @Override
    public String getWarningMessage(IDriverHistory h, DateTime instant, IDriverDaily daily, DateTime timeWhenViolationWillOccur) {
        TriSpan span = calculateSpan(h, instant, daily);
        // Rounding to the minute keeps the remaining time to hours and minutes; the span's own
        // limit is not shown, since the text states 120.
        String formatHourMin = TimeFormatter.instance.formatHourMin(DateTimeUtils.roundToMinute(span.getLeft()));
        String format = String.format("Can Section 27(a). In %s you will exceed your maximum of 120 on-duty hours in 14 days", Arrays.copyOf(new Object[]{formatHourMin}, 1));
        return format;
    }
}

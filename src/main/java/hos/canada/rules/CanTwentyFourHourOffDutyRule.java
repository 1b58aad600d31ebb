/*
 * Tracks the Canadian requirement of 24 consecutive off-duty hours within each 14 days.
 * calculateSpan builds a span with a 14-day limit and, while driving, fills it from the
 * calculator's off-duty break span. The warning reuses that span for its remaining time. The other
 * texts are fixed and state 24.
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

public final class CanTwentyFourHourOffDutyRule implements IDrivingRule {

    private final CanadaHosCalculator hosAlgorithm;

    public CanTwentyFourHourOffDutyRule(CanadaHosCalculator hosAlgCan) {
        this.hosAlgorithm = hosAlgCan;
    }

    @Override
    public DrivingRuleType getRuleType() {
        return DrivingRuleType.CAN_24MAN_OFF_DUTY_HOURS;
    }

    @Override
    public String getViolationMessage(IDriverHistory h, DateTime instant, IDriverDaily daily, DateTime whenViolationOccurred) {
        // Fixed text. getLimitText likewise reports 24, although calculateSpan measures against 14
        // days.
        return "CAN 24 consecutive hours off-duty Required every 14 days. Rule 25(b) at " + TimeFormatter.instance.formatDateShortHm(whenViolationOccurred);
    }

    @Override
    public String getLimitText(IDriverHistory h, DateTime instant, IDriverDaily daily) {
        return "24";
    }

    @Override
    public String describeOccurredViolation(IDriverHistory h, DateTime instant, IDriverDaily daily, DateTime whenViolationOccurred) {
        return "Can Section 25. You have not taken the required 24 hours off-duty every 14 consecutive work days";
    }

    @Override
    public String getWarningMessage(IDriverHistory h, DateTime instant, IDriverDaily daily, DateTime timeWhenViolationWillOccur) {
        TriSpan span = calculateSpan(h, instant, daily);
        // The remaining time from the span is rounded to whole minutes before it is formatted.
        String formatHourMin = TimeFormatter.instance.formatHourMin(DateTimeUtils.roundToMinute(span.getLeft()));
        String format = String.format("Can Section 25. In %s you must take 24 hours off-duty since you have worked 14 consecutive days", Arrays.copyOf(new Object[]{formatHourMin}, 1));
        return format;
    }

    @Override
    public String getTitle() {
        return "Can Section 25. 24 Consecutive Hours Off Duty every 14 days";
    }

    @Override
    public TriSpan calculateSpan(IDriverHistory h, DateTime instant, IDriverDaily daily) {
        HosExceptionChecks exceptionChecks = new HosExceptionChecks(daily, Country.Canada);
        // When not driving, during a yard move or with an oil-well service permit, the span is the
        // 14-day limit with a zero duration.
        if (h.getEventType() != EventType.Driving || exceptionChecks.hasCanOilWellServicePermit() || h.isYardMove()) {
            return new TriSpan(Duration.standardDays(14L), Duration.ZERO);
        }
        // In the driving case, the calculator's off-duty break span at the instant becomes the
        // span's second value.
        Duration currentOffDuty = hosAlgorithm.getOffDutyBreakSpan(instant);
        Duration limit = Duration.standardDays(14L);
        // The same 14-day limit is used in both cases, so warnings get their remaining time from
        // this span alone.
        return new TriSpan(limit, currentOffDuty);
    }
}

/*
 * Checks driving against the Canadian 7-day cycle on-duty limit. calculateSpan either returns an
 * idle span at the daily's cycle duty limit or hands the work to the injected CanadaHosCalculator.
 * The warning and occurred-violation texts call calculateSpan again and turn its remaining time
 * and limit into words. getViolationMessage and getLimitText instead read the limit straight from
 * the daily's Canadian drive limits.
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

import org.joda.time.DateTime;
import org.joda.time.Duration;

public final class CanCycleOneDutyRule implements IDrivingRule {

    /**
     * Calculator that supplies the span whenever this rule applies.
     */
    private final CanadaHosCalculator hosAlgorithm;

    public CanCycleOneDutyRule(CanadaHosCalculator hosAlgCan) {
        this.hosAlgorithm = hosAlgCan;
    }

    @Override
    public DrivingRuleType getRuleType() {
        return DrivingRuleType.CAN_CYCLE1_DUTY_HOURS;
    }

    @Override
    public String getViolationMessage(IDriverHistory h, DateTime instant, IDriverDaily daily, DateTime whenViolationOccurred) {
        Duration durationLimit = daily.getDriveLimits(Country.Canada).getCycleDutyLimit();
        // Copying the array to its own length just passes both values to the varargs format.
        // Locale.US fixes the number formatting whatever the device locale is.
        String format = String.format(Locale.US, "Can Section 26. Driving after %d hours on-duty in 7 days at %s", Arrays.copyOf(new Object[]{durationLimit.getStandardHours(), TimeFormatter.instance.formatDateShortHm(whenViolationOccurred)}, 2));
        return format;
    }

    @Override
    public String getLimitText(IDriverHistory h, DateTime instant, IDriverDaily daily) {
        return String.valueOf(daily.getDriveLimits(Country.Canada).getCycleDutyLimit().getStandardHours());
    }

    @Override
    public String describeOccurredViolation(IDriverHistory h, DateTime instant, IDriverDaily daily, DateTime whenViolationOccurred) {
        TriSpan triSpan = calculateSpan(h, instant, daily);
        DateTime dutyStartTime = h.getDutyStartTime();
        // The reported time is instant plus the span's getLeft value, but never earlier than the
        // duty start. With instant 08:00, getLeft 3 h and duty start 12:00, maxOf picks 12:00.
        DateTime plus = instant.plus(triSpan.getLeft());
        DateTime d = DateTimeUtils.maxOf(dutyStartTime, plus);
        String format = String.format(Locale.US, "Can Section 26. Driving after %d hours on-duty in 7 days at %s", Arrays.copyOf(new Object[]{triSpan.getLimit().getStandardHours(), TimeFormatter.instance.formatDateShortHm(d)}, 2));
        return format;
    }

    @Override
    public String getWarningMessage(IDriverHistory h, DateTime instant, IDriverDaily daily, DateTime timeWhenViolationWillOccur) {
        TriSpan span = calculateSpan(h, instant, daily);
        // The remaining time is rounded to whole minutes before it is formatted as hours and
        // minutes.
        String formatHourMin = TimeFormatter.instance.formatHourMin(DateTimeUtils.roundToMinute(span.getLeft()));
        String format = String.format(Locale.US, "Can Section 26. In %s you will exceed your maximum of %d on-duty hours in 7 days", Arrays.copyOf(new Object[]{formatHourMin, span.getLimit().getStandardHours()}, 2));
        return format;
    }

    @Override
    public String getTitle() {
        return "Can Section 26. Cycle Duty Hours";
    }

    @Override
    public TriSpan calculateSpan(IDriverHistory h, DateTime instant, IDriverDaily daily) {
        HosExceptionChecks exceptionChecks = new HosExceptionChecks(daily, Country.Canada);
        // The calculation applies only while driving on a 7-day cycle, outside yard moves and
        // without an oil-well service permit. Any other case yields the full limit with a zero
        // duration.
        if (!exceptionChecks.isCanada7DayCycle() || h.getEventType() != EventType.Driving || exceptionChecks.hasCanOilWellServicePermit() || h.isYardMove()) {
            Duration limit = daily.getDriveLimits(Country.Canada).getCycleDutyLimit();
            return new TriSpan(limit, Duration.ZERO);
        }
        // In the applicable case the calculator's personal-use span is returned as is, so its
        // limit, not the daily's, appears in warnings.
        return hosAlgorithm.getPersonalUseSpan(instant, daily);
    }
}

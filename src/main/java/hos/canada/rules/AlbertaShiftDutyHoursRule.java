/*
 * Alberta variant of the shift duty rule that inherits calculateSpan and all other unoverridden
 * behavior from CanShiftDutyHoursRule. Only the rule type, title and message texts change.
 * Violation and description texts take the shift duty limit from the daily's Canadian drive
 * limits, while the warning uses the limit in the span returned by the inherited calculateSpan.
 */
package hos.canada.rules;

import app.history.filter.CanadaHosCalculator;

import com.solnonia.hos.model.IDriverDaily;
import com.solnonia.hos.model.IDriverHistory;
import com.solnonia.hos.model.impl.Country;
import com.solnonia.hos.model.impl.DrivingRuleType;
import com.solnonia.vtlib.model.impl.TriSpan;
import com.solnonia.vtlib.util.TimeFormatter;
import com.solnonia.vtlib.util.extensions.DateTimeUtils;

import java.util.Arrays;
import java.util.Locale;

import org.joda.time.DateTime;
import org.joda.time.Duration;

public final class AlbertaShiftDutyHoursRule extends CanShiftDutyHoursRule {
    @Override
    public final String getViolationMessage(IDriverHistory h, DateTime instant, IDriverDaily daily, DateTime whenViolationOccurred) {
        // The shift duty limit comes from the daily alone; the history and instant are ignored.
        Duration limit = daily.getDriveLimits(Country.Canada).getShiftDutyLimit(daily);
        Locale locale = Locale.US;
        // getStandardHours drops any minutes, so a 14h45m limit reports 14 hours.
        Object[] objArr = new Object[]{Long.valueOf(limit.getStandardHours())};
        String format = String.format(locale, "Alberta 6(1) ShiftDutyHours. You have exceeded your shift duty time of %d hours", Arrays.copyOf(objArr, objArr.length));
        return format;
    }

    @Override
    public final DrivingRuleType getRuleType() {
        return DrivingRuleType.ALBERTA_SHIFT_DUTY_HOURS;
    }

    @Override
    public final String getTitle() {
        return "Alberta 6(1) ShiftDutyHours. Duty (Work) Hours In Shift";
    }

    public AlbertaShiftDutyHoursRule(CanadaHosCalculator hosAlgCan) {
        super(hosAlgCan);
    }

    @Override
    public final String getWarningMessage(IDriverHistory h, DateTime instant, IDriverDaily daily, DateTime timeWhenViolationWillOccur) {
        // Span is recomputed here through the parent's calculateSpan, so the warning reflects the
        // state at this instant.
        TriSpan span = calculateSpan(h, instant, daily);
        // Time left is rounded to whole minutes before hours-minutes formatting.
        String formatHourMin = TimeFormatter.instance.formatHourMin(DateTimeUtils.roundToMinute(span.getLeft()));
        Locale locale = Locale.US;
        Object[] objArr = new Object[]{formatHourMin, span.getLimit().getStandardHours()};
        String format = String.format(locale, "Alberta 6(1) ShiftDutyHours. In %s you will exceed your shift duty limit of %d hours", Arrays.copyOf(objArr, objArr.length));
        return format;
    }

    @Override
    public final String describeOccurredViolation(IDriverHistory h, DateTime instant, IDriverDaily daily, DateTime whenViolationOccurred) {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("Alberta 6(1) ShiftDutyHours. ");
        // The limit in whole hours goes between the prefix and the label, for example "Alberta
        // 6(1) ShiftDutyHours. 14 Shift Duty Hour Violation at " plus the time.
        stringBuilder.append(daily.getDriveLimits(Country.Canada).getShiftDutyLimit(daily).getStandardHours());
        stringBuilder.append(" Shift Duty Hour Violation at ");
        stringBuilder.append(TimeFormatter.instance.formatDateShortHm(whenViolationOccurred));
        return stringBuilder.toString();
    }
}

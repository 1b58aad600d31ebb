/*
 * Alberta variant of the shift driving rule: everything it does not override, including
 * calculateSpan, comes from CanShiftDrivingHoursRule. It replaces the rule type, title and the
 * three messages. The violation and description texts read the shift driving limit from the
 * daily's Canadian drive limits, while the warning takes its limit from the computed span, so both
 * sources need to agree for the texts to match.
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

public final class AlbertaShiftDriveHoursRule extends CanShiftDrivingHoursRule {
    @Override
    public final String getViolationMessage(IDriverHistory h, DateTime instant, IDriverDaily daily, DateTime whenViolationOccurred) {
        // Limit is looked up for Canada on the given daily; the history and instant are not
        // consulted.
        Duration limit = daily.getDriveLimits(Country.Canada).getShiftDrivingLimit(daily);
        Locale locale = Locale.US;
        // Whole hours only: a 13h limit and a 13h30m limit both print 13.
        Object[] objArr = new Object[]{Long.valueOf(limit.getStandardHours())};
        String format = String.format(locale, "Alberta 6(1) ShiftDriveHours. You have exceeded your shift driving time of %d hours", Arrays.copyOf(objArr, objArr.length));
        return format;
    }

    @Override
    public final DrivingRuleType getRuleType() {
        return DrivingRuleType.ALBERTA_SHIFT_DRIVE_HOURS;
    }

    @Override
    public final String getTitle() {
        return "Alberta 6(1) ShiftDriveHours. Driving Hours In Shift";
    }

    public AlbertaShiftDriveHoursRule(CanadaHosCalculator hosAlgCan) {
        super(hosAlgCan);
    }

    @Override
    public final String getWarningMessage(IDriverHistory h, DateTime instant, IDriverDaily daily, DateTime timeWhenViolationWillOccur) {
        // calculateSpan is inherited from the parent rule; its time left and limit fill the two
        // placeholders.
        TriSpan span = calculateSpan(h, instant, daily);
        String formatHourMin = TimeFormatter.instance.formatHourMin(DateTimeUtils.roundToMinute(span.getLeft()));
        Locale locale = Locale.US;
        Object[] objArr = new Object[]{formatHourMin, span.getLimit().getStandardHours()};
        // Example: 1h24m left on a 13h limit gives "In 1:24 you will exceed your shift driving
        // limit of 13 hours", the time text depending on formatHourMin.
        String format = String.format(locale, "Alberta 6(1) ShiftDriveHours. In %s you will exceed your shift driving limit of %d hours", Arrays.copyOf(objArr, objArr.length));
        return format;
    }

    @Override
    public final String describeOccurredViolation(IDriverHistory h, DateTime instant, IDriverDaily daily, DateTime whenViolationOccurred) {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("Alberta 6(1) ShiftDriveHours. ");
        // The limit's whole hours are appended straight after the prefix, giving for a 13h limit
        // "Alberta 6(1) ShiftDriveHours. 13 Shift Driving Hour Violation at " followed by the
        // time.
        stringBuilder.append(daily.getDriveLimits(Country.Canada).getShiftDrivingLimit(daily).getStandardHours());
        stringBuilder.append(" Shift Driving Hour Violation at ");
        stringBuilder.append(TimeFormatter.instance.formatDateShortHm(whenViolationOccurred));
        return stringBuilder.toString();
    }
}

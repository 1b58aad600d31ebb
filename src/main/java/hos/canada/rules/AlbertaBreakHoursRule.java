/*
 * Implements the Alberta rule on driving time without a 30 minute break as an IDrivingRule.
 * calculateSpan decides the span: during non-exempt driving it comes entirely from the shared
 * CanadaHosCalculator, in any other state it is the maximum duration with zero used.
 * getWarningMessage recomputes that span, so it follows the same branch, while the limit text and
 * violation message are fixed strings that read none of their arguments.
 */
package hos.canada.rules;

import app.history.filter.CanadaHosCalculator;

import com.solnonia.hos.model.IDriverDaily;
import com.solnonia.hos.model.IDriverHistory;
import com.solnonia.hos.model.IDrivingRule;
import com.solnonia.hos.model.impl.DrivingRuleType;
import com.solnonia.hos.model.impl.EventType;
import com.solnonia.vtlib.model.impl.TriSpan;
import com.solnonia.vtlib.util.TimeFormatter;
import com.solnonia.vtlib.util.extensions.DateTimeUtils;

import java.util.Arrays;
import java.util.Locale;

import org.joda.time.DateTime;
import org.joda.time.Duration;

public final class AlbertaBreakHoursRule implements IDrivingRule {
    /**
     * Shared calculator; this rule keeps no driving data of its own and reads everything through
     * it.
     */
    private final CanadaHosCalculator calculator;

    @Override
    public final String getLimitText(IDriverHistory h, DateTime instant, IDriverDaily daily) {
        // Constant text independent of the history, instant and daily, matching the 30 minute
        // break named in the title.
        return "30";
    }

    @Override
    public final DrivingRuleType getRuleType() {
        return DrivingRuleType.ALBERTA_BREAK_HOURS;
    }

    @Override
    public final String getTitle() {
        return "Alberta 7(1) Time Breaks. Alberta Driving Hours Without 30 Minute Break";
    }

    public AlbertaBreakHoursRule(CanadaHosCalculator hosAlgCan) {
        this.calculator = hosAlgCan;
    }

    @Override
    public final TriSpan calculateSpan(IDriverHistory h, DateTime instant, IDriverDaily daily) {
        TriSpan triSpan;
        if (h.getEventType() == EventType.Driving && !h.isExempt()) {
            // The calculator's updateViolations supplies the whole span for this instant, limit
            // included, rather than this rule building it.
            triSpan = this.calculator.updateViolations(instant);
        } else {
            // No limit applies outside of regular driving
            Duration duration = TimeFormatter.instance.getMaxDuration();
            Duration zero = Duration.ZERO;
            triSpan = new TriSpan(duration, zero);
        }
        return triSpan;
    }

    @Override
    public final String getWarningMessage(IDriverHistory h, DateTime instant, IDriverDaily daily, DateTime timeWhenViolationWillOccur) {
        TriSpan span = calculateSpan(h, instant, daily);
        // Time left is rounded to the minute before being formatted as hours and minutes.
        String formatHourMin = TimeFormatter.instance.formatHourMin(DateTimeUtils.roundToMinute(span.getLeft()));
        Locale locale = Locale.US;
        // getStandardHours truncates, so a 6h30m limit prints as 6; the Long is accepted by %d.
        Object[] objArr = new Object[]{formatHourMin, span.getLimit().getStandardHours()};
        // Locale.US keeps the number formatting independent of the device locale.
        String format = String.format(locale, "Alberta 7(1) Time Breaks. In %s you will reach your driving limit of %d hours before taking a 30 min break", Arrays.copyOf(objArr, objArr.length));
        return format;
    }

    @Override
    public final String describeOccurredViolation(IDriverHistory h, DateTime instant, IDriverDaily daily, DateTime whenViolationOccurred) {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("Alberta 7(1) Time Breaks. Alberta 30 Minute Rest Break Violation at ");
        // The violation time is appended in the short date plus hours-minutes form.
        stringBuilder.append(TimeFormatter.instance.formatDateShortHm(whenViolationOccurred));
        return stringBuilder.toString();
    }

    @Override
    public final String getViolationMessage(IDriverHistory h, DateTime instant, IDriverDaily daily, DateTime whenViolationOccurred) {
        // Fixed text that reads neither the span nor any argument.
        return "Alberta 7(1) Time Breaks. You have exceeded your driving limit of 6 hours without taking a 30 minute break";
    }
}

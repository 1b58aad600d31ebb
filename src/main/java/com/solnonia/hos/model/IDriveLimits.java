package com.solnonia.hos.model;

import org.joda.time.Days;
import org.joda.time.Duration;

/**
 * Each limit has a fixed form and a form taking a daily log, so one day's data can change the
 * value.
 */
public interface IDriveLimits {
    Duration getDrivingLimit();

    Duration getDrivingLimitFor(IDriverDaily daily);

    Duration getOnDutyLimit();

    Duration getOnDutyLimitFor(IDriverDaily daily);

    Duration getBreakLimit();

    Duration getBreakLimitFor(IDriverDaily daily);

    Duration getCycleLimit();

    Duration getCycleLimitFor(IDriverDaily daily);

    Days getCycleDays();

    /**
     * The rest limit exists only in the per-day form.
     */
    Duration getRestLimitFor(IDriverDaily daily);

    Duration getWeeklyLimit();

    Duration getWeeklyLimitFor(IDriverDaily daily);

    Duration getShiftLimit();

    Duration getShiftLimitFor(IDriverDaily daily);

    Duration getRestBreakLimit();

    Duration getRestBreakLimitFor(IDriverDaily daily);
}

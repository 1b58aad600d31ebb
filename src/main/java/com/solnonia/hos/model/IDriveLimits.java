/*
 * Duty, driving, break and cycle limits for one rule set, obtained from IDriverDaily by Country.
 * Methods that take an IDriverDaily can return a different limit for that day, while the rest give
 * one value.
 */
package com.solnonia.hos.model;

import org.joda.time.Days;
import org.joda.time.Duration;

public interface IDriveLimits {
    Duration getDrivingLimit();

    Duration getDailyDutyLimit(IDriverDaily daily);

    Duration getOnDutyLimit();

    Duration getOnDutyLimitFor(IDriverDaily daily);

    Duration getBreakLimit();

    Duration getOffDutyRequirement(IDriverDaily daily);

    Duration getDriveLimitBeforeBreak();

    Duration getShiftElapsedLimit(IDriverDaily daily);

    Days getCycleDays();

    Duration getDailyDrivingLimit(IDriverDaily daily);

    Duration getCycleDutyLimit();

    Duration getShiftDutyLimit(IDriverDaily daily);

    Duration getOnDutyLimitBeforeDayOff();

    Duration getShiftLimit();

    Duration getShiftDrivingLimit(IDriverDaily daily);

    Duration getRestBreakLimit();

    Duration getShiftDriveLimit(IDriverDaily daily);
}

package com.solnonia.hos.model;

import java.util.SortedSet;

import org.joda.time.DateTime;

/**
 * One calculation result: a timed span plus the violations and warnings found in it.
 */
public interface ICalc {
    long getDuration();

    DateTime getStartTime();

    DateTime getEndTime();

    SortedSet<IDriverViolation> getViolations();

    DateTime getCalcTime();

    boolean isSameAs(ICalc other);

    ICalc copy();

    SortedSet<IDriverWarning> getWarnings();

    void setDuration(long duration);

    long getRemaining();

    // Names other callers use: getStartTime is the break reset, getCalcTime the cycle reset,
    // getEndTime the shift reset, getDuration the driver history id and getRemaining the user.
    default long getDriverHistoryId() { return getDuration(); }

    default long getUserServerId() { return getRemaining(); }

    default DateTime getBreakTime() { return getStartTime(); }

    default DateTime getBreakLimitTime() { return getCalcTime(); }

    default DateTime getOnDutyLimitTime() { return getEndTime(); }
}

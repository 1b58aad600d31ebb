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
}

/*
 * Declares a computed driver time period: start, end, duration, remaining time, violations and
 * calc time re-declared from its parents, plus getCalc for the ICalc behind it and a duration
 * setter.
 */
package com.solnonia.vtlib.model;

import com.solnonia.hos.model.ICalc;
import com.solnonia.hos.model.IDriverViolation;
import com.solnonia.hos.model.IModel;

import java.util.SortedSet;

import org.joda.time.DateTime;

public interface IDriverCalc extends IModel, ICalc {

    @Override
    DateTime getStartTime();

    @Override
    DateTime getEndTime();

    @Override
    long getDuration();

    @Override
    long getRemaining();

    @Override
    SortedSet<IDriverViolation> getViolations();

    ICalc getCalc();

    @Override
    DateTime getCalcTime();

    @Override
    void setDuration(long value);
}

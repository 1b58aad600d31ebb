/*
 * Wraps an ICalc and forwards getDuration, getRemaining, setDuration, the timestamp getters, the
 * set getters, isSameAs and copy to it, adding only the Model base and the Serializable marker.
 * Changes made through setDuration or through the returned sets reach the wrapped object. Two
 * DriverCalcs built on the same ICalc therefore see each other's edits.
 */
package com.solnonia.vtlib.model.impl;

import com.solnonia.hos.model.ICalc;
import com.solnonia.hos.model.IDriverViolation;
import com.solnonia.hos.model.IDriverWarning;
import com.solnonia.vtlib.model.IDriverCalc;

import java.io.Serializable;
import java.util.SortedSet;

import org.joda.time.DateTime;

public final class DriverCalc extends Model implements Serializable, IDriverCalc {
    private final ICalc calc;

    @Override
    public long getDuration() {
        return getCalc().getDuration();
    }

    @Override
    public long getRemaining() {
        return getCalc().getRemaining();
    }

    @Override
    public void setDuration(long driverHistoryId) {
        getCalc().setDuration(driverHistoryId);
    }

    @Override
    public DateTime getEndTime() {
        return getCalc().getEndTime();
    }

    @Override
    public ICalc getCalc() {
        return this.calc;
    }

    @Override
    public DateTime getCalcTime() {
        return getCalc().getCalcTime();
    }

    @Override
    public IDriverCalc copy() {
        // Copies the inner calc first, so when the inner object is a Calc the new wrapper shares
        // no set objects with this one.
        return new DriverCalc(getCalc().copy());
    }

    @Override
    public SortedSet<IDriverViolation> getViolations() {
        return getCalc().getViolations();
    }

    @Override
    public DateTime getStartTime() {
        return getCalc().getStartTime();
    }

    @Override
    public boolean isSameAs(ICalc iCalc) {
        return getCalc().isSameAs(iCalc);
    }

    @Override
    public SortedSet<IDriverWarning> getWarnings() {
        return getCalc().getWarnings();
    }

    /**
     * Stores the reference without any check, so a null calc makes every delegating method throw
     * NullPointerException.
     */
    public DriverCalc(ICalc iCalc) {
        this.calc = iCalc;
    }
}

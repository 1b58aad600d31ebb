/*
 * Represents a warning about a driving rule as an immutable value: the rule type, the time the
 * violation will occur, a warning interval Duration, and title and message text. All five
 * constructor arguments are checked for null, and the fields never change afterwards. equals and
 * hashCode use all five fields, while compareTo uses three of them. getRuleType, getTimestamp and
 * getDuration return the same values as getDrivingRuleType, getTimeWhenViolationWillOccur and
 * getWarningInterval.
 */
package com.solnonia.vtlib.model.impl;

import com.solnonia.hos.model.IDriverWarning;
import com.solnonia.hos.model.impl.DrivingRuleType;

import kotlin.jvm.internal.Intrinsics;

import org.joda.time.DateTime;
import org.joda.time.Duration;

public final class DriverWarning implements IDriverWarning {
    private final DrivingRuleType drivingRuleType;
    private final String message;
    private final DateTime timeWhenViolationWillOccur;
    private final String title;
    private final Duration warningInterval;

    public DriverWarning(DrivingRuleType drivingRuleType, String message, DateTime timeWhenViolationWillOccur, String title, Duration warningInterval) {
        Intrinsics.checkParameterIsNotNull(drivingRuleType, "drivingRuleType");
        Intrinsics.checkParameterIsNotNull(message, "message");
        Intrinsics.checkParameterIsNotNull(timeWhenViolationWillOccur, "timeWhenViolationWillOccur");
        Intrinsics.checkParameterIsNotNull(title, "title");
        Intrinsics.checkParameterIsNotNull(warningInterval, "warningInterval");
        this.drivingRuleType = drivingRuleType;
        this.message = message;
        this.timeWhenViolationWillOccur = timeWhenViolationWillOccur;
        this.title = title;
        this.warningInterval = warningInterval;
    }

    @Override
    public DrivingRuleType getDrivingRuleType() {
        return this.drivingRuleType;
    }

    @Override
    public Duration getWarningInterval() {
        return this.warningInterval;
    }

    @Override
    public DateTime getTimeWhenViolationWillOccur() {
        return this.timeWhenViolationWillOccur;
    }

    @Override
    public int compareTo(IDriverWarning other) {
        Intrinsics.checkParameterIsNotNull(other, "other");
        int diff = this.getTimeWhenViolationWillOccur().compareTo(other.getTimeWhenViolationWillOccur());
        if (diff != 0) {
            return diff;
        } else {
            diff = this.getWarningInterval().compareTo(other.getWarningInterval());
            return diff != 0 ? diff : this.getDrivingRuleType().name().compareTo(other.getDrivingRuleType().name());
        }
    }

    @Override
    public boolean equals(Object other) {
        boolean notEq;
        if (this == other) {
            return true;
        } else if (!(other instanceof DriverWarning)) {
            return false;
        } else if (this.getDrivingRuleType() != ((DriverWarning) other).getDrivingRuleType()) {
            return false;
        } else if (!Intrinsics.areEqual(this.getMessage(), ((DriverWarning) other).getMessage())) {
            return false;
        } else if (!Intrinsics.areEqual(this.getTitle(), ((DriverWarning) other).getTitle())) {
            return false;
        } else {
            // The null branch covers a null time, which the constructor rejects. For set times
            // this is DateTime.equals, so the same instant in another zone or chronology counts as
            // different, even though compareTo would return 0.
            if (this.getTimeWhenViolationWillOccur() != null) {
                notEq = !Intrinsics.areEqual(this.getTimeWhenViolationWillOccur(), ((DriverWarning) other).getTimeWhenViolationWillOccur());
            } else {
                notEq = ((DriverWarning) other).getTimeWhenViolationWillOccur() != null;
            }

            return !notEq ? Intrinsics.areEqual(this.getWarningInterval(), ((DriverWarning) other).getWarningInterval()) : false;
        }
    }

    @Override
    public String getMessage() {
        return this.message;
    }

    @Override
    public String getTitle() {
        return this.title;
    }

    @Override
    public int hashCode() {
        // Combines the five fields equals compares, in the order rule, message, title, time,
        // interval. Each running total is multiplied by 31 before the next field's hash is added,
        // and int overflow wraps.
        return ((((this.getDrivingRuleType().hashCode() * 31 + this.getMessage().hashCode()) * 31 + this.getTitle().hashCode()) * 31 + this.getTimeWhenViolationWillOccur().hashCode()) * 31) + this.getWarningInterval().hashCode();
    }

    @Override
    public String toString() {
        return "DriverWarning(drivingRuleType=" + this.getDrivingRuleType() + ", message=" + this.getMessage() + ", timeWhenViolationWillOccur=" + this.getTimeWhenViolationWillOccur() + ", title=" + this.getTitle() + ", warningInterval=" + this.getWarningInterval() + ")";
    }

    @Override
    public DrivingRuleType getRuleType() {
        return this.drivingRuleType;
    }

    @Override
    public DateTime getTimestamp() {
        return this.timeWhenViolationWillOccur;
    }

    @Override
    public Duration getDuration() {
        return this.warningInterval;
    }
}

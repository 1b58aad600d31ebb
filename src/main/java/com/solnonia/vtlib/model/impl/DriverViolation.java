/*
 * Represents one driving-rule violation as an immutable value: the rule type, the time it
 * happened, and display text (icon label, title, message, tooltip). The constructor rejects null
 * for each of its six arguments, so every getter returns non-null. Ordering uses the timestamp,
 * then the rule type name, while equals and hashCode cover all six fields. getRuleType,
 * getViolationTime, getName and getDescription return drivingRuleType, timestamp, title and
 * message respectively.
 */
package com.solnonia.vtlib.model.impl;

import com.solnonia.hos.model.IDriverViolation;
import com.solnonia.hos.model.impl.Country;
import com.solnonia.hos.model.impl.DrivingRuleType;

import kotlin.jvm.internal.Intrinsics;

import org.joda.time.DateTime;

public final class DriverViolation implements IDriverViolation {
    private final String iconLabel;
    private final DrivingRuleType drivingRuleType;
    private final String message;
    private final DateTime timestamp;
    private final String title;
    private final String toolTipText;

    public DriverViolation(String iconLabel, DrivingRuleType drivingRuleType, String message, DateTime timestamp, String title, String toolTipText) {
        Intrinsics.checkParameterIsNotNull(iconLabel, "iconLabel");
        Intrinsics.checkParameterIsNotNull(drivingRuleType, "drivingRuleType");
        Intrinsics.checkParameterIsNotNull(message, "message");
        Intrinsics.checkParameterIsNotNull(timestamp, "timestamp");
        Intrinsics.checkParameterIsNotNull(title, "title");
        Intrinsics.checkParameterIsNotNull(toolTipText, "toolTipText");
        this.iconLabel = iconLabel;
        this.drivingRuleType = drivingRuleType;
        this.message = message;
        this.timestamp = timestamp;
        this.title = title;
        this.toolTipText = toolTipText;
    }

    @Override
    public DrivingRuleType getDrivingRuleType() {
        return this.drivingRuleType;
    }

    @Override
    public String getToolTipText() {
        return this.toolTipText;
    }

    @Override
    public String getIconLabel() {
        return this.iconLabel;
    }

    @Override
    public DateTime getTimestamp() {
        return this.timestamp;
    }

    @Override
    public int compareTo(IDriverViolation other) {
        Intrinsics.checkParameterIsNotNull(other, "other");
        int diff = this.getTimestamp().compareTo(other.getTimestamp());
        if (diff == 0) {
            diff = this.getDrivingRuleType().name().compareTo(other.getDrivingRuleType().name());
        }
        return diff;
    }

    @Override
    public boolean equals(Object other) {
        boolean notEq;
        if (this == other) {
            return true;
        } else if (!(other instanceof DriverViolation)) {
            return false;
        } else {
            // The null branch matters only for a null timestamp, which the constructor rejects.
            // With both set this is DateTime.equals, which also compares chronology and zone, so
            // the same instant in two zones is unequal while compareTo gives 0.
            if (this.getTimestamp() != null) {
                notEq = !Intrinsics.areEqual(this.getTimestamp(), ((DriverViolation) other).getTimestamp());
            } else {
                notEq = ((DriverViolation) other).getTimestamp() != null;
            }
            if (notEq) {
                return false;
            } else if (this.getDrivingRuleType() != ((DriverViolation) other).getDrivingRuleType()) {
                return false;
            } else if (!Intrinsics.areEqual(this.getIconLabel(), ((DriverViolation) other).getIconLabel())) {
                return false;
            } else if (!Intrinsics.areEqual(this.getMessage(), ((DriverViolation) other).getMessage())) {
                return false;
            } else if (!Intrinsics.areEqual(this.getTitle(), ((DriverViolation) other).getTitle())) {
                return false;
            } else {
                return Intrinsics.areEqual(this.getToolTipText(), ((DriverViolation) other).getToolTipText());
            }
        }
    }

    @Override
    public Country getCountry() {
        // The country comes from the rule type, not from a stored field.
        return this.getDrivingRuleType().getCountry();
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
        // Combines the same six fields equals checks, so equal violations hash alike. With h1 to
        // h6 the hashes in order, the result is h1·31^5 + h2·31^4 + h3·31^3 + h4·31^2 + h5·31 +
        // h6, in int arithmetic that wraps on overflow.
        return ((((this.getTimestamp().hashCode() * 31 + this.getDrivingRuleType().hashCode()) * 31 + this.getIconLabel().hashCode()) * 31 + this.getMessage().hashCode()) * 31 + this.getTitle().hashCode()) * 31 + this.getToolTipText().hashCode();
    }

    @Override
    public String toString() {
        return "DriverViolation(iconLabel=" + this.getIconLabel() + ", drivingRuleType=" + this.getDrivingRuleType() + ", message=" + this.getMessage() + ", timestamp=" + this.getTimestamp() + ", title=" + this.getTitle() + ", toolTipText=" + this.getToolTipText() + ")";
    }

    @Override
    public DrivingRuleType getRuleType() {
        return this.drivingRuleType;
    }

    @Override
    public DateTime getViolationTime() {
        return this.timestamp;
    }

    @Override
    public String getName() {
        return this.title;
    }

    @Override
    public String getDescription() {
        return this.message;
    }
}

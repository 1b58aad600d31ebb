/*
 * A rule violation with its Country, rule type, display texts and the time it happened. Violations
 * are Comparable, so they can sit in a sorted set such as the one from ICalc.getViolations.
 */
package com.solnonia.hos.model;

import com.solnonia.hos.model.impl.Country;
import com.solnonia.hos.model.impl.DrivingRuleType;

import org.joda.time.DateTime;

public interface IDriverViolation extends Comparable<IDriverViolation> {
    Country getCountry();

    DrivingRuleType getDrivingRuleType();

    DrivingRuleType getRuleType();

    String getIconLabel();

    String getMessage();

    String getDescription();

    String getName();

    DateTime getTimestamp();

    DateTime getViolationTime();

    String getTitle();

    String getToolTipText();

    default DateTime getViolationStart() { return getViolationTime(); }
}

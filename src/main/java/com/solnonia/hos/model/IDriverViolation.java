package com.solnonia.hos.model;

import com.solnonia.hos.model.impl.Country;
import com.solnonia.hos.model.impl.DrivingRuleType;

import org.joda.time.DateTime;

/**
 * Ordered through Comparable. Country and rule type say which rule was broken and under which
 * country's rules.
 */
public interface IDriverViolation extends Comparable<IDriverViolation> {
    Country getCountry();

    DrivingRuleType getRuleType();

    String getMessage();

    String getDescription();

    String getDetails();

    DateTime getTimestamp();

    String getTitle();
}

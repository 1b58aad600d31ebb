/*
 * An advance notice of a coming violation: its rule type, display texts, the time the violation
 * will occur and the warning interval; warnings are Comparable.
 */
package com.solnonia.hos.model;

import com.solnonia.hos.model.impl.DrivingRuleType;

import org.joda.time.DateTime;
import org.joda.time.Duration;

public interface IDriverWarning extends Comparable<IDriverWarning> {
    DrivingRuleType getDrivingRuleType();

    DrivingRuleType getRuleType();

    String getMessage();

    String getTitle();

    DateTime getTimeWhenViolationWillOccur();

    DateTime getTimestamp();

    Duration getWarningInterval();

    Duration getDuration();
}

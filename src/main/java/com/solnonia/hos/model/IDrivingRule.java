/*
 * One hours-of-service rule with its type and title. It computes a TriSpan for a record at a log
 * time within a daily log, and gives texts for its limit, warning and violation. The message
 * methods add a timestamp to those three inputs.
 */
package com.solnonia.hos.model;

import com.solnonia.hos.model.impl.DrivingRuleType;
import com.solnonia.vtlib.model.impl.TriSpan;

import org.joda.time.DateTime;

public interface IDrivingRule {
    DrivingRuleType getRuleType();

    String getTitle();

    TriSpan calculateSpan(IDriverHistory record, DateTime logTime, IDriverDaily daily);

    String getViolationMessage(IDriverHistory record, DateTime logTime, IDriverDaily daily, DateTime timestamp);

    String describeOccurredViolation(IDriverHistory record, DateTime logTime, IDriverDaily daily, DateTime timestamp);

    String getLimitText(IDriverHistory record, DateTime logTime, IDriverDaily daily);

    String getWarningMessage(IDriverHistory record, DateTime logTime, IDriverDaily daily, DateTime timestamp);
}

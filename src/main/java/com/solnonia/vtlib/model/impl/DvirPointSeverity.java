package com.solnonia.vtlib.model.impl;

/**
 * Severity of a defect found on a DVIR point. LOW, MEDIUM and MINOR are minor defects; HIGH and
 * MAJOR are major ones.
 */
public enum DvirPointSeverity {
    LOW,
    MEDIUM,
    HIGH,
    MINOR,
    MAJOR
}

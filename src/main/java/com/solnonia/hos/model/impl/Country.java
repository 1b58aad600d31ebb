/*
 * Cycle, DrivingRuleType and HosException each tag every one of their constants with one of these
 * countries.
 */
package com.solnonia.hos.model.impl;

public enum Country {
    USA,
    Canada,
    Mexico
}

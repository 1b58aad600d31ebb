/*
 * Distance units for odometer values, each with a short label to print after a number and a full
 * name.
 */
package com.solnonia.hos.model.impl;

public enum OdometerUnits {
    KILOMETERS("km", "Kilometers"),
    MILES("mi", "Miles");

    private final String label;
    private final String fullName;

    OdometerUnits(String label, String fullName) {
        this.label = label;
        this.fullName = fullName;
    }

    public final String getLabel() {
        return this.label;
    }

    public final String getFullName() {
        return this.fullName;
    }
}

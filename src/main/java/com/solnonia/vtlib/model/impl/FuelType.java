package com.solnonia.vtlib.model.impl;

/**
 * Fuel of a fuel receipt. DIESEL, the second constant, is the default of a new receipt.
 */
public enum FuelType {
    GASOLINE("Gasoline"),
    DIESEL("Diesel"),
    PROPANE("Propane"),
    NATURAL_GAS("Natural Gas");

    private final String label;

    FuelType(String label) {
        this.label = label;
    }

    public final String getLabel() {
        return this.label;
    }
}

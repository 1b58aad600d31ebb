package com.solnonia.hos.units;

/**
 * Speed unit factors. Vehicle bus speeds are in km/h.
 */
public final class SpeedUnitConverter {
    private SpeedUnitConverter() {
    }

    /**
     * Kilometres per mile: turns the default thresholds, given in mph as the ELD rule states
     * them, into km/h.
     */
    public static double defaultFactor() {
        return 1.609344;
    }
}

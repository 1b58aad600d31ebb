/*
 * Lists the places an odometer reading can come from: ECU, GPS or manual entry.
 */
package com.solnonia.hos.model.impl;

public enum OdometerSource {
    ECU,
    GPS,
    Manual
}

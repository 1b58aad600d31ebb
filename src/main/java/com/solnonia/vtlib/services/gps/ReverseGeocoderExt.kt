package com.solnonia.vtlib.services.gps

import com.solnonia.hos.model.impl.OdometerUnits

/**
 * ReverseGeocoder.formatLocation with the unit left out, which defaults to miles.
 */
fun ReverseGeocoder.formatLocation(longForm: Boolean): String = formatLocation(longForm, OdometerUnits.MILES)

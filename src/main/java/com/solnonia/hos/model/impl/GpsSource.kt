/*
 * Lists the sources an asset's positions can come from, each with a display label. labels returns
 * them in declaration order and is rebuilt on each read.
 */
package com.solnonia.hos.model.impl

/**
 * Where an asset's positions come from.
 */
enum class GpsSource(val label: String) {
    MOBILE_DEVICE("Mobile device"),
    VBUS_DEVICE("Vehicle bus device"),
    EITHER_DEVICE("Either device");

    companion object {
        val labels: List<String>
            get() = values().map { it.label }
    }
}

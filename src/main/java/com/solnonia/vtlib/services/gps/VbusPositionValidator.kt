package com.solnonia.vtlib.services.gps

import com.solnonia.vtlib.model.impl.VbusData

/**
 * Tells whether vehicle-bus data carries a position a fix can be made from.
 */
object VbusPositionValidator {

    fun hasValidPosition(vbusData: VbusData?): Boolean {
        return vbusData?.latitude != null && vbusData.longitude != null
    }
}

package com.solnonia.vtlib.model.impl

class VbusData : Model() {
    fun copy(): VbusData = VbusData()

    companion object {
    }
}

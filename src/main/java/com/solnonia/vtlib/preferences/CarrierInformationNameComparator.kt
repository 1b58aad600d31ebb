/*
 * Orders CarrierInformation objects by carrierName using compareValues, so a null name sorts
 * before any non-null name.
 */
package com.solnonia.vtlib.preferences

import com.solnonia.vtlib.model.impl.CarrierInformation

class CarrierInformationNameComparator : Comparator<CarrierInformation> {
    override fun compare(o1: CarrierInformation, o2: CarrierInformation): Int {
        return compareValues(o1.carrierName, o2.carrierName)
    }
}

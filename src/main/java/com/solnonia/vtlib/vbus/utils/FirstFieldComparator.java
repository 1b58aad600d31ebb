/*
 * Orders BLE devices by address for sorting the scan list.
 */
package com.solnonia.vtlib.vbus.utils;

import java.util.Comparator;

import kotlin.comparisons.ComparisonsKt;

public final class FirstFieldComparator<T>
implements Comparator<T> {
    // Descending order by address
    @Override
    public final int compare(T t, T other) {
        String otherAddress = ((BleScanDialogFragment.BleDevice)other).getAddress();
        // The arguments are swapped to reverse the order: for "A" and "B", compare(A, B) gives a
        // positive value, so B comes first.
        return ComparisonsKt.compareValues(otherAddress, ((BleScanDialogFragment.BleDevice)t).getAddress());
    }
}

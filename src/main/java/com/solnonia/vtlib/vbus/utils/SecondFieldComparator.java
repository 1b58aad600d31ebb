/*
 * Orders BLE devices by signal strength for sorting the scan list.
 */
package com.solnonia.vtlib.vbus.utils;

import java.util.Comparator;

import kotlin.comparisons.ComparisonsKt;

public final class SecondFieldComparator<T>
implements Comparator<T> {
    // Descending order by signal strength
    @Override
    public final int compare(T t, T other) {
        // Swapping the arguments puts the stronger signal first: rssi -40 sorts ahead of -70.
        return ComparisonsKt.compareValues(((BleScanDialogFragment.BleDevice)other).getRssi(), ((BleScanDialogFragment.BleDevice)t).getRssi());
    }
}

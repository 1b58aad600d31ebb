/*
 * Orders elements by Bluetooth device name; each element is cast to BluetoothDevice, so any other
 * type fails with ClassCastException.
 */
package com.solnonia.vtlib.vbus.utils;

import android.bluetooth.BluetoothDevice;

import java.util.Comparator;

import kotlin.comparisons.ComparisonsKt;

public final class BluetoothDeviceNameComparator<T> implements Comparator<T> {
   @Override
   public final int compare(T first, T second) {
      // compareValues puts null names before non-null ones and compares the rest by case-sensitive
      // String order.
      return ComparisonsKt.compareValues(((BluetoothDevice) first).getName(), ((BluetoothDevice) second).getName());
   }
}

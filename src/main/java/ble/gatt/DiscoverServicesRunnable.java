/*
 * Wraps one discoverServices() call on the stored BluetoothGatt, so the call can be run later as a
 * Runnable.
 */
package ble.gatt;

import android.bluetooth.BluetoothGatt;

final class DiscoverServicesRunnable implements Runnable {
    final BluetoothGatt gatt;

    DiscoverServicesRunnable(BluetoothGatt gatt) {
        this.gatt = gatt;
    }

    @Override
    public final void run() {
        gatt.discoverServices();
    }
}

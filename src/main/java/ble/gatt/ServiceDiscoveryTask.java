package ble.gatt;

import android.bluetooth.BluetoothGatt;

// Runs after the scan period and repeats service discovery if it has not completed yet.
final class ServiceDiscoveryTask implements Runnable {
    final CalAmpGattCallback callback;
    final BluetoothGatt gatt;

    @Override
    public final void run() {
        if (CalAmpBleDataReader.isServicesDiscovered(this.callback.reader)) {
            // Discovery has completed, so queued handler messages with what code 0 are cleared
            // instead of retrying.
            this.callback.handler.removeMessages(0);
        } else {
            this.gatt.discoverServices();
        }
    }

    ServiceDiscoveryTask(CalAmpGattCallback callback, BluetoothGatt gatt) {
        this.callback = callback;
        this.gatt = gatt;
    }
}

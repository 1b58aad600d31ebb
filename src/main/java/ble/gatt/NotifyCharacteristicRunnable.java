/*
 * When run, wraps the stored platform characteristic in a XirgoBtCharacteristic. It passes that
 * wrapper, with the callback's manager, to the static XirgoBluetoothManager.handleCharacteristic.
 */
package ble.gatt;

import android.bluetooth.BluetoothGattCharacteristic;

import com.solnonia.vtlib.vbus.utils.XirgoBtCharacteristic;

final class NotifyCharacteristicRunnable implements Runnable {
    final BleGattCallback service;
    final BluetoothGattCharacteristic characteristic;

    NotifyCharacteristicRunnable(BleGattCallback service, BluetoothGattCharacteristic characteristic) {
        this.service = service;
        this.characteristic = characteristic;
    }

    @Override
    public final void run() {
        // The manager is read from the callback when the task runs, not when it is built.
        XirgoBluetoothManager.handleCharacteristic(service.manager, new XirgoBtCharacteristic(characteristic));
    }
}

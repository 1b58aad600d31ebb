/*
 * When run, checks whether the callback's manager is ready. If it is, the task removes pending
 * messages with what 0 from the manager's handler. If it is not, the task starts service discovery
 * on the stored gatt again.
 */
package ble.gatt;

import android.bluetooth.BluetoothGatt;

final class ServiceDiscoveryRunnable implements Runnable {
    final BleGattCallback service;
    final BluetoothGatt gatt;

    ServiceDiscoveryRunnable(BleGattCallback service, BluetoothGatt gatt) {
        this.service = service;
        this.gatt = gatt;
    }

    @Override
    public final void run() {
        if (XirgoBluetoothManager.isReady(service.manager)) {
            // Handler.removeMessages(0) drops only queued messages whose what is 0. Other messages
            // and posted runnables stay queued.
            XirgoBluetoothManager.getHandler(service.manager).removeMessages(0);
        } else {
            gatt.discoverServices();
        }
    }
}

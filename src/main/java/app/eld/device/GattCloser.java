/*
 * Runnable that closes the controller's BluetoothGatt when one is set, then clears its connecting
 * and closing flags and drops the gatt reference.
 */
package app.eld.device;

import android.bluetooth.BluetoothGatt;

class GattCloser implements Runnable {
    final EldDevice controller;

    GattCloser(EldDevice c) {
        this.controller = c;
    }

    @Override
    public void run() {
        BluetoothGatt gatt = controller.gatt;
        if (gatt != null){
            gatt.close();
        }
        controller.connecting = false;
        controller.closing = false;
        controller.gatt = null;
    }
}

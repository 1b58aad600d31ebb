/*
 * Receives raw BLE scan results and posts each one as a LeScanTask on the fragment's handler.
 * Filtering and list changes then run on that handler's thread, not in the scan callback.
 */
package com.solnonia.vtlib.vbus.utils;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.Handler;

final class LeScanCallbackAdapter implements BluetoothAdapter.LeScanCallback {
    final BleScanDialogFragment scanner;

    @Override
    public final void onLeScan(BluetoothDevice bluetoothDevice, int rssi, byte[] scanRecord) {
        Handler handler = BleScanDialogFragment.getHandler(scanner);
        // Every result gets its own task carrying the device, rssi and scan record.
        handler.post(new LeScanTask(this, scanRecord, bluetoothDevice, rssi));
    }

    LeScanCallbackAdapter(BleScanDialogFragment bleScanDialogFragment) {
        scanner = bleScanDialogFragment;
    }
}

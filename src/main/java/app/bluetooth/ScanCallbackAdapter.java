/*
 * Forwards each LE scan result to the worker handler as a DeviceMatchTask, passing along the
 * connection and the ReaderFactory that the task uses to build a reader.
 */
package app.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.Handler;

import ble.gatt.ReaderFactory;

final class ScanCallbackAdapter implements BluetoothAdapter.LeScanCallback {
    final BluetoothConnection connection;
    final Handler handler;
    final ReaderFactory readerFactory;

    @Override
    public final void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
        // Posts one task per advertisement; the signal strength and scan record are dropped.
        handler.post(new DeviceMatchTask(this, device));
    }

    ScanCallbackAdapter(BluetoothConnection bluetoothConnection, Handler workerHandler, ReaderFactory factory) {
        this.connection = bluetoothConnection;
        this.handler = workerHandler;
        this.readerFactory = factory;
    }
}

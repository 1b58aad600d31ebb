/*
 * Handles one LE scan result for BluetoothConnection on the worker handler's thread. If the
 * connection is already connected or disposed, the task only stops the scan. Otherwise, when the
 * result's address equals the pending device's, it stops the scan, creates a reader for the
 * pending device and installs it.
 */
package app.bluetooth;

import android.bluetooth.BluetoothDevice;

import kotlin.jvm.internal.Intrinsics;

final class DeviceMatchTask implements Runnable {
    final ScanCallbackAdapter scanCallback;
    final BluetoothDevice scannedDevice;

    @Override
    public final void run() {
        // Checked first so late results cannot build a second reader after connecting or disposal.
        if (this.scanCallback.connection.isConnected() || this.scanCallback.connection.isDisposed()) {
            BluetoothConnection.stopLeScanning(this.scanCallback.connection);
            return;
        }
        BluetoothDevice device = this.scannedDevice;
        Intrinsics.checkExpressionValueIsNotNull(device, "device");
        // Addresses are compared as strings; a result from any other device is ignored and the
        // scan continues.
        if (Intrinsics.areEqual(device.getAddress(), BluetoothConnection.getPendingDevice(this.scanCallback.connection).getAddress())) {
            BluetoothConnection.stopLeScanning(this.scanCallback.connection);
            ScanCallbackAdapter callback = this.scanCallback;
            BluetoothConnection connection = callback.connection;
            // The reader is built from the stored pending device, not the scanned object, although
            // both have the same address here.
            BluetoothConnection.setDataReader2(connection, callback.readerFactory.createPriratiaReader(BluetoothConnection.getPendingDevice(connection)));
            BluetoothConnection connection2 = this.scanCallback.connection;
            connection2.setDataReader(BluetoothConnection.getDataReader2(connection2));
        }
    }

    DeviceMatchTask(ScanCallbackAdapter callback, BluetoothDevice device) {
        scanCallback = callback;
        scannedDevice = device;
    }
}

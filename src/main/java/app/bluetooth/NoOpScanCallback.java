/*
 * Singleton LE scan callback whose onLeScan ignores the device, the signal strength and the scan
 * record.
 */
package app.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

final class NoOpScanCallback implements BluetoothAdapter.LeScanCallback {
    public static final NoOpScanCallback INSTANCE;

    @Override
    public final void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
    }

    static {
        INSTANCE = new NoOpScanCallback();
    }
}

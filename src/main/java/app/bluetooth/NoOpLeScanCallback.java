/*
 * Singleton LE scan callback that ignores every result; StopScanConsumer passes it to stopLeScan.
 */
package app.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

final class NoOpLeScanCallback implements BluetoothAdapter.LeScanCallback {
    public static final NoOpLeScanCallback INSTANCE;

    @Override
    public final void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
    }

    static {
        INSTANCE = new NoOpLeScanCallback();
    }
}

/*
 * Runnable that PacificTrackConnection posts to the worker handler, so a failed tracker connect
 * can be retried later by calling startBluetoothConnection again with the same device.
 */
package app.bluetooth;

import android.bluetooth.BluetoothDevice;

final class ConnectRetryTask implements Runnable {
    final PacificTrackConnection owner;
    final BluetoothDevice device;

    @Override
    public final void run() {
        owner.startBluetoothConnection(device);
    }

    ConnectRetryTask(PacificTrackConnection owner, BluetoothDevice device) {
        this.owner = owner;
        this.device = device;
    }
}

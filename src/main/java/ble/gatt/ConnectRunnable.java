package ble.gatt;

import android.util.Log;

import com.priratia.wqlib.WQServiceClient;

/**
 * Connects by the device address only when the client is initialized and not connected. In
 * every other case it logs the failure.
 */
final class ConnectRunnable implements Runnable {
    final PriratiaVbusSource device;

    @Override
    public final void run() {
        WQServiceClient wqServiceAgain = WQServiceClient.getInstance();
        if (wqServiceAgain.isInitialized()) {
            WQServiceClient wqServiceAgainAgain = WQServiceClient.getInstance();
            if (!wqServiceAgainAgain.isConnected()) {
                WQServiceClient.getInstance().connect(this.device.getBluetoothDevice().getAddress());
                return;
            }
        }

        Log.e(PriratiaVbusSource.getLogTag(this.device), "Failed to connect, Priratia service not started");
    }

    ConnectRunnable(PriratiaVbusSource device) {
        this.device = device;
    }
}

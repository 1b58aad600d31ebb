/*
 * Handles the result of a disconnect request. Success marks the manager DISCONNECTED and then
 * calls notifyDisconnected. Failure only logs the reason code.
 */
package com.solnonia.vtlib.vbus.utils.wifidirect;

import android.net.wifi.p2p.WifiP2pManager;
import android.util.Log;

class DisconnectListener implements WifiP2pManager.ActionListener {
    final WifiDirectManager wifiDirectManager;

    DisconnectListener(WifiDirectManager wifiDirectManager) {
        this.wifiDirectManager= wifiDirectManager;
    }

    @Override
    public void onSuccess() {
        Log.i(WifiDirectManager.TAG, "disconnectFromDevice.onSuccess");
        // State is updated before notifyDisconnected, so code that reads connectionState during
        // that call already sees DISCONNECTED.
        this.wifiDirectManager.connectionState = WifiDirectManager.ConnectionState.DISCONNECTED;
        this.wifiDirectManager.notifyDisconnected();
    }

    @Override
    public void onFailure(int reasonCode) {
        Log.i(WifiDirectManager.TAG, "disconnectFromDevice.onFailure  reasonCode:" + reasonCode);
    }
}

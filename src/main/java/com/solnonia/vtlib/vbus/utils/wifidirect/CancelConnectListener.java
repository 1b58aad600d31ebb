/*
 * Handles the result of cancelling a pending connection. Success marks the shared manager
 * DISCONNECTED. Failure only logs the reason code and leaves connectionState unchanged.
 */
package com.solnonia.vtlib.vbus.utils.wifidirect;

import android.net.wifi.p2p.WifiP2pManager;
import android.util.Log;

class CancelConnectListener implements WifiP2pManager.ActionListener {
    final WifiDirectManager wifiDirectManager;

    CancelConnectListener(WifiDirectManager wifiDirectManager) {
        this.wifiDirectManager= wifiDirectManager;
    }

    @Override
    public void onSuccess() {
        Log.i(WifiDirectManager.TAG, "cancelConnectionRequest.onSuccess");
        this.wifiDirectManager.connectionState= WifiDirectManager.ConnectionState.DISCONNECTED;
    }

    @Override
    public void onFailure(int reasonCode) {
        Log.i(WifiDirectManager.TAG, "cancelConnectionRequest.onFailure  reasonCode:" + reasonCode);
    }
}

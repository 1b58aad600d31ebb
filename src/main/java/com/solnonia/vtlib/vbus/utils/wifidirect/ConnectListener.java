/*
 * Handles the result of a connect request. Success only logs. Failure marks the manager
 * DISCONNECTED and starts peer discovery again.
 */
package com.solnonia.vtlib.vbus.utils.wifidirect;

import android.net.wifi.p2p.WifiP2pManager;
import android.util.Log;

class ConnectListener implements WifiP2pManager.ActionListener {
    final WifiDirectManager wifiDirectManager;

    ConnectListener(WifiDirectManager wifiDirectManager) {
        this.wifiDirectManager= wifiDirectManager;
    }

    @Override
    public void onSuccess() {
        Log.i(WifiDirectManager.TAG, "initiate connectToDevice.onSuccess");
    }

    @Override
    public void onFailure(int reasonCode) {
        Log.i(WifiDirectManager.TAG, "initiate connectToDevice.onFailure");
        // The state is set before discoverPeers, so a later discovery failure passes the
        // DISCONNECTED check in DiscoverPeersListener and schedules its retry.
        wifiDirectManager.connectionState= WifiDirectManager.ConnectionState.DISCONNECTED;

        // restart scanning
        wifiDirectManager.discoverPeers();
    }
}

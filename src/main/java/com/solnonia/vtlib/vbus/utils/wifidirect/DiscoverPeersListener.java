/*
 * Handles the result of starting peer discovery. Success removes any pending discoverRunnable
 * retry from the manager's handler. On failure, P2P_UNSUPPORTED is reported through notifyFailure
 * and ends the attempts. Any other code reposts discoverRunnable after five seconds, but only
 * while the manager is DISCONNECTED.
 */
package com.solnonia.vtlib.vbus.utils.wifidirect;

import android.net.wifi.p2p.WifiP2pManager;
import android.util.Log;

class DiscoverPeersListener implements WifiP2pManager.ActionListener {
    final WifiDirectManager wifiDirectManager;

    DiscoverPeersListener(WifiDirectManager wifiDirectManager) {
        this.wifiDirectManager= wifiDirectManager;
    }

    @Override
    public void onSuccess() {
        Log.i(WifiDirectManager.TAG, "discoverPeers.onSuccess");

        wifiDirectManager.handler.removeCallbacks(wifiDirectManager.discoverRunnable);
    }

    @Override
    public void onFailure(int reasonCode) {
        String reasonCodeStr = "";
        // Labels follow WifiP2pManager's ERROR (0), P2P_UNSUPPORTED (1) and BUSY (2) codes; any
        // other code is logged with an empty label.
        if (reasonCode == 0) reasonCodeStr = "ERROR";
        else if (reasonCode == 1) reasonCodeStr = "P2P_UNSUPPORTED";
        else if (reasonCode == 2) reasonCodeStr = "BUSY";

        Log.i(WifiDirectManager.TAG, "discoverPeers.onFailure reasonCode: " + reasonCode + " " + reasonCodeStr);

        // Unsupported hardware posts no retry, so the only later activity is whatever the failure
        // listeners do.
        if (reasonCode == WifiP2pManager.P2P_UNSUPPORTED) {
            wifiDirectManager.notifyFailure(WifiDirectManager.FailureReason.WIFI_DIRECT_NOT_SUPPORTED, "Wifi Direct is not supported", null);
        } else {
            // retry discovery later while disconnected
            if (wifiDirectManager.connectionState == WifiDirectManager.ConnectionState.DISCONNECTED)
                wifiDirectManager.handler.postDelayed(wifiDirectManager.discoverRunnable, 5000);
        }
    }
}

/*
 * Reacts to a lost Wi-Fi P2P channel. It shows a toast and marks the manager DISCONNECTED. It then
 * posts initializeChannel on the manager's handler five seconds later.
 */
package com.solnonia.vtlib.vbus.utils.wifidirect;

import android.net.wifi.p2p.WifiP2pManager;
import android.widget.Toast;

import app.StringRes;

class ChannelLostListener implements WifiP2pManager.ChannelListener {
    final WifiDirectManager wifiDirectManager;

    ChannelLostListener(WifiDirectManager wifiDirectManager) {
        this.wifiDirectManager= wifiDirectManager;
    }

    @Override
    public void onChannelDisconnected() {
        // we will try again once after a delay
        Toast.makeText(wifiDirectManager.context, wifiDirectManager.context.getString(StringRes.error_channel_lost), Toast.LENGTH_LONG).show();
        wifiDirectManager.connectionState = WifiDirectManager.ConnectionState.DISCONNECTED;

        // Each loss posts one delayed re-initialisation; nothing here removes a retry already
        // pending from an earlier loss.
        wifiDirectManager.handler.postDelayed(() -> wifiDirectManager.initializeChannel(), 5000);
    }
}

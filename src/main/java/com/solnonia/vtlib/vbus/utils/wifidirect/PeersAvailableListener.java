/*
 * Receives each updated peer list and passes a new ArrayList of its devices to notifyPeersChanged.
 * It hands the raw list to handlePeerList only when the manager holds deviceCredentials.
 */
package com.solnonia.vtlib.vbus.utils.wifidirect;

import android.net.wifi.p2p.WifiP2pDeviceList;
import android.net.wifi.p2p.WifiP2pManager;
import android.util.Log;

import java.util.ArrayList;

class PeersAvailableListener implements WifiP2pManager.PeerListListener {
    final WifiDirectManager wifiDirectManager;

    PeersAvailableListener(WifiDirectManager wifiDirectManager) {
        this.wifiDirectManager= wifiDirectManager;
    }

    @Override
    public void onPeersAvailable(WifiP2pDeviceList peers) {
        Log.i(WifiDirectManager.TAG, "onPeersAvailable");
        wifiDirectManager.notifyPeersChanged(new ArrayList<>(peers.getDeviceList()));

        // Without stored credentials, peers are only reported and no attempt is made to pick one
        // from the list.
        if (wifiDirectManager.deviceCredentials != null) {
            wifiDirectManager.handlePeerList(peers);
        }
    }
}

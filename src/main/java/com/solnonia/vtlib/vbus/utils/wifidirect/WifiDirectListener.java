package com.solnonia.vtlib.vbus.utils.wifidirect;

import android.net.wifi.p2p.WifiP2pDevice;

import java.net.InetAddress;
import java.util.List;

/**
 * Receives updates to the Wifi Direct connection state.
 */
public interface WifiDirectListener {

    /**
     * Called when the local device changes.
     * @param localDevice the local device.
     */
    void onMyDeviceChanged(WifiP2pDevice localDevice);

    /**
     * Called when the list of peers changes.
     * @param peers the list of peers.
     */
    void onPeersChanged(List<WifiP2pDevice> peers);

    /**
     * Called when the peer to peer network is connected.
     * @param groupOwnerAddress the address of the group owner.
     */
    void onConnected(InetAddress groupOwnerAddress);

    /**
     * Called when the peer to peer network is disconnected.
     */
    void onDisconnected();

    /**
     * Called when there is a failure to the peer to peer network.
     * @param reason the reason for the failure.
     */
    void onFailure(WifiDirectManager.FailureReason reason, String message, Throwable cause);

}

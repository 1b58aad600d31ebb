/*
 * Maintains a Wi-Fi Direct link to the device whose address and PIN come from the VbusVehicle
 * credentials, and reports each change to registered WifiDirectListener objects. The constructor
 * initializes a P2P channel on the main looper and registers a broadcast receiver, and from then
 * on the receiver drives the work. It records P2P and discovery state, asks for the peer list when
 * peers change or discovery stops, and moves connectionState to CONNECTED or back to DISCONNECTED.
 * handlePeerList picks the matching peer, and connectToDevice marks the state PENDING_CONNECT
 * before it asks the framework to connect. dispose must be the last call, because it unregisters
 * the receiver and drops all listeners.
 */
package com.solnonia.vtlib.vbus.utils.wifidirect;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.NetworkInfo;
import android.net.wifi.WpsInfo;
import android.net.wifi.p2p.WifiP2pConfig;
import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pDeviceList;
import android.net.wifi.p2p.WifiP2pInfo;
import android.net.wifi.p2p.WifiP2pManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.solnonia.vtlib.app.VtApplication;
import com.solnonia.vtlib.preferences.VtDevicePreferences;
import com.solnonia.vtlib.services.service_vbus.VbusVehicle;

import java.lang.reflect.Method;
import java.net.InetAddress;
import java.util.List;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Manages Wifi Direct to the ELD device.
 * The manager sends updates to connection status to registered listeners.
 */
public class WifiDirectManager {

    static final String TAG = "i";

    /**
     * Moves from DISCONNECTED to PENDING_CONNECT in connectToDevice, to CONNECTED on a connected
     * broadcast, and back to DISCONNECTED on any disconnected broadcast; handlePeerList only acts
     * while it is DISCONNECTED.
     */
    ConnectionState connectionState = ConnectionState.DISCONNECTED;

    /**
     * Because this is a copy-on-write set, a listener can add or remove listeners inside a
     * callback without breaking the loop in progress, and adding the same listener twice registers
     * it only once.
     */
    private final CopyOnWriteArraySet<WifiDirectListener> listeners = new CopyOnWriteArraySet<>();
    Context context;
    private WifiP2pManager wifiP2pManager;
    private WifiP2pManager.Channel channel;
    /**
     * Bound to the main looper, the same looper the P2P channel callbacks run on.
     */
    final Handler handler;
    private WifiP2pDevice myDevice;
    final VbusVehicle deviceCredentials;

    private BroadcastReceiver receiver;
    /**
     * Runnable that starts a new discovery, in a form that can be posted to handler.
     */
    final Runnable discoverRunnable = this::discoverPeers;

    /**
     * Holds the last EXTRA_DISCOVERY_STATE and EXTRA_WIFI_STATE values from the broadcasts, or -1
     * when the extra is missing; both stay 0 until the first broadcast, so before then neither
     * counts as stopped or enabled.
     */
    private int discoveryState;
    private int wifiP2pState;
    /**
     * Both listeners hold this manager; peerListListener is where the receiver's requestPeers
     * calls deliver their results.
     */
    private WifiP2pManager.ChannelListener channelListener = new ChannelLostListener(this);
    private WifiP2pManager.PeerListListener peerListListener = new PeersAvailableListener(this);
    private VtDevicePreferences devicePreferences;

    public enum FailureReason {
        WIFI_DIRECT_UNKNOWN_ERROR,
        WIFI_DIRECT_NOT_SUPPORTED,
        WIFI_DIRECT_DISABLED,
        WIFI_DIRECT_DEVICE_NOT_REACHABLE,
        WIFI_DIRECT_CONNECTION_FAILED
    }

    /**
     * Each notify method calls every registered listener synchronously on the calling thread,
     * which is the main thread when a broadcast triggers it.
     */
    private void notifyMyDeviceChanged() {
        Log.i(TAG, "sendWifiP2pMyDeviceChanged");
        for (WifiDirectListener l : listeners) l.onMyDeviceChanged(myDevice);
    }

    private void notifyConnected(InetAddress groupOwnerAddress) {
        Log.i(TAG, "sendWifiP2pConnected");
        for (WifiDirectListener l : listeners) l.onConnected(groupOwnerAddress);
    }

    void notifyPeersChanged(List<WifiP2pDevice> p2pDevices) {
        Log.i(TAG, "sendWifiP2pPeersChanged");
        for (WifiDirectListener l : listeners) l.onPeersChanged(p2pDevices);
    }


    final void notifyDisconnected() {
        Log.i(TAG, "sendWifiP2pDisconnected");
        for (WifiDirectListener l : listeners) l.onDisconnected();
    }

    final void notifyFailure(FailureReason reason, String message, Throwable cause) {
        Log.i(TAG, "sendWifiP2pFailure");
        for (WifiDirectListener l : listeners) l.onFailure(reason, message, cause);
    }

    /**
     * Keeps the application context rather than the caller's context. The channel is initialized
     * before the receiver is registered because broadcasts handled right after registration
     * already call requestPeers and discoverPeers on that channel.
     */
    public WifiDirectManager(Context context, VbusVehicle deviceCredentials) {
        this.context = context.getApplicationContext();
        this.handler = new Handler(Looper.getMainLooper());
        this.wifiP2pManager = (WifiP2pManager) context.getSystemService(Context.WIFI_P2P_SERVICE);
        this.deviceCredentials = deviceCredentials;
        receiver = new WifiDirectReceiver();
        // devicePreferences later decides whether disconnectFromDevice really tears the group
        // down.
        devicePreferences = VtApplication.instance.getAppComponent().getDevicePreferences();
        initializeChannel();
        registerReceiver();
    }

    /**
     * Registers for exactly the five P2P actions that WifiDirectReceiver handles.
     */
    private void registerReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(WifiP2pManager.WIFI_P2P_STATE_CHANGED_ACTION);
        intentFilter.addAction(WifiP2pManager.WIFI_P2P_PEERS_CHANGED_ACTION);
        intentFilter.addAction(WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION);
        intentFilter.addAction(WifiP2pManager.WIFI_P2P_DISCOVERY_CHANGED_ACTION);
        intentFilter.addAction(WifiP2pManager.WIFI_P2P_THIS_DEVICE_CHANGED_ACTION);
        context.registerReceiver(receiver, intentFilter);
    }

    final void initializeChannel() {
        Log.i(TAG, "initializeChannel");
        // channelListener is told if the framework loses this channel; calling this method again
        // replaces the channel, and later calls use the new one.
        channel = wifiP2pManager.initialize(context, Looper.getMainLooper(), channelListener);
    }

    /**
     * Takes a full peer list; if a connect is already pending or established, the list is ignored.
     */
    void handlePeerList(WifiP2pDeviceList peers) {
        if (connectionState != ConnectionState.DISCONNECTED) {
            // Already sent connect request, no point in trying again with new peer list.
            return;
        }

        // The MAC comparison ignores case, so "AA:BB:..." in the list matches "aa:bb:..." in the
        // credentials; the first match is connected with the credential PIN and the loop stops.
        boolean eldPresent = false;
        for (WifiP2pDevice device : peers.getDeviceList()) {
            if (device.deviceAddress.equalsIgnoreCase(deviceCredentials.getEldMacAddress())) {
                connectToDevice(device, deviceCredentials.getEldPin());
                eldPresent = true;
                break;
            }
        }

        // Fail if our assigned ELD is not among the peers.
        if (discoveryState == WifiP2pManager.WIFI_P2P_DISCOVERY_STOPPED &&
                wifiP2pState == WifiP2pManager.WIFI_P2P_STATE_ENABLED && !eldPresent) {
            // Failure is reported only when discovery has stopped and P2P is enabled. For example,
            // a list without the device while discoveryState is STOPPED and wifiP2pState is
            // ENABLED gives DEVICE_NOT_REACHABLE, but the same list while discovery is still
            // STARTED gives nothing.
            Log.i(TAG, "Wifi Direct Device not reachable");
            notifyFailure(FailureReason.WIFI_DIRECT_DEVICE_NOT_REACHABLE, "Wifi Direct Device not reachable", null);
        }
    }

    private void connectToDevice(WifiP2pDevice device, String pin) {
        Log.i(TAG, "connectToDevice");
        // Returns early if already connected; otherwise the state becomes PENDING_CONNECT before
        // the request, so later peer lists are ignored and a disconnected broadcast is reported as
        // a connection failure.
        if (connectionState == ConnectionState.CONNECTED) return;

        connectionState = ConnectionState.PENDING_CONNECT;

        WifiP2pConfig config = new WifiP2pConfig();
        config.deviceAddress = device.deviceAddress;
        // Uses push-button setup when the peer supports it; otherwise uses keypad setup with the
        // supplied PIN.
        if (device.wpsPbcSupported()) {
            config.wps.setup = WpsInfo.PBC;
        } else {
            config.wps.setup = WpsInfo.KEYPAD;
            config.wps.pin = pin;
        }

        // ConnectListener gets only the result of the request; the actual link state still arrives
        // through the connection broadcast.
        wifiP2pManager.connect(channel, config, new ConnectListener(this));
    }

    private void unregisterAndDisconnect() {
        // The receiver is unregistered first, so no later disconnected broadcast reaches this
        // manager; that is why listeners are told of the disconnect directly here.
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered, so this path can run only once per manager.
        context.unregisterReceiver(receiver);
        if (connectionState == ConnectionState.CONNECTED) {
            disconnectFromDevice();
            notifyDisconnected();
            connectionState = ConnectionState.DISCONNECTED;
        } else if (connectionState == ConnectionState.PENDING_CONNECT) {
            // A pending request is cancelled, and connectionState stays PENDING_CONNECT.
            cancelConnectionRequest();
        }
    }

    public void discoverPeers() {
        Log.i(TAG, "discoverPeers");
        // DiscoverPeersListener gets only the result of the request; found peers arrive later
        // through the peers and discovery broadcasts.
        wifiP2pManager.discoverPeers(channel, new DiscoverPeersListener(this));
    }

    /**
     * Stops receiving broadcasts and ends or cancels any connection before dropping listeners, so
     * the notifications sent during teardown still reach them.
     */
    public void dispose() {
        Log.i(TAG, "Disposing of " + TAG);
        unregisterAndDisconnect();
        listeners.clear();
    }

    public void addListener(WifiDirectListener l) {
        listeners.add(l);
    }

    public void removeListener(WifiDirectListener l) {
        listeners.remove(l);
    }

    public void cancelConnectionRequest() {
        Log.i(TAG, "cancelConnectionRequest");
        wifiP2pManager.cancelConnect(channel, new CancelConnectListener(this));
    }

    private void disconnectFromDevice() {
        // When the preference says vbus was started before, the group and persistent groups are
        // kept, yet unregisterAndDisconnect still notifies listeners and sets DISCONNECTED.
        if (devicePreferences.isVbusPreviouslyStarted()) {
            return;
        }
        Log.i(TAG, "disconnectFromDevice");
        wifiP2pManager.removeGroup(channel, new DisconnectListener(this));
        removePersistentGroups();
    }

    private void removePersistentGroups() {
        try {
            // deletePersistentGroup is looked up by name through reflection and called with
            // network ids 0 through 31 and a null listener; if no public method has that name,
            // nothing is removed and nothing is reported.
            for (Method m : WifiP2pManager.class.getMethods()) {
                if (m.getName().equals("deletePersistentGroup")) {
                    // Delete any persistent group
                    for (int netid = 0; netid < 32; netid++) {
                        m.invoke(wifiP2pManager, channel, netid, null);
                    }
                }
            }
        } catch (Exception e) {
            // An exception from any single id ends the whole loop and is reported as an unknown
            // error.
            Log.e(TAG, "Error removing wifi direct persistent groups", e);
            notifyFailure(FailureReason.WIFI_DIRECT_UNKNOWN_ERROR, "Error removing wifi direct persistent groups", e);
        }
    }

    enum ConnectionState {CONNECTED, PENDING_CONNECT, DISCONNECTED}

    /**
     * Translates the action string into a code from 0 to 4 and then acts on that code; unknown
     * actions get -1 and match no case in the second switch.
     */
    private class WifiDirectReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            int actionCode;
            switch (action) {
                case WifiP2pManager.WIFI_P2P_STATE_CHANGED_ACTION:
                    actionCode = 0;
                    break;
                case WifiP2pManager.WIFI_P2P_DISCOVERY_CHANGED_ACTION:
                    actionCode = 1;
                    break;
                case WifiP2pManager.WIFI_P2P_PEERS_CHANGED_ACTION:
                    actionCode = 2;
                    break;
                case WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION:
                    actionCode = 3;
                    break;
                case WifiP2pManager.WIFI_P2P_THIS_DEVICE_CHANGED_ACTION:
                    actionCode = 4;
                    break;
                default:
                    actionCode = -1;
            }

            switch (actionCode) {
                case 0: // WIFI_P2P_STATE_CHANGED_ACTION
                    wifiP2pState = intent.getIntExtra(WifiP2pManager.EXTRA_WIFI_STATE, -1);
                    Log.i(TAG,
                          "WiFiDirectBroadcastReceiver.WIFI_P2P_STATE_CHANGED_ACTION state:" +
                          wifiP2pState);
                    // Only the disabled state is reported; enabling produces no listener call.
                    if (wifiP2pState == WifiP2pManager.WIFI_P2P_STATE_DISABLED) {
                        notifyFailure(FailureReason.WIFI_DIRECT_DISABLED, "Wifi direct disabled", null);
                    }
                    break;
                case 1: //WIFI_P2P_DISCOVERY_CHANGED_ACTION
                    int oldDiscoveryState = discoveryState;
                    discoveryState = intent.getIntExtra(WifiP2pManager.EXTRA_DISCOVERY_STATE, -1);
                    Log.i(TAG,
                          "WiFiDirectBroadcastReceiver.WIFI_P2P_DISCOVERY_CHANGED_ACTION state:" +
                          discoveryState);
                    // The peer list is requested only on the change from STARTED to STOPPED, so a
                    // repeated STOPPED broadcast does not request it again.
                    if (oldDiscoveryState == WifiP2pManager.WIFI_P2P_DISCOVERY_STARTED &&
                            discoveryState == WifiP2pManager.WIFI_P2P_DISCOVERY_STOPPED) {
                        // Discovery has stopped, request the peers it found.
                        wifiP2pManager.requestPeers(channel, peerListListener);
                    }
                    break;
                case 2: // WIFI_P2P_PEERS_CHANGED_ACTION
                    Log.i(TAG, "WiFiDirectBroadcastReceiver.WIFI_P2P_PEERS_CHANGED_ACTION");
                    // Every peer change asks for the list; handlePeerList drops it unless the
                    // state is DISCONNECTED.
                    wifiP2pManager.requestPeers(channel, peerListListener);
                    break;
                case 3: // WIFI_P2P_CONNECTION_CHANGED_ACTION
                    Log.i(TAG, "WiFiDirectBroadcastReceiver.WIFI_P2P_CONNECTION_CHANGED_ACTION");

                    NetworkInfo networkInfo = intent.getParcelableExtra(
                            WifiP2pManager.EXTRA_NETWORK_INFO);

                    if (networkInfo.isConnected()) {
                        // we are connected with the other device
                        Log.i(TAG, "P2P connection changed: connected");
                        // The state is set before listeners are notified, so their callbacks
                        // already see CONNECTED.
                        connectionState = ConnectionState.CONNECTED;

                        WifiP2pInfo wifiP2pInfo = intent.getParcelableExtra(
                                WifiP2pManager.EXTRA_WIFI_P2P_INFO);
                        notifyConnected(wifiP2pInfo.groupOwnerAddress);
                    } else {
                        // It's a disconnect
                        Log.i(TAG, "P2P connection changed: disconnected");
                        // What is reported depends on the prior state: CONNECTED gives
                        // onDisconnected, PENDING_CONNECT gives a connection failure, and
                        // DISCONNECTED gives neither.
                        if (connectionState == ConnectionState.CONNECTED) {
                            notifyDisconnected();
                        }
                        if (connectionState == ConnectionState.PENDING_CONNECT) {
                            notifyFailure(
                                    FailureReason.WIFI_DIRECT_CONNECTION_FAILED, "Connection Failure",
                                    null);
                        }
                        connectionState = ConnectionState.DISCONNECTED;
                        // Discovery restarts after every disconnected broadcast, and the peer list
                        // it yields can lead handlePeerList to connect again.
                        discoverPeers();
                    }
                    break;
                case 4: // WIFI_P2P_THIS_DEVICE_CHANGED_ACTION
                    Log.i(TAG, "WiFiDirectBroadcastReceiver.WIFI_P2P_THIS_DEVICE_CHANGED_ACTION");
                    // myDevice is replaced first, because notifyMyDeviceChanged sends the field
                    // and not a parameter.
                    myDevice = intent.getParcelableExtra(WifiP2pManager.EXTRA_WIFI_P2P_DEVICE);
                    notifyMyDeviceChanged();
                    break;
            }
        }
    }
}

/*
 * Waits for the device's Wi-Fi network to become the active connection, then starts the socket
 * connection once.
 */
package app.bluetooth;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;

class NetworkChangeReceiver extends BroadcastReceiver {
    final WifiConnection wifiConnection;

    NetworkChangeReceiver(WifiConnection wifiConnection) {
        super();
        this.wifiConnection = wifiConnection;
    }

    // Starts the device connection once the device's Wi-Fi network is active
    @Override
    public void onReceive(Context context, Intent intent) {
        NetworkInfo netInfo = this.wifiConnection.connectivityManager.getActiveNetworkInfo();
        // Quotes are stripped because the platform may report the SSID in quotes while networkName
        // has none; any other network, or a link that is down, is ignored.
        if (netInfo != null && netInfo.isConnected() && netInfo.getExtraInfo() != null && netInfo.getExtraInfo().replace("\"", "").equals(this.wifiConnection.networkName)) {
            // Unregistered before posting so later broadcasts cannot start a second connection.
            this.wifiConnection.getContext().unregisterReceiver(this.wifiConnection.networkReceiver);
            // Posted to the worker handler so the blocking socket open runs off the thread that
            // delivers the broadcast.
            this.wifiConnection.getWorkerHandler().post(() -> WifiConnection.startLytxConnection(this.wifiConnection, netInfo));
        }
    }
}

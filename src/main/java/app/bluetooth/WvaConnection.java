/*
 * Runs a vehicle data connection over Wi-Fi peer-to-peer. onStart creates a WifiDirectManager for
 * the selected vehicle and registers this object as its listener. When the manager reports a
 * connection, a Digi reader is built for the peer's address and installed as the data reader. A
 * lost connection is reported as a retrying status, and failure, own-device and peer-list
 * callbacks are ignored. dispose tears down the superclass first, then the manager.
 */
package app.bluetooth;

import android.net.wifi.p2p.WifiP2pDevice;
import android.os.Handler;
import android.util.Log;

import ble.gatt.ReaderFactory;
import app.driverhistory.EventFactory;

import com.solnonia.vtlib.model.IUserSession;
import com.solnonia.vtlib.preferences.VtDevicePreferences;
import com.solnonia.vtlib.provider.dao.DeviceManagerConnectionDbHelper;
import com.solnonia.vtlib.provider.dao.EldMalfunctionDao;
import com.solnonia.vtlib.services.service_vbus.VbusVehicle;
import com.solnonia.vtlib.vbus.utils.wifidirect.WifiDirectListener;
import com.solnonia.vtlib.vbus.utils.wifidirect.WifiDirectManager;

import java.net.InetAddress;
import java.util.List;

public class WvaConnection extends AbstractVbusDeviceManager implements WifiDirectListener {

    private static final String tag = "x";

    /**
     * Stays null until onStart runs and is replaced on every start.
     */
    private WifiDirectManager client;

    WvaConnection(VbusVehicle selectedVehicle, IUserSession userSession, Handler workerHandler, DeviceManagerConnectionDbHelper connectionStatusDbHelper, EldMalfunctionDao eldMalfunctionDbHelper, VtDevicePreferences preferences, ReaderFactory dataReaderFactory, EventFactory eventFactory) {
        super(selectedVehicle, userSession, workerHandler, connectionStatusDbHelper, eldMalfunctionDbHelper, preferences, dataReaderFactory, eventFactory);
    }


    @Override // WifiDirectListener
    public void onConnected(InetAddress inetAddress) {
        // Each connect builds a new reader for the reported address and replaces the current one.
        setDataReader(getDataReaderFactory().createDigiReader(inetAddress));
    }

    @Override // AbstractVbusDeviceManager
    public void dispose() {
        // Superclass teardown runs before the Wi-Fi manager is disposed.
        super.dispose();
        Log.v(tag, "Disposing of " + tag);
        client.dispose();
    }

    @Override // WifiDirectListener
    public void onDisconnected() {
        // The status text says a retry is under way; this method starts none itself.
        notifyStatus("Lost WVA Connection. Retrying...", true);
    }

    @Override // WifiDirectListener
    public void onFailure(WifiDirectManager.FailureReason failureReason, String str, Throwable th) {
    }

    @Override // WifiDirectListener
    public void onMyDeviceChanged(WifiP2pDevice myDevice) {
    }

    @Override // WifiDirectListener
    public void onPeersChanged(List<WifiP2pDevice> list) {
    }

    @Override
    protected void onStart() {
        // Registering this object means the connection events come back through onConnected and
        // onDisconnected above.
        client = new WifiDirectManager(getContext(), getSelectedVehicle());
        client.addListener(this);
    }
}

package app.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.os.Handler;
import android.util.Log;

import app.driverhistory.EventFactory;
import ble.gatt.Lifecycle;
import ble.gatt.ReaderFactory;
import com.garmelix.terminalio.TIOManager;
import com.garmelix.terminalio.TIOManagerCallback;
import com.garmelix.terminalio.TIOPeripheral;

import com.solnonia.vtlib.model.IUserSession;
import com.solnonia.vtlib.preferences.VtDevicePreferences;
import com.solnonia.vtlib.provider.dao.DeviceManagerConnectionDbHelper;
import com.solnonia.vtlib.provider.dao.EldMalfunctionDao;
import com.solnonia.vtlib.services.service_vbus.VbusVehicle;

import java.io.InvalidObjectException;
import java.util.Objects;

/**
 * Finds the peripheral through TIOManager, then builds the reader. If the peripheral is not found
 * yet, this object is registered with the manager, and onPeripheralFound finishes the connection later.
 */
public final class GarmelixConnection extends DeviceConnection implements TIOManagerCallback {
    private final String logTag = GarmelixConnection.class.getSimpleName();

    private BluetoothDevice targetDevice;
    private TIOManager tioManager;

    public GarmelixConnection(
            VbusVehicle selectedVehicle,
            IUserSession userSession,
            Handler workerHandler,
            DeviceManagerConnectionDbHelper connectionStatusDbHelper,
            EldMalfunctionDao eldMalfunctionDbHelper,
            VtDevicePreferences devicePrefs,
            ReaderFactory dataReaderFactory,
            EventFactory eventFactory
    ) {
        super(selectedVehicle, userSession, workerHandler, connectionStatusDbHelper, eldMalfunctionDbHelper, devicePrefs, dataReaderFactory, eventFactory);

        // TIOManager.initialize receives the context before getInstance is read. Keep this order.
        TIOManager.initialize(getContext());
        TIOManager manager = TIOManager.getInstance();
        tioManager = manager;
    }

    @Override
    protected void startBluetoothConnection(BluetoothDevice btDevice) {
        targetDevice = btDevice;

        // A null lookup by address sends the start through the callback path. Otherwise the reader
        // is built at once.
        if (tioManager.findPeripheral(targetDevice.getAddress()) == null) {
            // peripheral not known yet; the connection is made from the callback once it is found
            tioManager.startScan((TIOManagerCallback) this);
        } else {
            tioManager.savePeripherals();

            // createDeviceConnection looks the peripheral up again by address, so it must still be
            // known to the manager here.
            setDataReader(createDeviceConnection(targetDevice));
        }
    }

    @Override
    protected Lifecycle createDeviceConnection(BluetoothDevice btDevice) {
        TIOPeripheral peripheral = tioManager.findPeripheral(btDevice.getAddress());
        return getDataReaderFactory().createTioReader(peripheral);
    }

    @Override
    public void dispose() {
        try {
            // makes the catch below legal Java
            if (false) {
                throw (InvalidObjectException) null;
            }
            tioManager.stopScan();
        } catch (InvalidObjectException e) {
            Log.e(logTag, "Error stopping the scan, there was no scan running", e);
        } finally {
            // Runs whether or not stopScan() threw, and always before super.dispose().
            tioManager.done();
        }
        super.dispose();
    }

    @Override
    public void onPeripheralFound(TIOPeripheral peripheral) {
        String address = null;
        if (peripheral != null) {
            address = peripheral.getAddress();
        }
        // A null peripheral gives a null address, which never equals the target's address, so it
        // is ignored. targetDevice must already be set by startBluetoothConnection, or getAddress
        // throws NullPointerException.
        if (Objects.equals(address, targetDevice.getAddress())) {
            tioManager.stopScan();

            setDataReader(createDeviceConnection(targetDevice));
        }
    }

    @Override
    public void onPeripheralUpdate(TIOPeripheral peripheral) {
    }

}

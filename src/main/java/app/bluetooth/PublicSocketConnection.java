/*
 * Serial-port socket connection that builds the same kind of reader as DirectSocketConnection: the
 * connected socket is wrapped in a BluetoothConnection and handed to the factory's classic reader.
 */
package app.bluetooth;

import android.bluetooth.BluetoothSocket;
import android.os.Handler;

import app.driverhistory.EventFactory;
import app.transport.stream.BluetoothConnection;
import ble.gatt.Lifecycle;
import ble.gatt.ReaderFactory;

import com.solnonia.vtlib.model.IUserSession;
import com.solnonia.vtlib.preferences.VtDevicePreferences;
import com.solnonia.vtlib.provider.dao.DeviceManagerConnectionDbHelper;
import com.solnonia.vtlib.provider.dao.EldMalfunctionDao;
import com.solnonia.vtlib.services.service_vbus.VbusVehicle;

/**
 * Manages a Bluetooth connection over a serial port socket connection.
 */
public final class PublicSocketConnection extends SocketConnection {
    /**
     * Forwards every dependency to SocketConnection and adds no state.
     */
    public PublicSocketConnection(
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
    }

    /**
     * Declared public, widening the protected abstract method, so code outside the class hierarchy
     * can also build a reader from a socket it has connected.
     */
    @Override
    public Lifecycle createSocketConnection(BluetoothSocket btSocket) {
        return getDataReaderFactory().createClassicReader(new BluetoothConnection(btSocket));
    }
}

/*
 * Concrete socket connection: once SocketConnection has connected an RFCOMM socket, this class
 * wraps it in a BluetoothConnection stream and asks the factory for a classic reader over that
 * stream.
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

public final class DirectSocketConnection extends SocketConnection {
    public DirectSocketConnection(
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

    @Override
    protected Lifecycle createSocketConnection(BluetoothSocket btSocket) {
        // btSocket arrives already connected from SocketConnection.startBluetoothConnection, which
        // installs the returned reader with setDataReader; on a failed connect this method is
        // never reached.
        return getDataReaderFactory().createClassicReader(new BluetoothConnection(btSocket));
    }
}

/*
 * Concrete device connection that builds its data reader through the factory's BLE reader for the
 * chosen device, and relies on DeviceConnection to install that reader when the connection starts.
 */
package app.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.os.Handler;

import app.driverhistory.EventFactory;
import ble.gatt.Lifecycle;
import ble.gatt.ReaderFactory;

import com.solnonia.vtlib.model.IUserSession;
import com.solnonia.vtlib.preferences.VtDevicePreferences;
import com.solnonia.vtlib.provider.dao.DeviceManagerConnectionDbHelper;
import com.solnonia.vtlib.provider.dao.EldMalfunctionDao;
import com.solnonia.vtlib.services.service_vbus.VbusVehicle;

public final class DirectDeviceConnection extends DeviceConnection {
    public DirectDeviceConnection(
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
    protected Lifecycle createDeviceConnection(BluetoothDevice btDevice) {
        // Called from DeviceConnection.startBluetoothConnection; the device goes as-is to
        // createBleReader, and the factory comes from the arguments given to the base service's
        // constructor.
        return getDataReaderFactory().createBleReader(btDevice);
    }

}

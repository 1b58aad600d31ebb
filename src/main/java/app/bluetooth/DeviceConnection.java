/*
 * Base for Bluetooth connections whose data reader is built directly from the BluetoothDevice: the
 * start step hands the device to the subclass factory and installs the returned Lifecycle as the
 * data reader, with no socket opened here.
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

/**
 * Passes every dependency to BluetoothConnectionService unchanged; this class keeps no state of
 * its own.
 */
public abstract class DeviceConnection extends BluetoothConnectionService {
    public DeviceConnection(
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
    protected void startBluetoothConnection(BluetoothDevice btDevice) {
        // The reader from the subclass replaces the data reader right away. GarmelixConnection
        // overrides this to wait until its peripheral is found.
        setDataReader(createDeviceConnection(btDevice));
    }

    /**
     * Subclasses return the reader for btDevice; startBluetoothConnection passes the returned
     * value unchanged to setDataReader.
     */
    protected abstract Lifecycle createDeviceConnection(BluetoothDevice btDevice);
}

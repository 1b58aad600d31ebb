/*
 * Concrete manager for a standard Bluetooth LE vehicle bus device. Its createDeviceConnection
 * builds a BLE reader from the reader factory for each BluetoothDevice it is given. The
 * constructor only forwards all dependencies to the superclass.
 */
package app.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.os.Handler;

import ble.gatt.Lifecycle;
import ble.gatt.ReaderFactory;

import app.driverhistory.EventFactory;

import com.solnonia.vtlib.model.IUserSession;
import com.solnonia.vtlib.preferences.VtDevicePreferences;
import com.solnonia.vtlib.provider.dao.DeviceManagerConnectionDbHelper;
import com.solnonia.vtlib.provider.dao.EldMalfunctionDao;
import com.solnonia.vtlib.services.service_vbus.VbusVehicle;

public final class StandardBluetoothDeviceManager extends DeviceConnection {

    /**
     * Each call creates a new BLE reader for the given device.
     */
    @Override
    protected Lifecycle createDeviceConnection(BluetoothDevice btDevice) {
        return this.getDataReaderFactory().createBleReader(btDevice);
    }

    public StandardBluetoothDeviceManager(VbusVehicle selectedVehicle, IUserSession userSession, Handler workerHandler,
                                          DeviceManagerConnectionDbHelper connectionStatusDbHelper,
                                          EldMalfunctionDao eldMalfunctionDbHelper, VtDevicePreferences devicePrefs,
                                          ReaderFactory dataReaderFactory, EventFactory eventFactory) {
        super(selectedVehicle, userSession, workerHandler, connectionStatusDbHelper, eldMalfunctionDbHelper,
                devicePrefs, dataReaderFactory, eventFactory);
    }
}

/*
 * Connection for the XIRGO device type. The device-connection base supplies the Bluetooth
 * handling, and this class only says that the device's lifecycle is a generic BLE reader from the
 * shared reader factory.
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

public final class XirgoConnection extends DeviceConnection {

    @Override
    protected Lifecycle createDeviceConnection(BluetoothDevice btDevice) {
        return this.getDataReaderFactory().createBleReader(btDevice);
    }

    /**
     * Passes every collaborator unchanged to the DeviceConnection base.
     */
    public XirgoConnection(VbusVehicle selectedVehicle, IUserSession userSession, Handler workerHandler, DeviceManagerConnectionDbHelper connectionStatusDbHelper, EldMalfunctionDao eldMalfunctionDbHelper, VtDevicePreferences devicePrefs, ReaderFactory dataReaderFactory, EventFactory eventFactory) {
        super(selectedVehicle, userSession, workerHandler, connectionStatusDbHelper, eldMalfunctionDbHelper, devicePrefs, dataReaderFactory, eventFactory);
    }
}

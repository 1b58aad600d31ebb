/*
 * Supplies the USB accessory variant of UsbAccessoryConnection, which turns a ParcelFileDescriptor
 * into a data reader. The descriptor is wrapped in a ParcelFileConnection stream adapter and
 * handed to the shared ReaderFactory, which builds a serial reader over it; opening the accessory,
 * lifecycle and status handling stay in the superclass.
 */
package app.bluetooth;

import android.os.Handler;
import android.os.ParcelFileDescriptor;

import ble.gatt.Lifecycle;
import ble.gatt.ReaderFactory;
import app.transport.stream.ParcelFileConnection;
import app.driverhistory.EventFactory;

import com.solnonia.vtlib.model.IUserSession;
import com.solnonia.vtlib.preferences.VtDevicePreferences;
import com.solnonia.vtlib.provider.dao.DeviceManagerConnectionDbHelper;
import com.solnonia.vtlib.provider.dao.EldMalfunctionDao;
import com.solnonia.vtlib.services.service_vbus.VbusVehicle;

public final class ParcelFileDescriptorConnection extends UsbAccessoryConnection {
    public ParcelFileDescriptorConnection(VbusVehicle selectedVehicle, IUserSession userSession, Handler workerHandler,
                                          DeviceManagerConnectionDbHelper connectionStatusDbHelper, EldMalfunctionDao eldMalfunctionDbHelper,
                                          VtDevicePreferences devicePrefs, ReaderFactory dataReaderFactory, EventFactory eventFactory) {
        super(selectedVehicle, userSession, workerHandler, connectionStatusDbHelper, eldMalfunctionDbHelper, devicePrefs, dataReaderFactory, eventFactory);
    }

    @Override
    protected Lifecycle createConnection(ParcelFileDescriptor parcelFileDescriptor) {
        // Each call wraps the descriptor in a new stream connection and builds a serial reader on
        // it, so the reader reads and writes through that file descriptor.
        return getDataReaderFactory().createSerialReader(new ParcelFileConnection(parcelFileDescriptor));
    }
}

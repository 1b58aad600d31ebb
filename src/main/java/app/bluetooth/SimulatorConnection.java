/*
 * Connection used for the SIMULATOR device type: it runs the base connect steps and then installs
 * a simulator data reader from the shared reader factory in place of real device I/O.
 */
package app.bluetooth;

import android.os.Handler;

import ble.gatt.ReaderFactory;

import app.driverhistory.EventFactory;

import com.solnonia.vtlib.model.IUserSession;
import com.solnonia.vtlib.preferences.VtDevicePreferences;
import com.solnonia.vtlib.provider.dao.DeviceManagerConnectionDbHelper;
import com.solnonia.vtlib.provider.dao.EldMalfunctionDao;
import com.solnonia.vtlib.services.service_vbus.VbusVehicle;

public final class SimulatorConnection extends AbstractVbusDeviceManager {

    @Override
    protected void connect2() {
        super.connect2();
        this.setDataReader(this.getDataReaderFactory().createSimulatorReader());
    }

    /**
     * Takes devicePrefs fourth, unlike the other connections, and reorders the arguments into the
     * base constructor's order.
     */
    public SimulatorConnection(VbusVehicle selectedVehicle, IUserSession userSession, Handler workerHandler, VtDevicePreferences devicePrefs, DeviceManagerConnectionDbHelper connectionStatusDbHelper, EldMalfunctionDao eldMalfunctionDbHelper, ReaderFactory dataReaderFactory, EventFactory eventFactory) {
        super(selectedVehicle, userSession, workerHandler, connectionStatusDbHelper, eldMalfunctionDbHelper, devicePrefs, dataReaderFactory, eventFactory);
    }
}

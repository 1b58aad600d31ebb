/*
 * Picks and builds the VehicleConnection subclass that matches the device type of a VbusVehicle.
 * One factory instance holds the session, database helpers, preferences, reader factory and event
 * factory, and hands the same objects to every connection it creates. Before choosing a subclass,
 * each call points the shared ReaderFactory at the given vehicle and worker handler, so the
 * readers that connection creates later use that vehicle and handler. Device types with no case
 * end in an IllegalArgumentException, not a null connection.
 */
package app.bluetooth;

import android.os.Handler;
import android.util.Log;

import ble.gatt.ReaderFactory;

import app.driverhistory.EventFactory;

import com.solnonia.vtlib.model.IUserSession;
import com.solnonia.vtlib.preferences.VtDevicePreferences;
import com.solnonia.vtlib.provider.dao.DeviceManagerConnectionDbHelper;
import com.solnonia.vtlib.provider.dao.EldMalfunctionDao;
import com.solnonia.vtlib.services.service_vbus.VbusDevice;
import com.solnonia.vtlib.services.service_vbus.VbusVehicle;

/**
 * Holds no per-connection state of its own; only the reader factory it wraps is changed by each
 * createConnection call.
 */
public final class ConnectionFactory {

    /**
     * Several device types can map to one subclass, for example ATLAS, MGNOBDBA and PACIFIC_TRACK
     * all yield a PacificTrackConnection. Every branch gets the same collaborators, so a new
     * device type only needs a new case here.
     */
    public final VehicleConnection createConnection(VbusVehicle vbusVehicle, Handler handler) {
        // The reader factory is shared by every connection this factory builds, so this call also
        // changes the vehicle that earlier connections' factory sees.
        this.dataReaderFactory.setVbusVehicle(vbusVehicle);
        // Gives the reader factory the same handler the new connection runs on, so readers it
        // creates later can post work to that thread.
        this.dataReaderFactory.attachWorkerHandler(handler);
        VbusDevice type = vbusVehicle.getVbusDeviceInfo().getVbusDevice();
        // Switching on an enum that is null throws a NullPointerException before any case is
        // tried.
        switch(type) {
            case ASTUS:
                return new BluetoothDeviceManager(vbusVehicle, this.userSession, handler, this.connectionStatusDbHelper, this.eldMalfunctionDbHelper, this.devicePrefs, this.dataReaderFactory, this.eventFactory);
            case ATBS_INTERPRETER:
                return new DirectSocketConnection(vbusVehicle, this.userSession, handler, this.connectionStatusDbHelper, this.eldMalfunctionDbHelper, this.devicePrefs, this.dataReaderFactory, this.eventFactory);
            case ATLAS:
            case MGNOBDBA:
            case PACIFIC_TRACK:
                return new PacificTrackConnection(vbusVehicle, this.userSession, handler, this.connectionStatusDbHelper, this.eldMalfunctionDbHelper, this.devicePrefs, this.dataReaderFactory, this.eventFactory);
            case ATRACK_AU7:
            case ATRACK_AX9_OBD2:
            case ATRACK_AX9_J1939:
                return new PublicSocketConnection(vbusVehicle, this.userSession, handler, this.connectionStatusDbHelper, this.eldMalfunctionDbHelper, this.devicePrefs, this.dataReaderFactory, this.eventFactory);
            case ATRACK_AK11:
            case ATRACK_AK11_OBDII:
            case ATRACK_AX11:
            case ATRACK_AX11_OBDII:
                return new GarmelixConnection(vbusVehicle, this.userSession, handler, this.connectionStatusDbHelper, this.eldMalfunctionDbHelper, this.devicePrefs, this.dataReaderFactory, this.eventFactory);
            case ATRACK_AX7B:
            case ATRACK_AX7B_OBDII:
            case ATRACK_AX9_BLE:
            case ATRACK_AX9_BLE_OBDII:
                return new DirectDeviceConnection(vbusVehicle, this.userSession, handler, this.connectionStatusDbHelper, this.eldMalfunctionDbHelper, this.devicePrefs, this.dataReaderFactory, this.eventFactory);
            case AZUGA:
                return new AzugaDeviceManager(vbusVehicle, this.userSession, handler, this.connectionStatusDbHelper, this.eldMalfunctionDbHelper, this.devicePrefs, this.dataReaderFactory, this.eventFactory);
            case CALAMP_CMF_MDT:
                return new LmuConnection(vbusVehicle, this.userSession, handler, this.connectionStatusDbHelper, this.eldMalfunctionDbHelper, this.devicePrefs, this.dataReaderFactory, this.eventFactory);
            case CALAMP_LMU_3640:
            case CALAMP_LMU_4230BLE:
                return new StandardBluetoothDeviceManager(vbusVehicle, this.userSession, handler, this.connectionStatusDbHelper, this.eldMalfunctionDbHelper, this.devicePrefs, this.dataReaderFactory, this.eventFactory);
            case CALAMP_LMU_4230BT:
                return new BluetoothSocketConnection(vbusVehicle, this.userSession, handler, this.connectionStatusDbHelper, this.eldMalfunctionDbHelper, this.devicePrefs, this.dataReaderFactory, this.eventFactory);
            case CALAMP_SERIAL:
                return new ParcelFileDescriptorConnection(vbusVehicle, this.userSession, handler, this.connectionStatusDbHelper, this.eldMalfunctionDbHelper, this.devicePrefs, this.dataReaderFactory, this.eventFactory);
            case DIGI_WVA:
                return new WvaConnection(vbusVehicle, this.userSession, handler, this.connectionStatusDbHelper, this.eldMalfunctionDbHelper, this.devicePrefs, this.dataReaderFactory, this.eventFactory);
            case ELM325_J1708:
            case ELM327_J1939:
            case ELM327_J1939_GREEN:
            case ELM327_OBD2:
                return new BluetoothSocketConnector(vbusVehicle, this.userSession, handler, this.connectionStatusDbHelper, this.eldMalfunctionDbHelper, this.devicePrefs, this.dataReaderFactory, this.eventFactory);
            case GENX6:
                return new BluetoothDeviceConnection(vbusVehicle, this.userSession, handler, this.connectionStatusDbHelper, this.eldMalfunctionDbHelper, this.devicePrefs, this.dataReaderFactory, this.eventFactory);
            case PRIRATIA:
                return new BluetoothConnection(vbusVehicle, this.userSession, handler, this.connectionStatusDbHelper, this.eldMalfunctionDbHelper, this.devicePrefs, this.dataReaderFactory, this.eventFactory);
            case GEOTAB:
                return new ParcelFileConnection(vbusVehicle, this.userSession, handler, this.connectionStatusDbHelper, this.eldMalfunctionDbHelper, this.devicePrefs, this.dataReaderFactory, this.eventFactory);
            case IOSIX:
                return new BleDataConnection(vbusVehicle, this.userSession, handler, this.connectionStatusDbHelper, this.eldMalfunctionDbHelper, this.devicePrefs, this.dataReaderFactory, this.eventFactory);
            case LYTX_SV2:
                return new WifiConnection(vbusVehicle, this.userSession, handler, this.connectionStatusDbHelper, this.eldMalfunctionDbHelper, this.devicePrefs, this.dataReaderFactory, this.eventFactory);
            // SimulatorConnection's constructor takes devicePrefs before the two database helpers,
            // so the argument order here differs from every other branch on purpose.
            case SIMULATOR:
                return new SimulatorConnection(vbusVehicle, this.userSession, handler, this.devicePrefs, this.connectionStatusDbHelper, this.eldMalfunctionDbHelper, this.dataReaderFactory, this.eventFactory);
            case XIRGO:
                return new XirgoConnection(vbusVehicle, this.userSession, handler, this.connectionStatusDbHelper, this.eldMalfunctionDbHelper, this.devicePrefs, this.dataReaderFactory, this.eventFactory);
            // Reached for any VbusDevice value with no case above; the error is logged and then
            // thrown, so callers never get a null connection.
            default:
                Log.e(ConnectionFactory.class.getSimpleName(), "Not Reached");
                throw new IllegalArgumentException("Unknown VbusDevice: " + vbusVehicle.getVbusDeviceInfo().getVbusDevice());
        }
    }

    /**
     * All six collaborators are stored as they are and reused for every connection created later.
     */
    public ConnectionFactory(IUserSession userSession, DeviceManagerConnectionDbHelper connectionStatusDbHelper, VtDevicePreferences devicePrefs, ReaderFactory dataReaderFactory, EldMalfunctionDao eldMalfunctionDbHelper, EventFactory eventFactory) {
        this.userSession = userSession;
        this.connectionStatusDbHelper = connectionStatusDbHelper;
        this.devicePrefs = devicePrefs;
        this.dataReaderFactory = dataReaderFactory;
        this.eldMalfunctionDbHelper = eldMalfunctionDbHelper;
        this.eventFactory = eventFactory;
    }

    private final IUserSession userSession;

    private final DeviceManagerConnectionDbHelper connectionStatusDbHelper;

    private final VtDevicePreferences devicePrefs;

    /**
     * Mutable in effect: createConnection resets its vehicle and handler on each call.
     */
    private final ReaderFactory dataReaderFactory;

    private final EldMalfunctionDao eldMalfunctionDbHelper;

    private final EventFactory eventFactory;
}

/*
 * Opens a classic Bluetooth RFCOMM socket to the device and turns it into the data reader.
 * startBluetoothConnection connects the socket on the calling thread, hands it to the subclass's
 * createSocketConnection and installs the result with setDataReader. On an IOException the socket
 * is closed, and a retrying status is sent through notifyStatus unless the service was disposed or
 * the phone has no adapter. The default adapter is read once per instance and is used only for
 * logging its state and for the null checks.
 */
package app.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import app.driverhistory.EventFactory;
import ble.gatt.Lifecycle;
import ble.gatt.ReaderFactory;

import com.solnonia.vtlib.model.IUserSession;
import com.solnonia.vtlib.preferences.VtDevicePreferences;
import com.solnonia.vtlib.provider.dao.DeviceManagerConnectionDbHelper;
import com.solnonia.vtlib.provider.dao.EldMalfunctionDao;
import com.solnonia.vtlib.services.service_vbus.VbusVehicle;

import app.crash.ErrorLogger;

import java.io.IOException;
import java.util.UUID;

public abstract class SocketConnection extends BluetoothConnectionService {
    private final String logTag = SocketConnection.class.getSimpleName();
    /**
     * Service record UUID passed to createRfcommSocketToServiceRecord; the remote device must
     * advertise a service under this exact UUID, or connect fails with an IOException.
     */
    private final UUID sppUuid = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    /**
     * Null when the phone has no Bluetooth hardware, as BluetoothAdapter.getDefaultAdapter
     * documents.
     */
    private final BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

    /**
     * Create the instance.
     */
    public SocketConnection(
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
     * Main starter method for Bluetooth connection.
     */
    @Override
    protected void startBluetoothConnection(BluetoothDevice btDevice) {
        Log.d(logTag, "Starting Bluetooth connection..");
        if (getDevicePreferences().isDebugMode() && bluetoothAdapter != null) {
            ErrorLogger errorLogger = ErrorLogger.INSTANCE;
            String TAG = logTag;
            errorLogger.logMessage(TAG, "startBluetoothConnection  Starting BLuetooth connection btAdapter.getState()=" + bluetoothAdapter.getState(), (Throwable) null);
        } else if (bluetoothAdapter == null) {
            Toast.makeText(getContext(), "Error: device does not support bluetooth", Toast.LENGTH_LONG).show();
        }

        BluetoothSocket btSock = null;
        try {
            btSock = btDevice.createRfcommSocketToServiceRecord(sppUuid);
            // connect blocks the calling thread until the link is up or an IOException is thrown.
            btSock.connect();

            setDataReader(createSocketConnection(btSock));

            if (getDevicePreferences().isDebugMode() && bluetoothAdapter != null) {
                ErrorLogger errorLogger = ErrorLogger.INSTANCE;
                String TAG = logTag;
                errorLogger.logMessage(TAG, "startBluetoothConnection  Bluetooth connection success btAdapter.getState()=" + bluetoothAdapter.getState(), (Throwable) null);
            }

        } catch (IOException e) {
            Log.w(logTag, "Bluetooth connection failed.", e);
            // btSock stays null if createRfcommSocketToServiceRecord itself threw, so only a
            // socket that was actually created is closed.
            if (btSock != null) {
                try {
                    btSock.close();
                } catch (IOException closeError) {
                    Log.w(logTag, "Closing Bluetooth socket failed.", closeError);
                }
            }
            // A failure after dispose is swallowed silently, so a shut-down service gets no status
            // message.
            if (!isDisposed()) {

                if (bluetoothAdapter != null) {
                    String message = "startBluetoothConnection IOException: " +
                            e.getMessage() + " device=" + getSelectedVehicle().getVbusDeviceInfo().getLabel() +
                            " btAdapter.getState()=" + bluetoothAdapter.getState();
                    if (getDevicePreferences().isDebugMode()) {
                        ErrorLogger errorLogger = ErrorLogger.INSTANCE;
                        String TAG = logTag;
                        errorLogger.logMessage(TAG, message, (Throwable) null);
                    }
                    notifyStatus("Cannot connect to the Bluetooth device. Retrying", true);
                }
            }
        }
    }

    /**
     * Each subclass creates the data reader by wrapping the connected [btSocket].
     */
    protected abstract Lifecycle createSocketConnection(BluetoothSocket btSocket);
}

package app.bluetooth;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbAccessory;
import android.hardware.usb.UsbManager;
import android.os.Handler;
import android.os.ParcelFileDescriptor;
import android.util.Log;
import android.widget.Toast;

import app.crash.ErrorLogger;
import ble.gatt.Lifecycle;
import ble.gatt.ReaderFactory;

import com.solnonia.vtlib.model.IUserSession;
import com.solnonia.vtlib.preferences.VtDevicePreferences;
import com.solnonia.vtlib.provider.dao.DeviceManagerConnectionDbHelper;
import com.solnonia.vtlib.provider.dao.EldMalfunctionDao;
import com.solnonia.vtlib.services.service_vbus.VbusVehicle;

import app.driverhistory.EventFactory;

/**
 * Manages the connection to a USB accessory.
 */
public abstract class UsbAccessoryConnection extends AbstractVbusDeviceManager {
    private final String logTag = UsbAccessoryConnection.class.getSimpleName();

    /**
     * Field initializers run after the super constructor returns, so getContext() must already
     * work by then.
     */
    private final String packageName = getContext().getPackageName();
    /**
     * Request code 0 and flags 0. UsbPowerReceiver recognises the permission result by this same
     * package-name action.
     */
    private final PendingIntent permissionIntent =
        PendingIntent.getBroadcast(getContext(), 0, new Intent(packageName), 0);
    private final UsbPowerReceiver usbReceiver = new UsbPowerReceiver(this);

    private UsbAccessory accessory;
    private UsbManager usbManager;

    public UsbAccessoryConnection(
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

        // The first action is the package name, so usbReceiver gets the permission result along
        // with the power events.
        IntentFilter filter = new IntentFilter(packageName);
        filter.addAction("android.intent.action.ACTION_POWER_DISCONNECTED");
        filter.addAction("android.intent.action.ACTION_POWER_CONNECTED");
        getContext().registerReceiver(usbReceiver, filter);
    }

    /** Opens the accessory of the given connection once permission is granted. */
    public static final void openUsbAccessory(UsbAccessoryConnection connection) {
        // Delegates to getUserPreferences, which opens the accessory and sets the reader.
        connection.getUserPreferences();
    }

    public static final String getPackageName2(UsbAccessoryConnection connection) {
        return connection.packageName;
    }

    public static final String getLogTag(UsbAccessoryConnection connection) {
        return connection.logTag;
    }

    /** Opens the accessory and sets the data reader, or reports the failure. */
    private final void getUserPreferences() {
        // usbManager is set only in clearMalfunctions. Until connect2 has run, it is null and this
        // reports a failure.
        ParcelFileDescriptor usb = usbManager != null? usbManager.openAccessory(accessory) : null;
        if (usb != null) {
            // create and set the connection
            setDataReader(createConnection(usb));
        } else {
            // On failure, setDataReader is not called. The user gets a toast, and the message is
            // logged every time, not only in debug mode.
            Toast.makeText(getContext(), "Error establishing USB connection. Check your connection.",
                Toast.LENGTH_LONG).show();

            ErrorLogger errorLogger = ErrorLogger.INSTANCE;
            String TAG = logTag;
            errorLogger.logMessage(TAG, "Failed to establish USB connection",
                (Throwable) null);
        }
    }

    /** Returns the first attached USB accessory, or null if there is none. */
    private final UsbAccessory clearMalfunctions() {
        // Also stores usbManager for later use by requestPermission and getUserPreferences.
        usbManager = (UsbManager) getContext().getSystemService(Context.USB_SERVICE);
        if (usbManager != null) {
            UsbAccessory[] accessoryList = usbManager.getAccessoryList();

            // Only the first accessory is used. A null or empty list is logged, and null is
            // returned.
            if ((accessoryList != null) && !(accessoryList.length == 0))
                return accessoryList[0];
        }

        ErrorLogger errorLogger = ErrorLogger.INSTANCE;
        String TAG = logTag;
        errorLogger.logMessage(TAG, "Failed to find USB Accessory",
            (Throwable) null);
        return null;
    }

    @Override
    public void dispose() {
        try {
            getContext().unregisterReceiver(usbReceiver);
        } catch (IllegalArgumentException e) {
            // the receiver had not previously been registered
            Log.e(logTag, "No broadcast receiver registered");
        }

        super.dispose();
    }

    /** detect and connect to the USB accessory. */
    @Override
    protected void connect2() {

        if (getDevicePreferences().isDebugMode()) {
            ErrorLogger errorLogger = ErrorLogger.INSTANCE;
            String TAG = logTag;
            errorLogger.logMessage(TAG, "connect", (Throwable) null);
        }

        // The parent connect2 runs before the accessory lookup.
        super.connect2();

        // find the attached accessory.
        accessory = clearMalfunctions();

        // request permission or connect to it.
        if (accessory != null)
            requestPermission(accessory);
    }

    /**
     * Request permission to use the device. After user approval, usbReceiver's
     * BroadcastReceiver will be notified to conduct more work.
     */
    private final void requestPermission(UsbAccessory accessory) {

        // Always non-null when accessory is non-null, because clearMalfunctions returns an
        // accessory only after getting the manager.
        if (usbManager != null) {
            // check if the user has permission to to communicate with the accessory.
            if (!usbManager.hasPermission(accessory)) {
                // The answer arrives asynchronously through permissionIntent to usbReceiver, which
                // then opens the accessory.
                usbManager.requestPermission(accessory, permissionIntent);
            } else {
                this.getUserPreferences();
            }
        }
    }

    /** Creates the data reader by wrapping the [ParcelFileDescriptor] */
    protected abstract Lifecycle createConnection(ParcelFileDescriptor usb);
}

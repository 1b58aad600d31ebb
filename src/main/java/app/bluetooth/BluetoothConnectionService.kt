/*
 * Connects a vehicle device manager over Bluetooth to the ELD MAC address of the selected vehicle,
 * and leaves the link itself to subclasses through startBluetoothConnection. connect2 runs the
 * superclass step, reads the address through clearMalfunctions and passes it to
 * onDeviceDisconnected. That method checks the adapter, the address and the device name, stops
 * discovery, and only then hands the device over. An adapter state receiver is registered when the
 * object is built and unregistered in dispose, before the superclass dispose runs. Extra
 * ErrorLogger messages are written only when debug mode is set in the device preferences.
 */
package app.bluetooth

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.content.Intent
import android.content.IntentFilter
import android.os.Handler
import android.util.Log
import app.crash.ErrorLogger
import app.driverhistory.EventFactory
import ble.gatt.ReaderFactory
import com.solnonia.vtlib.activities.BluetoothNotEnabledActivityDialog
import com.solnonia.vtlib.model.IUserSession
import com.solnonia.vtlib.preferences.VtDevicePreferences
import com.solnonia.vtlib.provider.dao.DeviceManagerConnectionDbHelper
import com.solnonia.vtlib.provider.dao.EldMalfunctionDao
import com.solnonia.vtlib.services.service_vbus.VbusVehicle

/**
 * Device manager that connects to the selected vehicle over Bluetooth
 */
abstract class BluetoothConnectionService(
    selectedVehicle: VbusVehicle,
    userSession: IUserSession,
    workerHandler: Handler,
    connectionStatusDbHelper: DeviceManagerConnectionDbHelper,
    eldMalfunctionDbHelper: EldMalfunctionDao,
    devicePrefs: VtDevicePreferences,
    dataReaderFactory: ReaderFactory,
    eventFactory: EventFactory
) : AbstractVbusDeviceManager(
    selectedVehicle,
    userSession,
    workerHandler,
    connectionStatusDbHelper,
    eldMalfunctionDbHelper,
    devicePrefs,
    dataReaderFactory,
    eventFactory
) {
    /**
     * Used for every log line here, and exposed to static callers through getTag.
     */
    private val tag = BluetoothConnectionService::class.java.simpleName

    protected val retryLimit = 3

    /**
     * Receives Bluetooth adapter state changes
     */
    private val stateReceiver = BluetoothStateReceiver(this, devicePrefs)

    /**
     * Registration happens once at construction; dispose is the matching unregister, so each
     * instance should be disposed.
     */
    init {
        // listen for Bluetooth adapter state changes
        context.registerReceiver(
            stateReceiver,
            IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED)
        )
    }

    private fun onDeviceDisconnected(address: String) {
        // checkBluetoothAddress accepts only uppercase hex, so "aa:bb:cc:dd:ee:ff" becomes
        // "AA:BB:CC:DD:EE:FF" before the check; lowercase input would otherwise be rejected.
        val upperAddress = address.toUpperCase()

        Log.d(tag, "Starting Bluetooth service..")

        val btAdapter = BluetoothAdapter.getDefaultAdapter()

        if (devicePreferences.isDebugMode) {
            ErrorLogger.logMessage(
                tag,
                "connectToBluetooth starting btAdapter.getState()=${btAdapter?.state}"
            )
        }

        // A null adapter means the device has no Bluetooth. Either case resets the manager and
        // stops before any address or device work.
        if (btAdapter == null || !btAdapter.isEnabled) {
            resetWithMessage("Bluetooth not enabled")
            // prompt the user to turn on Bluetooth
            val bluetoothIntent = Intent(context, BluetoothNotEnabledActivityDialog::class.java)
            // The flag is needed because context is not known to be an Activity, and starting an
            // activity from another kind of context requires a new task.
            bluetoothIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(bluetoothIntent)
            return
        }

        // The MAC address must be valid
        if (!BluetoothAdapter.checkBluetoothAddress(upperAddress)) {
            // Malformed or empty addresses stop here, so getRemoteDevice below only ever receives
            // a valid address.
            resetWithMessage("No Bluetooth device has been selected or an invalid MAC address has been entered.")
            return
        }

        // Attempt to connect to the device
        val device = btAdapter.getRemoteDevice(upperAddress)
        // The name can be null for a device the adapter has no cached name for; the name check is
        // then skipped and the connection goes ahead.
        if (device.name != null) {
            val deviceNameCheck = onDeviceConnecting(device.name)
            // Only a non-null, non-blank message aborts; that message is both logged and passed to
            // resetWithMessage.
            if (deviceNameCheck?.isNotBlank() == true) {
                Log.e(tag, deviceNameCheck)
                resetWithMessage(deviceNameCheck)
                return
            }
        }

        // Cancel any ongoing discovery before connecting
        Log.d(tag, "Stopping Bluetooth discovery.")

        if (devicePreferences.isDebugMode) {
            ErrorLogger.logMessage(
                tag,
                "connectToBluetooth Stopping Bluetooth discovery btAdapter.getState()=${btAdapter.state}"
            )
        }

        // Discovery is cancelled first because an active scan slows down or disrupts a new
        // connection.
        btAdapter.cancelDiscovery()

        if (devicePreferences.isDebugMode) {
            ErrorLogger.logMessage(
                tag,
                "connectToBluetooth startBluetoothConnection btAdapter.getState()=${btAdapter.state}"
            )
        }

        startBluetoothConnection(device)

        Log.d(tag, "Service started.")
        if (devicePreferences.isDebugMode) {
            ErrorLogger.logMessage(
                tag,
                "connectToBluetooth Bluetooth Service Started btAdapter.getState()=${btAdapter.state}"
            )
        }
    }

    /**
     * Starts the Bluetooth connection to the given device
     */
    protected abstract fun startBluetoothConnection(device: BluetoothDevice)

    /**
     * Returns an error message when the device with the given name must not be connected,
     * otherwise null
     */
    protected fun onDeviceConnecting(deviceName: String): String? {
        // As written this returns null for every name, so the name check never blocks a
        // connection.
        return null
    }

    /**
     * @return the address used to connect to the selected vehicle
     */
    private fun clearMalfunctions(): String {
        // The vehicle's ELD MAC address is what connect2 connects to.
        return selectedVehicle.eldMacAddress
    }

    override fun dispose() {
        if (devicePreferences.isDebugMode) {
            ErrorLogger.logMessage(tag, "dispose")
        }

        try {
            // Unregistering a receiver that is not registered, for example on a second dispose,
            // throws IllegalArgumentException, which is caught below.
            context.unregisterReceiver(stateReceiver)
        } catch (e: IllegalArgumentException) {
            // receiver wasn't registered originally
            Log.d(tag, "No broadcast receiver registered", e)
        }

        super.dispose()
    }

    override fun connect2() {
        if (devicePreferences.isDebugMode) {
            ErrorLogger.logMessage(tag, "connect")
        }

        // The superclass step runs first, then the address lookup and the connection attempt.
        super.connect2()
        val ddId = clearMalfunctions()
        onDeviceDisconnected(ddId)
    }

    companion object {
        /**
         * Lets Java code call BluetoothConnectionService.getTag(connection) without a Companion
         * reference.
         */
        @JvmStatic
        fun getTag(connection: BluetoothConnectionService): String = connection.tag
    }
}

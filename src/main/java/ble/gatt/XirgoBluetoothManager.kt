/*
 * Feeds text readings from a Xirgo Bluetooth device into the inherited vbusData. Each
 * characteristic value is split into lines of key:value text. The part after the first colon is
 * converted and stored with a fresh timestamp, and the whole object then goes through
 * processVbusData and is published with setVbusData. The single BleGattCallback built at
 * construction is what calculateEngineHours returns, and the companion object lets other code read
 * the private retry delay, scan duration and local handler and read or set the ready flag. dispose
 * clears the local handler's queue before the base class's cleanup.
 */
package ble.gatt

import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGattCallback
import android.content.Context
import android.os.Handler
import android.util.Log
import app.bluetooth.StatusCallback
import com.solnonia.vtlib.model.IUserSession
import com.solnonia.vtlib.model.impl.VbusData
import com.solnonia.vtlib.preferences.VtDevicePreferences
import com.solnonia.vtlib.services.service_vbus.VbusVehicle
import com.solnonia.vtlib.vbus.utils.XirgoBtCharacteristic
import com.solnonia.vtlib.vbus.utils.XirgoParam
import io.reactivex.Observer
import org.joda.time.DateTime
import org.joda.time.Duration
import java.util.UUID

/**
 * Processes the OBDII data from a Xirgo Bluetooth device
 */
class XirgoBluetoothManager(
        appContext: Context,
        devicePreferences: VtDevicePreferences,
        userSession: IUserSession,
        workerHandler: Handler,
        selectedVehicle: VbusVehicle,
        managerName: String,
        btDevice: BluetoothDevice,
        vbusCachedDataObserver: Observer<VbusData>,
        vbusDataObserver: Observer<VbusData>,
        errorHandler: StatusCallback
) : VbusGattConnection(appContext, devicePreferences, userSession, workerHandler, selectedVehicle, managerName, btDevice, vbusCachedDataObserver, vbusDataObserver, errorHandler) {

    private val tag = XirgoBluetoothManager::class.java.simpleName
    private var ready = false
    private val retryDelayMillis = 2L
    private val scanDuration: Duration = Duration.standardMinutes(3)
    private val serviceUuid = UUID.fromString("4117a79a-6c31-4ecc-a779-f1c9b177177b")
    /**
     * The no-argument Handler binds to the Looper of the constructing thread, so the manager must
     * be built on a thread that has one.
     */
    private var handler = Handler()
    /**
     * Created once per manager from this instance, the worker handler, the manager name and the
     * error callback.
     */
    private val gattCallback = BleGattCallback(this, workerHandler, managerName, errorHandler)

    override fun calculateEngineHours(): BluetoothGattCallback {
        // Returns the same callback instance on every call.
        return gattCallback
    }

    override fun dispose() {
        // Drops every callback still queued on the local handler, which is separate from the
        // worker handler passed to the base class.
        handler.removeCallbacksAndMessages(null)
        super.dispose()
    }

    private fun handleCharacteristic(characteristic: XirgoBtCharacteristic) {
        // A characteristic without a param or without text is ignored entirely: nothing is set or
        // published.
        if (characteristic.param != null && characteristic.valueText != null) {
            try {
                // Splits on newlines and drops trailing empty lines, so "A:42\n" becomes ["A:42"].
                // Each branch then takes the text after the first colon of a line, so "A:42"
                // yields 42.0.
                val data = characteristic.valueText.split("\\n".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()

                // Set before the branch, so even a param with no branch below refreshes the
                // timestamp.
                vbusData.setTimestamp(DateTime.now())

                when (characteristic.param) {
                    XirgoParam.VEHICLE_SPEED -> {
                        vbusData.setSpeed(data[0].substring(data[0].indexOf(":") + 1).toDouble())
                        vbusData.setSpeedTimestamp(DateTime.now())
                    }

                    XirgoParam.ENGINE_HOURS -> {
                        vbusData.setEngineHours(data[0].substring(data[0].indexOf(":") + 1).toDouble())
                        vbusData.setEngineHoursTimestamp(DateTime.now())
                    }

                    // Runs only while no RPM is known: a value of 0 sets RPM 0.0 and anything else
                    // sets 400.0. Once an RPM value exists, this branch changes nothing.
                    XirgoParam.ENGINE_STATUS -> if (vbusData.getRpm() == null) {
                        if ("0" == data[0].substring(data[0].indexOf(":") + 1)) {
                            vbusData.setRpm(0.0)
                        } else {
                            vbusData.setRpm(400.0)
                        }
                        vbusData.setRpmTimestamp(DateTime.now())
                    }

                    XirgoParam.RPM -> {
                        vbusData.setRpm(data[0].substring(data[0].indexOf(":") + 1).toDouble())
                        vbusData.setRpmTimestamp(DateTime.now())
                    }

                    XirgoParam.TRUE_ODOMETER -> {
                        vbusData.setOdometer(data[0].substring(data[0].indexOf(":") + 1).toDouble())
                        vbusData.setOdometerTimestamp(DateTime.now())
                    }

                    XirgoParam.GPS_INFO -> {
                        // Position comes from the second and third lines; the first line is not
                        // read.
                        val lat = data[1].substring(data[1].indexOf(":") + 1).toDouble()
                        val lon = data[2].substring(data[2].indexOf(":") + 1).toDouble()
                        // A zero coordinate is skipped so the previous latitude or longitude
                        // stays, yet the GPS timestamp is still refreshed.
                        if (lat != 0.0) {
                            vbusData.setLatitude(lat)
                        }
                        if (lon != 0.0) {
                            vbusData.setLongitude(lon)
                        }
                        vbusData.setGpsTimestamp(DateTime.now())
                    }

                    // The trim predicate it <= ' ' removes spaces and control characters,
                    // including NUL, from both ends.
                    XirgoParam.VIN -> vbusData.setVin(data[0].substring(data[0].indexOf(":") + 1).trim { it <= ' ' })

                    // Same pattern as engine status: it runs only while speed is null, and then 0
                    // sets 0.0 and anything else sets 15.0.
                    XirgoParam.VEHICLE_MOVING_INDICATOR -> if (vbusData.getSpeed() == null) {
                        if ("0" == data[0].substring(data[0].indexOf(":") + 1)) {
                            vbusData.setSpeed(0.0)
                        } else {
                            vbusData.setSpeed(15.0)
                        }
                        vbusData.setSpeedTimestamp(DateTime.now())
                    }
                    else -> {}
                }
            } catch (e: Exception) {
                // Any failure, such as a missing line or non-numeric text, is logged with the
                // characteristic and stops the rest of that branch; fields already set before the
                // failure stay set.
                Log.e("Error With Xirgo Data: ", characteristic.toString())
            }

            // Runs after the try, so the data is processed and published even when parsing failed.
            setVbusData(processVbusData(vbusData, false))
        }
    }

    // Accessors for the GATT callback and the tasks it posts.
    companion object {
        @JvmStatic fun getTag(m: XirgoBluetoothManager) = m.tag
        @JvmStatic fun getHandler(m: XirgoBluetoothManager) = m.handler
        @JvmStatic fun getRetryDelayMillis(m: XirgoBluetoothManager) = m.retryDelayMillis
        @JvmStatic fun getScanDuration(m: XirgoBluetoothManager) = m.scanDuration
        @JvmStatic fun isReady(m: XirgoBluetoothManager) = m.ready
        @JvmStatic fun setReady(m: XirgoBluetoothManager, ready: Boolean) { m.ready = ready }
        /**
         * Lets code outside the instance pass a characteristic to the private parser.
         */
        @JvmStatic fun handleCharacteristic(m: XirgoBluetoothManager, characteristic: XirgoBtCharacteristic) = m.handleCharacteristic(characteristic)
    }
}

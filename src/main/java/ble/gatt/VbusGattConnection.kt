/*
 * Opens a GATT connection to one fixed Bluetooth device for a VbusDataSource, and subclasses
 * supply the callback through calculateEngineHours(). start() connects only while no handle is
 * held, then clears the service cache on the new handle. dispose() closes the handle and resets
 * it, so a later start() connects again.
 */
package ble.gatt

import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCallback
import android.content.Context
import android.os.Handler
import android.util.Log
import com.solnonia.vtlib.model.IUserSession
import com.solnonia.vtlib.model.impl.VbusData
import com.solnonia.vtlib.preferences.VtDevicePreferences
import com.solnonia.vtlib.services.service_vbus.VbusVehicle
import io.reactivex.Observer
import app.bluetooth.StatusCallback

abstract class VbusGattConnection(appContext: Context, devicePreferences: VtDevicePreferences, userSession: IUserSession, workerHandler: Handler, selectedVehicle: VbusVehicle, managerName: String, private var btDevice: BluetoothDevice, vbusCachedDataObserver: Observer<VbusData>, vbusDataObserver: Observer<VbusData>, errorHandler: StatusCallback) : VbusDataSource(appContext, devicePreferences, userSession, workerHandler, selectedVehicle, managerName, vbusCachedDataObserver, vbusDataObserver, errorHandler) {

    private val logTag = VbusGattConnection::class.java.simpleName
    /**
     * This is null before start() and after dispose(). The null check in start() relies on this,
     * so repeated start() calls do nothing.
     */
    private var gatt: BluetoothGatt? = null

    override fun start() {
        if (gatt == null) {
            // With autoConnect set to false, a direct connection attempt is made at once.
            gatt = btDevice.connectGatt(context, false,
                    calculateEngineHours())

            gatt?.let { refreshGatt(it) }
        }
    }

    override fun dispose() {
        gatt?.close()
        // Resetting the field makes getCacheObserver() return null after disposal.
        gatt = null
        super.dispose()
    }

    protected fun getCacheObserver(): BluetoothGatt? = gatt

    protected abstract fun calculateEngineHours(): BluetoothGattCallback

    // Clears the GATT service cache through the hidden BluetoothGatt.refresh() method
    private fun refreshGatt(gatt: BluetoothGatt): Boolean {
        try {
            // getMethod throws when refresh is absent, so the catch logs the error and the method
            // returns false.
            val method = gatt.javaClass.getMethod("refresh")
            if (method != null) {
                return method.invoke(gatt) as Boolean
            }
        } catch (e: Exception) {
            Log.e(logTag, "An exception occurred while refreshing device")
        }
        return false
    }
}

/*
 * Turns broadcast CalAmp LMU events into vehicle bus readings. start registers the receiver for
 * three broadcast actions. dispose unregisters it, clears pending worker-handler work and ends any
 * live subscription; if start never ran, the unregister call throws and the exception is only
 * logged. buildVbusData and parseVin write into the inherited vbusData object in place, so fields
 * an event does not carry keep their earlier values. The companion object gives outside code
 * access to the private subscription and both parsers.
 */
package ble.gatt

import android.content.Context
import android.content.IntentFilter
import android.os.Handler
import android.util.Log
import app.bluetooth.StatusCallback
import app.crash.ErrorLogger
import com.calamp.mdt.cmfapi.CmfLmuEvent
import com.crashlytics.android.Crashlytics
import com.solnonia.vtlib.exceptions.VtInvalidVbusDataException
import com.solnonia.vtlib.model.IUserSession
import com.solnonia.vtlib.model.impl.VbusData
import com.solnonia.vtlib.preferences.VtDevicePreferences
import com.solnonia.vtlib.services.service_vbus.VbusVehicle
import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import org.joda.time.DateTime

/**
 * Vbus data source fed by CalAmp LMU events
 */
class CalampVbusManager(
        appContext: Context,
        devicePreferences: VtDevicePreferences,
        userSession: IUserSession,
        workerHandler: Handler,
        vbusVehicle: VbusVehicle,
        managerName: String,
        vbusCachedDataObserver: Observer<VbusData>,
        vbusDataObserver: Observer<VbusData>,
        errorHandler: StatusCallback

) : VbusDataSource(appContext, devicePreferences, userSession, workerHandler, vbusVehicle, managerName, vbusCachedDataObserver, vbusDataObserver, errorHandler) {

    private val TAG = CalampVbusManager::class.java.simpleName
    private var vbusSubscription: Disposable? = null
    /**
     * Number of leading accumulator slots skipped before the mapped values start; buildVbusData
     * reads slot i + 2 for mapped index i.
     */
    private val accumOffset = 2
    /**
     * Built once per manager and given this instance, so the same receiver object is registered in
     * start and unregistered in dispose.
     */
    private val lmuReceiver = VbusReceiver(this, workerHandler, vbusVehicle, appContext)

    override fun dispose() {
        // Passing null drops every pending callback and message on the shared worker handler, not
        // only ones this class posted.
        workerHandler.removeCallbacksAndMessages(null)

        // Disposes the subscription only when one exists and is still live; a null or already
        // disposed one is left alone.
        if (vbusSubscription != null && !vbusSubscription!!.isDisposed) {
            vbusSubscription?.dispose()
        }

        // unregisterReceiver throws IllegalArgumentException when the receiver is not registered,
        // for example if dispose runs without start or runs twice; that case is logged and dispose
        // still returns normally.
        try {
            context.unregisterReceiver(lmuReceiver)
        } catch (ex: IllegalArgumentException) {
            Crashlytics.logException(ex)
        }
    }

    public override fun start() {
        val filter = IntentFilter("com.calamp.mdt.cmf.action.RECEIVED_LMU_EVENT")
        filter.addAction("com.calamp.mdt.cmf.action.ACTION_RECEIVED_APP_MSG")
        filter.addAction("com.calamp.mdt.cmf.action.RECEIVED_LMD_OTHER_MSG")
        // The permission argument limits delivery to senders that hold it, and the null handler
        // means onReceive runs on the main thread.
        context.registerReceiver(lmuReceiver, filter, "com.solnonia.permission.SEND_VEHICLE_DATA", null)
    }

    /**
     * Copies the time, position and accumulator values of an LMU event
     * into the vbus data and returns it
     *
     * @param event the received LMU event
     */
    private fun buildVbusData(event: CmfLmuEvent): VbusData {
        // DateTime takes milliseconds, so updateTime is multiplied by 1000; 1,600,000,000 becomes
        // 1,600,000,000,000 ms.
        vbusData.setTimestamp(org.joda.time.DateTime(event.updateTime * 1000))
        // Longitude is set first; if setting it throws, latitude is skipped for this event and
        // both keep whatever the data held before.
        try {
            vbusData.setLongitude(normalizeCoordinate(event.longitude))
            vbusData.setLatitude(normalizeCoordinate(event.latitude))
        } catch (e: VtInvalidVbusDataException) {
            Log.e(TAG, "Invalid vbus coordinates")
            if (devicePrefs.isDebugMode) ErrorLogger.logMessage(TAG, "Invalid vbus coordinates")
        }
        val data = event.accums

        // Total accums minus the first 2 accums
        val paramCount = event.accumCount - accumOffset

        // With accumCount of 2 or less the range is empty and no accumulator field changes. Mapped
        // index i reads accums[i + 2]; indices 5 and 10 have no branch, so those slots are
        // ignored.
        for (i in 0 until paramCount) {
            when (i) {
                0 -> {
                    // Raw value times 3600 divided by 100000, so a raw 2778 gives 100.008.
                    vbusData.setSpeed(data[i + accumOffset].toDouble() * 3600.0 / 100000.0) // speed
                } // speed
                1 -> {
                    vbusData.setRpm(data[i + accumOffset].toDouble() / 10.0) // rpm
                } // rpm
                2 -> {
                    vbusData.setOdometer(data[i + accumOffset].toDouble() / 1000.0) // odometer
                } // odometer
                3 -> {
                    // Divided by 20, so a raw 200 gives 10.0.
                    vbusData.setEngineHours(data[i + accumOffset].toDouble() / 20.0) // engineHours
                } // engineHours
                4 -> {
                    // Divided by 100 and then truncated toward zero: a raw 2550 gives 25, and 2599
                    // also gives 25.
                    vbusData.setCoolantTemp((data[i + accumOffset].toDouble() / 100.0).toInt()) // coolantTemp
                } // coolantTemp

                6 -> {
                    // Subtracts 125 from the raw value, so a raw 126 gives engine status 1, which
                    // also sets the check-engine flag to 1; any other result sets it to 0.
                    val engineStatusInt = data[i + accumOffset] - 125

                    vbusData.setEngineStatus(engineStatusInt)

                    if (engineStatusInt == 1) {
                        vbusData.setCheckEngineStatus(1) //checkEngineStatus
                    } else {
                        vbusData.setCheckEngineStatus(0)
                    }
                }
                7 -> {
                    // Divided by 16, so a raw 800 gives 50.0.
                    vbusData.setFuelLevelPercent(data[i + accumOffset].toDouble() / 16.0) //fuelLevelPercent
                } //fuelLevelPercent
                8 -> {
                    vbusData.setFuelUsed(data[i + accumOffset].toDouble() / 1000.0) //fuelUsed
                } //fuelUsed
                9 -> {
                    vbusData.setFuelRate(data[i + accumOffset].toDouble() / 1000.0) //fuelRate
                } //fuelRate

                11 -> {
                    vbusData.setAcceleration(data[i + accumOffset].toDouble() / 1000.0) //accel
                } //accel
                12 -> {
                    vbusData.setDeceleration(data[i + accumOffset].toDouble() / 1000.0)
                }
            }
        }

        // Returns the inherited object itself, so the caller and later events all work on the same
        // instance.
        return vbusData
    }

    private fun parseVin(d: VbusData, vin: String): VbusData {
        if (vin.contains("VIN:")) {
            val index = vin.indexOf("VIN:")
            val start = index + 4
            val end = vin.indexOf("\u0000", start)
            d.setVin(vin.substring(start, end))
        }

        return d
    }

    /**
     * 0 is treated as no value; values outside +-180 are scaled down by 1e7
     */
    private fun normalizeCoordinate(coord: Double): Double? {
        if (coord == 0.0)
            return null

        // Values within ±180 pass through as they are; larger ones are divided by 10^7, so
        // 452345678 becomes 45.2345678 and -1223456789 becomes -122.3456789.
        return if (Math.abs(coord) <= 180) coord else coord / 10000000
    }

    /**
     * Static accessors, callable from Java, that give other code access to a given manager's
     * private subscription and its two private parsers.
     */
    companion object {
        @JvmStatic
        fun getVbusSubscription(manager: CalampVbusManager): Disposable? = manager.vbusSubscription

        @JvmStatic
        fun buildVbusData(manager: CalampVbusManager, event: CmfLmuEvent): VbusData = manager.buildVbusData(event)

        @JvmStatic
        fun parseVin(manager: CalampVbusManager, d: VbusData, vin: String): VbusData = manager.parseVin(d, vin)
    }
}

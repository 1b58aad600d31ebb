/*
 * Feeds vehicle data from the Tracker SDK into the VbusDataSource pipeline. start seeds the
 * current VbusData from the SDK's device info, then registers requestHandler for EVENT requests.
 * Each telemetry event then reaches handleTelemetryEvent, which copies engine, motion, location
 * and device-time values into vbusData and publishes the processed result through setVbusData.
 * Engine-on events send a device-info request whose reply goes to statusHandler, and dispose
 * disconnects the SDK singleton.
 */
package ble.gatt

import android.content.Context
import android.os.Handler
import android.text.TextUtils
import android.util.Log
import app.bluetooth.StatusCallback
import com.pt.sdk.BaseRequest
import com.pt.sdk.EventParam
import com.pt.sdk.StatusHandler
import com.pt.sdk.TelemetryEvent
import com.pt.sdk.TrackerService
import com.pt.sdk.request.GetDeviceInfo
import com.solnonia.vtlib.model.IUserSession
import com.solnonia.vtlib.model.impl.VbusData
import com.solnonia.vtlib.preferences.VtDevicePreferences
import com.solnonia.vtlib.services.service_vbus.VbusVehicle
import io.reactivex.Observer
import org.joda.time.DateTime
import org.joda.time.DateTimeZone

class TrackerTelemetryService(
    appContext: Context,
    devicePreferences: VtDevicePreferences,
    userSession: IUserSession,
    workerHandler: Handler,
    selectedVehicle: VbusVehicle,
    managerName: String,
    vbusCachedDataObserver: Observer<VbusData>,
    vbusDataObserver: Observer<VbusData>,
    errorHandler: StatusCallback
) : VbusDataSource(
    appContext,
    devicePreferences,
    userSession,
    workerHandler,
    selectedVehicle,
    managerName,
    vbusCachedDataObserver,
    vbusDataObserver,
    errorHandler
) {

    private val tag = TrackerTelemetryService::class.java.simpleName

    // Parses each event request, hands its telemetry to handleTelemetryEvent and acknowledges it.
    private val requestHandler = RequestListener(TelemetryReceiver(this))
    private var statusHandler: StatusHandler = VinStatusHandler(this)

    /**
     * Disconnect from Tracker service
     */
    override fun dispose() {
        // An IllegalStateException from the SDK is logged rather than thrown, so dispose can run
        // before the service was set up.
        try {
            TrackerService.getInstance().disconnect()
        } catch (e: IllegalStateException) {
            Log.e(tag, "Failed to disconnect from service, service not initialized.")
        }
    }

    override fun buildResultData(): VbusData {
        val resultData = super.buildResultData()
        val trackerService = TrackerService.getInstance()
        val deviceInfo = trackerService.deviceInfo

        if (deviceInfo != null) {
            // The VIN is copied only when it is non-empty, and the firmware version only when mvi
            // is present. Otherwise the base values stay.
            if (!TextUtils.isEmpty(deviceInfo.VIN)) {
                resultData.setVin(deviceInfo.VIN)
            }

            val mvi = deviceInfo.mvi
            if (mvi != null) {
                resultData.setFirmwareVersion(mvi.toString())
            }
        }
        return resultData
    }

    override fun start() {
        // Data is seeded before the handler is registered, so later events update an already
        // populated VbusData.
        setVbusData(buildResultData())

        val trackerService = TrackerService.getInstance()
        trackerService.setReqHandler(BaseRequest.Type.EVENT, requestHandler)
    }

    /**
     * Handle telemetry event from the Tracker SDK
     */
    private fun handleTelemetryEvent(event: TelemetryEvent) {
        // Power-on and BLE-on events refresh the firmware version from the cached device info.
        if (event.mEvent == EventParam.EV_POWER_ON || event.mEvent == EventParam.EV_BLE_ON) {
            val trackerService = TrackerService.getInstance()
            val deviceInfo = trackerService.deviceInfo
            if (deviceInfo != null) {
                val mvi = deviceInfo.mvi
                if (mvi != null) {
                    vbusData.setFirmwareVersion(mvi.toString())
                }
            }
        }

        if (event.mEvent == EventParam.EV_ENGINE_ON) {
            TrackerService.getInstance().sendRequest(GetDeviceInfo(), statusHandler, 2000)
        }

        // Every event overwrites engine hours, odometer, rpm and speed, each stamped with the
        // current local time rather than the device time.
        vbusData.setEngineHours(event.mEngineHours.toDouble())
        vbusData.setEngineHoursTimestamp(DateTime.now())

        vbusData.setOdometer(event.mOdometer.toDouble())
        vbusData.setOdometerTimestamp(DateTime.now())

        // The rpm value passes through Int, so a fractional value such as 812.7 would become
        // 812.0.
        vbusData.setRpm(event.mRpm.toInt().toDouble())
        vbusData.setRpmTimestamp(DateTime.now())

        vbusData.setSpeed(event.mVelocity.toDouble())
        vbusData.setSpeedTimestamp(DateTime.now())

        val geoLocation = event.mGeoloc

        // Latitude and longitude are each kept only with a locked fix and a nonzero value, so an
        // unlocked fix leaves the previous position. Either one refreshes the location timestamp.
        if (geoLocation.latitude.toDouble() != 0.0 && geoLocation.isLocked) {
            vbusData.setLatitude(geoLocation.latitude.toDouble())
            vbusData.setLocationTimestamp(DateTime.now())
        }

        if (geoLocation.longitude.toDouble() != 0.0 && geoLocation.isLocked) {
            vbusData.setLongitude(geoLocation.longitude.toDouble())
            vbusData.setLocationTimestamp(DateTime.now())
        }

        // Heading is set on every event, with no lock check.
        vbusData.setHeading(geoLocation.heading.toInt())

        val dateTimeParam = event.mDateTime
        val dt_date = dateTimeParam.date
        val dt_time = dateTimeParam.time
        val data = vbusData
        // The date string is split 4/2/rest into year, month and day, and the time string 2/2/rest
        // into hour, minute and second, read as UTC. Non-digit or too-short strings make parsing
        // throw.
        data.setDeviceDateTime(
            DateTime(
                Integer.parseInt(dt_date.substring(0, 4)),
                Integer.parseInt(dt_date.substring(4,6)),
                Integer.parseInt(dt_date.substring(6)),
                Integer.parseInt(dt_time.substring(0,2)),
                Integer.parseInt(dt_time.substring(2,4)),
                Integer.parseInt(dt_time.substring(4)),
                DateTimeZone.UTC)
        )

        // The second argument is true for events not marked live.
        setVbusData(processVbusData(vbusData, !event.mIsLive))
    }

    /**
     * These static entry points let Java and other classes reach the private tag and handler.
     */
    companion object {
        @JvmStatic
        fun getTag(service: TrackerTelemetryService): String = service.tag

        @JvmStatic
        fun dispatchEvent(service: TrackerTelemetryService, event: TelemetryEvent) = service.handleTelemetryEvent(event)
    }
}

/*
 * Turns HOS events, driver status and vehicle-bus readings into broadcast intents for other apps
 * on the device. Each public method builds one Intent with a fixed action and fixed extra keys,
 * fills it from its arguments and sends it through the application context. The methods share no
 * mutable state and can be called in any order. Times and Joda durations go out as their toString
 * text, and lists go out as string arrays or string array lists. Application state is read only
 * for vehicle-data updates.
 */
package com.solnonia.hos_integration.util

import android.content.Context
import android.content.Intent
import android.text.TextUtils
import com.solnonia.hos.model.IDriverDaily
import com.solnonia.hos.model.IDriverHistory
import com.solnonia.hos.model.IDriverViolation
import com.solnonia.hos.model.IDriverWarning
import com.solnonia.hos.model.impl.EventType
import com.solnonia.vtlib.app.VtApplication
import com.solnonia.vtlib.model.IUserSession
import com.solnonia.vtlib.model.impl.ConnectionStatus
import com.solnonia.vtlib.model.impl.EldMalfunction
import com.solnonia.vtlib.model.impl.VbusData
import com.solnonia.vtlib.preferences.VtDevicePreferences
import com.solnonia.vtlib.util.EquipmentUtil
import com.solnonia.vtlib.util.extensions.DateTimeUtils
import hos.rules.exemptions.HosExceptionChecks
import app.history.summary.GainTimeCalculator
import org.joda.time.DateTime
import org.joda.time.Duration
import java.util.SortedSet

class IntegrationPointsPublisher(context: Context,
                                 private val equipmentUtil: EquipmentUtil,
                                 private val devicePrefs: VtDevicePreferences) {

    /**
     * Only the application context is kept, so the publisher holds no reference to the activity or
     * service that created it.
     */
    private val appContext: Context = context.applicationContext

    /**
     * Engine hours, event time and the event type's enum name are sent as text, while distance and
     * odometer keep the types the history reports.
     */
    fun sendDriverHistoryUpdate(driverHistory: IDriverHistory) {
        val i = Intent("com.solnonia.intent.action.HOS_DRIVER_HISTORY_UPDATE")
        i.putExtra("HOS_EXTRA_DH_DISTANCE_LAST_GPS_KM", driverHistory.distanceLastGpsKm)
        i.putExtra("HOS_EXTRA_DH_ENGINE_HOURS", driverHistory.engineHours.toString())
        i.putExtra("HOS_EXTRA_DH_EVENT_TYPE", driverHistory.eventType.name)
        i.putExtra("HOS_EXTRA_DH_EVENT_TIME", driverHistory.eventTime.toString())
        i.putExtra("HOS_EXTRA_DH_NOTES", driverHistory.note)
        i.putExtra("HOS_EXTRA_DH_ODOMETER_KM", driverHistory.odometerKm)
        i.putExtra("HOS_EXTRA_DH_USERNAME", driverHistory.username)
        i.putExtra("HOS_EXTRA_DH_VIN", driverHistory.vin)

        appContext.sendBroadcast(i)
    }

    /**
     * Uses the same extra keys as sendLoginDetails, so only the action tells a receiver whether
     * the session logged in or out; IS_PRIMARY carries the session's isActive flag.
     */
    fun sendLogoutDetails(userSession: IUserSession) {
        val i = Intent("com.solnonia.intent.action.HOS_LOGOUT_DETAILS")
        i.putExtra("HOS_EXTRA_LD_USERNAME", userSession.username)
        i.putExtra("HOS_EXTRA_LD_IS_PRIMARY", userSession.isActive)

        appContext.sendBroadcast(i)
    }

    /**
     * Co-driver usernames follow linkedSessions order, and with no linked sessions the extra is an
     * empty array rather than absent.
     */
    fun sendSwitchDriverDetails(userSession: IUserSession) {
        val i = Intent("com.solnonia.intent.action.HOS_SWITCH_DRIVER_DETAILS")
        i.putExtra("HOS_EXTRA_SD_PRIMARY_DRIVER_USERNAME", userSession.username)
        i.putExtra(
            "HOS_EXTRA_SD_CO_DRIVERS_USERNAME",
            userSession.linkedSessions.map { it.username }.toTypedArray())

        appContext.sendBroadcast(i)
    }

    /**
     * An empty set still sends the broadcast, but with no extras at all. Otherwise the four lists
     * are parallel, filled in the set's sorted order, so index n of each list describes the same
     * warning.
     */
    fun sendDriverWarningUpdate(userSession: IUserSession, newWarnings: SortedSet<IDriverWarning>) {
        val broadcast = Intent("com.solnonia.intent.action.HOS_DRIVER_WARNING_UPDATE")
        if (newWarnings.size > 0) {
            val messages = ArrayList<String>()
            val titles = ArrayList<String>()
            val timestamps = ArrayList<String>()
            val drivingRules = ArrayList<String>()

            for (warning in newWarnings) {
                drivingRules.add(warning.drivingRuleType.label)
                timestamps.add(warning.timestamp.toString())
                titles.add(warning.title)
                messages.add(warning.message)
            }

            broadcast.putExtra("HOS_EXTRA_DW_USER_NAME", userSession.username)
            broadcast.putStringArrayListExtra("HOS_EXTRA_DW_DRIVING_RULE_TYPE", drivingRules)
            broadcast.putStringArrayListExtra("HOS_EXTRA_DW_MESSAGE", messages)
            broadcast.putStringArrayListExtra("HOS_EXTRA_DW_TIMESTAMP", timestamps)
            broadcast.putStringArrayListExtra("HOS_EXTRA_DW_TITLE", titles)
        }

        appContext.sendBroadcast(broadcast)
    }

    @SuppressWarnings("LongParameterList")
    fun sendDriverStatusUpdate(
            availableCycle: Duration,
            availableDrive: Duration,
            availableShift: Duration,
            cycleLimit: Duration,
            driveLimit: Duration,
            shiftLimit: Duration,
            daily: IDriverDaily,
            gta: GainTimeCalculator.GainTime,
            instant: DateTime,
            lastHistoryDuty: IDriverHistory, userSession: IUserSession
    ) {
        val algorithm = userSession.hosAlgorithm
        val i = Intent("com.solnonia.intent.action.HOS_DRIVER_STATUS_UPDATE")
        i.putExtra("HOS_EXTRA_DS_USERNAME", userSession.username)
        i.putExtra("HOS_EXTRA_DS_EVENT_TIME", lastHistoryDuty.eventTime.toString())
        i.putExtra("HOS_EXTRA_DS_EVENT_TYPE", lastHistoryDuty.eventType.name)
        // Durations use Joda's ISO form, so 10 hours of available cycle is sent as PT36000S.
        i.putExtra("HOS_EXTRA_DS_AVAILABLE_CYCLE", availableCycle.toString())
        i.putExtra("HOS_EXTRA_DS_AVAILABLE_SHIFT", availableShift.toString())
        i.putExtra("HOS_EXTRA_DS_AVAILABLE_DRIVE", availableDrive.toString())
        i.putExtra("HOS_EXTRA_DS_CYCLE_LIMIT", cycleLimit.toString())
        i.putExtra("HOS_EXTRA_DS_DRIVE_LIMIT", driveLimit.toString())
        i.putExtra("HOS_EXTRA_DS_SHIFT_LIMIT", shiftLimit.toString())

        // Only yard moves and personal use set a subtype, and yard moves wins when both flags are
        // true; otherwise the subtype extra is absent.
        when {
            lastHistoryDuty.isYardMoves ->
                i.putExtra("HOS_EXTRA_DS_EVENT_SUBTYPE", EventType.YardMoves.name)
            lastHistoryDuty.isPersonalUse ->
                i.putExtra("HOS_EXTRA_DS_EVENT_SUBTYPE", EventType.PersonalUse.name)
        }

        // Break extras are added only when HosExceptionChecks reports on-duty time remaining for
        // this daily and country. The time left is compared with zero through maxOf, so being 15
        // minutes past the break point is sent as PT0S instead of a negative duration.
        val exceptionChecks = HosExceptionChecks(daily, algorithm.country)
        if (exceptionChecks.hasOnDutyTimeRemaining()) {
            val brkSpan = algorithm.getOffDutySpan(instant, daily)
            i.putExtra("HOS_EXTRA_DS_AVAILABLE_DRIVE_UNTIL_BREAK",
                    DateTimeUtils.maxOf(brkSpan.left , Duration.ZERO).toString())
            i.putExtra("HOS_EXTRA_DS_BREAK_LIMIT", brkSpan.limit.toString())
        }

        // The property is backquoted because `when` is a Kotlin keyword; both gain-time values are
        // sent as text.
        i.putExtra("HOS_EXTRA_DS_GAIN_TIME_WHEN", gta.`when`.toString())
        i.putExtra("HOS_EXTRA_DS_GAIN_TIME_HOW_MUCH", gta.howMuch.toString())
        appContext.sendBroadcast(i)
    }

    fun sendLoginDetails(userSession: IUserSession) {
        val i = Intent("com.solnonia.intent.action.HOS_LOGIN_DETAILS")
        i.putExtra("HOS_EXTRA_LD_USERNAME", userSession.username)
        i.putExtra("HOS_EXTRA_LD_IS_PRIMARY", userSession.isActive)

        appContext.sendBroadcast(i)
    }

    fun sendEldMalfunctionUpdate(eldMalfunction: EldMalfunction) {
        val i = Intent("com.solnonia.intent.action.HOS_ELD_MALFUNCTION_UPDATE")
        // The code is the malfunction type's malDiagCode as text, and the description falls back
        // to the event type's own description when the malfunction's is null or empty.
        i.putExtra("HOS_EXTRA_EM_EVENT_CODE", eldMalfunction.eventType.malDiagCode.toString())
        i.putExtra(
            "HOS_EXTRA_EM_EVENT_DESCRIPTION",
            if (TextUtils.isEmpty(eldMalfunction.description))
                eldMalfunction.eventType.description
            else
                eldMalfunction.description
        )
        i.putExtra("HOS_EXTRA_EM_EVENT_TIME", eldMalfunction.beginTimestamp.toString())
        i.putExtra("HOS_EXTRA_EM_EVENT_TYPE", eldMalfunction.eventType.name)

        appContext.sendBroadcast(i)
    }

    fun sendVbusConnectionChanged(vbusConnectionStatus: ConnectionStatus) {
        // Receivers listen for this _RESULT action, and the status is sent by its enum name.
        val i = Intent("com.solnonia.intent.action.HOS_VBUS_CONNECTION_CHANGED_RESULT")

        i.putExtra("HOS_EXTRA_VC_STATUS", vbusConnectionStatus.name)
        appContext.sendBroadcast(i)
    }

    fun sendVbusDataUpdate(vbusData: VbusData, isMoving: Boolean?) {
        val i = Intent("com.solnonia.intent.action.HOS_VBUS_DATA_UPDATE")

        // The vehicle is the asset currently selected in application state, not one taken from
        // vbusData; if no asset matches, the vehicle name extra is null.
        val vehicleId = VtApplication.getApplicationState(appContext).selectedAssetId
        val vehicle = equipmentUtil.getAssetById(vehicleId)
        // Latitude and longitude come from the reverse geocoder held in application state when
        // this runs, not from vbusData.
        val reverseGeocoder = VtApplication.getApplicationState(appContext).getReverseGeocoder()

        i.putExtra("HOS_EXTRA_VD_VEHICLE_NAME", vehicle?.name)
        i.putExtra("HOS_EXTRA_VD_ENGINE_HOURS", vbusData.engineHours)
        i.putExtra("HOS_EXTRA_VD_ENGINE_RPM", vbusData.engineRpm)
        // isMoving is nullable and is passed through unchanged, so this extra can hold null.
        i.putExtra("HOS_EXTRA_VD_IS_MOVING", isMoving)
        i.putExtra("HOS_EXTRA_VD_IS_IGNITION_ON", vbusData.isIgnitionOn)

        i.putExtra("HOS_EXTRA_VD_ODOMETER_KM", vbusData.odometerKm)
        i.putExtra("HOS_EXTRA_VD_SPEED_KPH", vbusData.speedKph)
        i.putExtra("HOS_EXTRA_VD_LATITUDE", reverseGeocoder.latitude)
        i.putExtra("HOS_EXTRA_VD_LONGITUDE", reverseGeocoder.longitude)

        appContext.sendBroadcast(i)
    }

    fun sendDriverViolationUpdate(
            userSession: IUserSession,
            newViolations: SortedSet<IDriverViolation>
    ) {
        // Follows the same shape as sendDriverWarningUpdate with an added icon-label list: an
        // empty set sends a bare broadcast, otherwise all five lists share one index per
        // violation.
        val intent = Intent("com.solnonia.intent.action.HOS_DRIVER_VIOLATION_UPDATE")
        if (newViolations.size > 0) {
            val messages = ArrayList<String>()
            val titles = ArrayList<String>()
            val timestamps = ArrayList<String>()
            val drivingRules = ArrayList<String>()
            val iconLabels = ArrayList<String>()

            for (violation in newViolations) {
                iconLabels.add(violation.iconLabel)
                drivingRules.add(violation.drivingRuleType.label)
                timestamps.add(violation.timestamp.toString())
                titles.add(violation.title)
                messages.add(violation.message)
            }

            intent.putExtra("HOS_EXTRA_DV_USER_NAME", userSession.username)
            intent.putStringArrayListExtra("HOS_EXTRA_DV_DRIVING_RULE_TYPE", drivingRules)
            intent.putStringArrayListExtra("HOS_EXTRA_DV_ICON_LABEL", iconLabels)
            intent.putStringArrayListExtra("HOS_EXTRA_DV_MESSAGE", messages)
            intent.putStringArrayListExtra("HOS_EXTRA_DV_TIMESTAMP", timestamps)
            intent.putStringArrayListExtra("HOS_EXTRA_DV_TITLE", titles)
        }

        appContext.sendBroadcast(intent)
    }

    fun sendLogsCertified(daily: IDriverDaily) {
        val i = Intent("com.solnonia.intent.action.LOGS_CERTIFIED")
        // The log date is the daily's local date and the certification time is its endTime, both
        // sent as text.
        i.putExtra("HOS_EXTRA_LOG_DATE", daily.localDate.toString())
        i.putExtra("HOS_EXTRA_LOG_CERT_TIME", daily.endTime.toString())
        appContext.sendBroadcast(i)
    }

    fun sendVehicleStartedMoving(hosDutyBegin: DateTime, time: DateTime?) {
        val i = Intent()
        i.action = "com.solnonia.intent.action.HOS_VEHICLE_STARTED_MOVING"
        i.putExtra("HOS_DUTY_BEGIN", hosDutyBegin.toString())

        // NEXT_VIOLATION_TIME is left out when time is null, so receivers must handle the extra
        // being absent.
        if (time != null) {
            i.putExtra("NEXT_VIOLATION_TIME", time.toString())
        }
        appContext.sendBroadcast(i)
    }
}

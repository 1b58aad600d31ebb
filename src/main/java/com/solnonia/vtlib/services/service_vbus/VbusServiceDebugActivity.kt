/*
 * Fills two lists of label/value rows with vbus readings. The upper list is refreshed on every
 * VbusDataStateEvent, and the complete list only when the event is enabled. onCreate inflates the
 * layout and runs buildRows on both containers, which stores each container's rows in a
 * key-to-view map. onEvent stamps the current time and calls fillRows, which formats each reading
 * and passes it to setRowValue. Both maps are chosen by comparing a container's id with
 * completeFieldsContainer's id, so the two containers need different ids.
 */
package com.solnonia.vtlib.services.service_vbus

import android.content.Intent
import android.os.Bundle
import android.view.ContextThemeWrapper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import app.AppColors
import app.IdRes
import app.LayoutRes
import app.event.VbusDataStateEvent
import com.solnonia.hvat.main_activity.MainActivity
import com.solnonia.hvat.main_activity_drawer.MainActivityDrawer
import com.solnonia.vtlib.model.impl.VbusData
import com.solnonia.vtlib.preferences.VtDevicePreferences
import com.solnonia.vtlib.util.OdometerCalculator
import com.solnonia.vtlib.util.VtActivity
import hos.rules.exemptions.DistanceUnits
import java.util.Locale
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.joda.time.DateTime

/**
 * Debug screen that shows the latest data received from the vbus, next to the latest
 * complete data set and the current GPS fix.
 */
class VbusServiceDebugActivity : VtActivity() {

    /**
     * Show the clock time of the latest event of any kind and of the latest enabled event, not
     * timestamps carried in the data.
     */
    private lateinit var lastDataView: TextView
    private lateinit var lastCompleteDataView: TextView

    private lateinit var fieldsContainer: ViewGroup
    private lateinit var completeFieldsContainer: ViewGroup

    private lateinit var devicePrefs: VtDevicePreferences

    /**
     * Key-to-row maps built by buildRows; keys are VbusData constants plus the literal
     * "GPS_SOURCE", and fillRows looks rows up with the same keys.
     */
    private lateinit var lastDataRows: HashMap<String, View>
    private lateinit var completeDataRows: HashMap<String, View>

    /**
     * Joda pattern with a 24-hour clock and seconds, used for every time shown on this screen.
     */
    private val timeFormat: String = "HH:mm:ss"

    /**
     * Picks the drawer or plain main screen from user prefs, starts it in a new task and finishes
     * this one, so back does not return here.
     */
    private fun openNextScreen() {
        val intent: Intent

        if (userPrefs.isDrawerNavigationEnabled) {
            intent = Intent(this, MainActivityDrawer::class.java)
        } else {
            intent = Intent(this, MainActivity::class.java)
        }

        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        startActivity(intent)

        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Window features must be requested before any content is set, so this comes first in
        // onCreate.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE)
        super.onCreate(savedInstanceState)

        // Touching outside the window does not close it; the close button is the exit.
        setFinishOnTouchOutside(false)

        devicePrefs = appComponent.devicePrefs
        // The font style is applied to the theme before inflation so the inflated views pick it
        // up.
        theme.applyStyle(devicePrefs.fontStyleResId, true)
        val view = LayoutInflater.from(ContextThemeWrapper(this, devicePrefs.themeResId)).inflate(LayoutRes.activity_vbus_service_debug, null)
        setContentView(view)

        val closeButton = view.findViewById<View>(IdRes.standardPositiveBtn) as Button
        lastDataView = view.findViewById<View>(IdRes.lastDataReceived) as TextView
        lastCompleteDataView = view.findViewById<View>(IdRes.lastCompleteDataReceived) as TextView
        fieldsContainer = view.findViewById<View>(IdRes.fieldContainer) as ViewGroup
        completeFieldsContainer = view.findViewById<View>(IdRes.completeFieldContainer) as ViewGroup

        closeButton.setOnClickListener(DebugCloseClickListener(this))

        // Placeholder only; buildRows below replaces it. completeDataRows is first set by
        // buildRows(completeFieldsContainer).
        this.lastDataRows = HashMap()

        // Both containers must be assigned before this call, since buildRows compares ids against
        // completeFieldsContainer.
        buildRows(fieldsContainer)
        buildRows(completeFieldsContainer)
    }

    /**
     * Delivered on the main thread, so views can be updated directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(vbusDataStateEvent: VbusDataStateEvent) {

        val vbusData = vbusDataStateEvent.vbusData

        val now = DateTime.now().toString(timeFormat)
        lastDataView.text = now

        fillRows(fieldsContainer, vbusData)

        // Events that are not enabled leave the complete list and its time unchanged, so it keeps
        // the last enabled data.
        if (vbusDataStateEvent.isEnabled) {
            lastCompleteDataView.text = DateTime.now().toString(timeFormat)

            fillRows(completeFieldsContainer, vbusData)
        }
    }

    /**
     * The check below repeats on every start, not only on creation.
     */
    override fun onStart() {
        super.onStart()

        // Only continue to the main screen on the first vbus start.
        if (!devicePrefs.isVbusPreviouslyStarted && !appState.sessions.isEmpty()) {
            openNextScreen()
        }
    }

    private fun buildRows(container: ViewGroup) {
        // Clearing first keeps repeated builds from stacking duplicate rows.
        container.removeAllViews()

        val datas = HashMap<String, View>()

        datas[VbusData.KEY_MANAGER] = addRow(container, "Manager")
        datas[VbusData.KEY_FIRMWARE_VERSION] = addRow(container, "Firmware Version")
        datas[VbusData.KEY_VIN] = addRow(container, "VIN")
        datas[VbusData.KEY_ODOMETER] = addRow(container, "Odometer (km)")
        datas[VbusData.KEY_ODOMETER_TIMESTAMP] = addRow(container, "Odometer Timestamp")
        datas[VbusData.KEY_ENGINE_HOURS] = addRow(container, "Engine Hours")
        datas[VbusData.KEY_ENGINE_HOURS_TIMESTAMP] = addRow(container, "Engine Hours Timestamp")
        datas[VbusData.KEY_SPEED] = addRow(container, "Speed (km)")
        datas[VbusData.KEY_SPEED_TIMESTAMP] = addRow(container, "Speed Timestamp")
        datas[VbusData.KEY_RPM] = addRow(container, "RPM")
        datas[VbusData.KEY_RPM_TIMESTAMP] = addRow(container, "RPM Timestamp")
        datas[VbusData.KEY_LATITUDE] = addRow(container, "Latitude")
        datas[VbusData.KEY_LONGITUDE] = addRow(container, "Longitude")
        datas[VbusData.KEY_GPS_TIMESTAMP] = addRow(container, "Gps Timestamp")
        // Not a VbusData constant; fillRows must use the identical literal to find this row.
        datas["GPS_SOURCE"] = addRow(container, "Gps Source")

        if (container.id == completeFieldsContainer.id) {
            completeDataRows = datas
        } else {
            lastDataRows = datas
        }
    }

    private fun addRow(container: ViewGroup, title: String): View {
        // Inflated with attachToRoot false and then added explicitly, so the row itself is
        // returned and stored in the map.
        val child = LayoutInflater.from(this).inflate(LayoutRes.workorder_field_template, container, false) as LinearLayout

        val name = child.findViewById<View>(IdRes.fieldName) as TextView
        name.text = "$title:"
        container.addView(child)
        return child
    }

    private fun fillRows(container: ViewGroup, vbusData: VbusData) {
        val datas: HashMap<String, View>

        if (container.id == completeFieldsContainer.id) {
            datas = completeDataRows
        } else {
            datas = lastDataRows
        }

        val rawOdometer = vbusData.odometer

        // The raw reading is adjusted for the current asset before display; a null reading leaves
        // the row empty.
        val adjustedOdometer = if (rawOdometer != null) OdometerCalculator.instance.adjustAssetOdometer(rawOdometer, appState.currentAsset) else null

        val odometerStr: String?

        if (adjustedOdometer != null) {
            // Locale.US keeps '.' as the decimal separator. An adjusted 1234.56 shows as "1234.6",
            // followed by that value times DistanceUnits.miles.factor() in parentheses.
            odometerStr = String.format(Locale.US, "%.1f", adjustedOdometer) + String.format(Locale.US, " (%.1f mi)", adjustedOdometer * DistanceUnits.miles.factor())
        } else {
            odometerStr = null
        }

        val odometerTsStr: String?

        if (adjustedOdometer != null) {
            val odometerTs = vbusData.odometerTimestamp
            // Timestamps are shown only when their reading is present, so a timestamp without a
            // value appears empty.
            odometerTsStr = if (odometerTs != null) odometerTs!!.toString(timeFormat) else null
        } else {
            odometerTsStr = null
        }

        val speed = vbusData.speed

        val speedStr: String?

        if (speed != null) {
            speedStr = String.format(Locale.US, "%.1f", speed) + String.format(Locale.US, " (%.1f mph)", speed * DistanceUnits.miles.factor())
        } else {
            speedStr = null
        }

        val speedTsStr: String?

        if (speed != null) {
            val speedTs = vbusData.speedTimestamp
            speedTsStr = if (speedTs != null) speedTs!!.toString(timeFormat) else null
        } else {
            speedTsStr = null
        }

        val engineHours = vbusData.engineHours

        val engineHoursStr: String?

        if (engineHours != null) {
            engineHoursStr = String.format(Locale.US, "%.1f", engineHours)
        } else {
            engineHoursStr = null
        }

        val engineHoursTsStr: String?

        if (engineHours != null) {
            val engineHoursTs = vbusData.engineHoursTimestamp
            engineHoursTsStr = if (engineHoursTs != null) engineHoursTs!!.toString(timeFormat) else null
        } else {
            engineHoursTsStr = null
        }

        val rpms = vbusData.rpm

        val rpmsStr: String?

        if (rpms != null) {
            // "%.0f" rounds to a whole number, e.g. 1499.6 becomes "1500".
            rpmsStr = String.format(Locale.US, "%.0f", rpms)
        } else {
            rpmsStr = null
        }

        val rpmsTsStr: String?

        if (rpms != null) {
            val rpmsTs = vbusData.rpmTimestamp
            rpmsTsStr = if (rpmsTs != null) rpmsTs!!.toString(timeFormat) else null
        } else {
            rpmsTsStr = null
        }

        setRowValue(container, datas[VbusData.KEY_MANAGER], vbusData.manager)
        setRowValue(container, datas[VbusData.KEY_FIRMWARE_VERSION], vbusData.firmwareVersion)
        setRowValue(container, datas[VbusData.KEY_VIN], vbusData.vin)
        setRowValue(container, datas[VbusData.KEY_ODOMETER], odometerStr)
        setRowValue(container, datas[VbusData.KEY_ODOMETER_TIMESTAMP], odometerTsStr)
        setRowValue(container, datas[VbusData.KEY_ENGINE_HOURS], engineHoursStr)
        setRowValue(container, datas[VbusData.KEY_ENGINE_HOURS_TIMESTAMP], engineHoursTsStr)
        setRowValue(container, datas[VbusData.KEY_SPEED], speedStr)
        setRowValue(container, datas[VbusData.KEY_SPEED_TIMESTAMP], speedTsStr)
        setRowValue(container, datas[VbusData.KEY_RPM], rpmsStr)
        setRowValue(container, datas[VbusData.KEY_RPM_TIMESTAMP], rpmsTsStr)

        // Position comes from the app's location state, not from vbusData, so both lists show the
        // same GPS values.
        val geoCoder = appState.locationState
        val gpsSource = geoCoder.gpsSource
        val latStr: String?

        if (Math.abs(geoCoder.latitude) <= 180.0)
            latStr = String.format(Locale.US, "%.2f", geoCoder.latitude)
        else
            latStr = null

        val longStr: String?

        if (Math.abs(geoCoder.longitude) <= 180.0)
            longStr = String.format(Locale.US, "%.2f", geoCoder.longitude)
        else
            longStr = null

        val gpsTsStr: String?

        if (geoCoder.fixTimestamp.millis == 0L)
            gpsTsStr = null
        else
            gpsTsStr = geoCoder.fixTimestamp.toString(timeFormat)

        setRowValue(container, datas[VbusData.KEY_LATITUDE], latStr)
        setRowValue(container, datas[VbusData.KEY_LONGITUDE], longStr)
        setRowValue(container, datas[VbusData.KEY_GPS_TIMESTAMP], gpsTsStr)
        // name is never null, so in the upper list this row is always green.
        setRowValue(container, datas["GPS_SOURCE"], gpsSource.name)
    }

    /**
     * A null rowView, meaning a key absent from the map, skips both the text and the colour.
     */
    private fun setRowValue(container: ViewGroup, rowView: View?, value: String?) {
        val badColor = ContextCompat.getColor(this, AppColors.red300)
        val goodColor = ContextCompat.getColor(this, AppColors.green300)

        val valueView = if (rowView != null) rowView.findViewById<View>(IdRes.fieldValue) as TextView else null

        if (valueView != null) {
            valueView.text = value
        }

        // Only the upper list is coloured: green when a value is present and red when it is null.
        // Complete-list rows keep their layout background.
        if (container.id != completeFieldsContainer.id) {
            rowView?.setBackgroundColor(if (value != null) goodColor else badColor)
        }
    }

    // Intentionally does nothing on this screen.
    override fun toggleLockScreen(enabled: Boolean) {}
}

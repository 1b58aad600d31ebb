/*
 * Builds the device settings screen from R.xml.preference_device and connects each entry to the
 * user's preferences, device preferences and account properties. Unit-of-distance and
 * keep-screen-on changes are stored through the user preference data store and trigger an
 * incremental user-preference sync request. Theme and font changes arrive through the
 * SharedPreferences listener, are copied into VtDevicePreferences and recreate the hosting
 * activity so the new style takes effect. While resumed, a content observer on the account
 * property table keeps the driver status update frequency summary current. Summaries are
 * recomputed from stored values rather than taken directly from the widgets.
 */
package com.solnonia.vtlib.preferences

import android.content.ContentResolver
import android.content.SharedPreferences
import android.content.res.Configuration
import android.database.ContentObserver
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.util.Log
import androidx.preference.ListPreference
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import androidx.preference.SwitchPreference
import com.solnonia.hos.model.impl.OdometerUnits
import com.solnonia.vtlib.R
import com.solnonia.vtlib.app.VtApplication
import com.solnonia.vtlib.model.IUserPreferenceUtil
import com.solnonia.vtlib.model.IUserSession
import com.solnonia.vtlib.model.impl.UserPreferenceUtil
import app.request.ServerRequestType
import com.solnonia.vtlib.provider.VtContract
import com.solnonia.vtlib.sync.syncadapter.SyncRequestManager
import com.solnonia.vtlib.util.AppHelper
import com.solnonia.vtlib.util.DriverDailyUtil
import com.solnonia.vtlib.util.EnumParser
import com.solnonia.vtlib.util.HosAccountProperties
import org.joda.time.Duration

class DevicePreferenceFragment : PreferenceFragmentCompat(),
    SharedPreferences.OnSharedPreferenceChangeListener {

    private lateinit var devicePrefs: VtDevicePreferences
    private lateinit var userPrefs: IUserPreferenceUtil
    private lateinit var accountPropertyUtil: HosAccountProperties
    private lateinit var resolver: ContentResolver
    private lateinit var driverDailyUtil: DriverDailyUtil
    private lateinit var syncHelper: SyncRequestManager
    private lateinit var userSession: IUserSession

    /**
     * Dependencies are assigned before super.onCreate because PreferenceFragmentCompat.onCreate
     * calls onCreatePreferences, which already reads userPrefs, syncHelper and the other lateinit
     * fields.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        val appComponent = VtApplication.getInstance().appComponent

        accountPropertyUtil = appComponent.accountPropertyUtil
        devicePrefs = appComponent.devicePrefs
        driverDailyUtil = appComponent.driverDailyUtil
        resolver = appComponent.contentResolver
        syncHelper = appComponent.syncHelper
        userSession = appComponent.applicationState.requireForegroundSession()
        userPrefs = userSession.userPreferenceUtil

        super.onCreate(savedInstanceState)
    }

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        setPreferencesFromResource(R.xml.preference_device, rootKey)

        // The cast assumes the session's preference util is the concrete UserPreferenceUtil, whose
        // data store the two listeners below share.
        val store = (userPrefs as UserPreferenceUtil).prefsDataStore

        (findPreference(getString(R.string.preference_unit_of_distance_key)) as? ListPreference)?.run {
            value = userPrefs.odometerUnits.toString()
            preferenceDataStore = store
            // Saves the parsed unit, falling back to MILES for an unrecognised string, then
            // requests a sync and refreshes today's daily record; returning true lets the
            // preference keep the new value.
            onPreferenceChangeListener =
                    Preference.OnPreferenceChangeListener { p, o ->
                        userPrefs.setOdometerUnits(EnumParser.valueOfOrDefault(
                            OdometerUnits::class.java, o as String, OdometerUnits.MILES
                        ))
                        syncHelper.requestUserPreference(
                            ServerRequestType.INCREMENTAL_SYNC, userSession
                        )
                        driverDailyUtil.updateTodaysDaily(userSession)
                        setUnitSummary()
                        true
                    }
        }




        (findPreference(getString(R.string.preference_keep_screen_on_key)) as? SwitchPreference)?.apply {
            isChecked = userPrefs.isKeepScreenOnEnabled
            preferenceDataStore = store
            onPreferenceChangeListener =
                    Preference.OnPreferenceChangeListener { _, newValue ->
                        userPrefs.setKeepScreenOn(newValue as Boolean)
                        syncHelper.requestUserPreference(
                            ServerRequestType.INCREMENTAL_SYNC, userSession
                        )
                        // Applies the new setting to the current activity immediately instead of
                        // waiting for it to be recreated.
                        AppHelper.INSTANCE.applyKeepScreenOn(requireActivity(), userPrefs)
                        true
                    }
        }

        // Entry lists are filled before the summaries below, because the theme and font summary
        // helpers look up values and indices in those lists.
        setColorPickerEntryValues()
        setFontStyleEntryValues()
        setUnitEntries()
        setDriverStatusUpdateFrequencySummary()
        setChosenColorThemeSummary()
        setChosenFontStyleSummary()
        setUnitSummary()
        setVbusIntervalSummary()
    }

    override fun onPause() {
        super.onPause()

        // Paired with the registrations in onResume so the observer and listener run only while
        // the fragment is resumed.
        resolver.unregisterContentObserver(observer)

        preferenceScreen.sharedPreferences.unregisterOnSharedPreferenceChangeListener(this)
    }

    override fun onResume() {
        super.onResume()

        resolver.registerContentObserver(VtContract.AccountPropertyTable.getUri(), false, observer)

        preferenceScreen.sharedPreferences.registerOnSharedPreferenceChangeListener(this)

    }

    override fun onSharedPreferenceChanged(sharedPreferences: SharedPreferences, key: String) {

        when (key) {
            // Keys not listed here, including any written by preferences on this screen, fall
            // through to the error log.
            getString(R.string.account_prop_hos_driverstatus_updatefrequency) -> {
                setDriverStatusUpdateFrequencySummary()
            }
            getString(R.string.preference_theme_key) -> {
                // When nothing is stored yet, the default theme's resource entry name is used,
                // which is the same form setColorPickerEntryValues uses for entry values.
                val defaultSelectedTheme = devicePrefs.defaultSelectedTheme
                val themeName =
                    sharedPreferences.getString(
                        key, resources.getResourceEntryName(defaultSelectedTheme)
                    )

                devicePrefs.setThemeName(themeName)
                setChosenColorThemeSummary()
                (activity as AppPreferencesActivity).recreate()

            }
            getString(R.string.preference_font_style_key) -> {
                val fontStyleName =
                    sharedPreferences.getString(
                        key, resources.getResourceEntryName(R.style.FontStyleNormal)
                    )

                devicePrefs.setFontStyleName(fontStyleName)
                setChosenFontStyleSummary()
                (activity as AppPreferencesActivity).recreate()
            }
            else -> {
                Log.e(TAG, "Unknown parameter (need to add): $key")
            }
        }

    }

    /**
     * With no stored value, this selects the entry whose value equals the default theme's resource
     * entry name and shows its label. Otherwise the summary shows the stored value itself, which
     * is a resource entry name rather than the display label.
     */
    private fun setChosenColorThemeSummary() {
        (findPreference(getString(R.string.preference_theme_key)) as? ListPreference)?.let {
            if (it.value == null) {
                val resourceEntryName =
                    resources.getResourceEntryName(devicePrefs.defaultSelectedTheme)
                val entryValues = it.entryValues
                val valueIndex = entryValues.indexOf(resourceEntryName)

                it.setValueIndex(valueIndex)
                it.summary = it.entries[valueIndex]
            } else {
                it.summary = it.value
            }
        }
    }

    private fun setChosenFontStyleSummary() {
        (findPreference(getString(R.string.preference_font_style_key)) as? ListPreference)?.let {
            if (it.value == null) {

                // Index 1 is FontStyleNormal, given the order in which setFontStyleEntryValues
                // adds the styles.
                it.setValueIndex(1)
                it.summary = it.entries[1]
            } else {
                it.summary = it.value
            }
        }
    }

    private fun setColorPickerEntryValues() {
        val colorPrefs = findPreference(getString(R.string.preference_theme_key)) as? ListPreference

        // Each theme style resource id in R.array.color_themes is turned into its resource entry
        // name, and those names become the stored values for the theme list.
        resources.obtainTypedArray(R.array.color_themes).let { themeStyleArray ->
            val themeStyles = Array(themeStyleArray.length()) { "" }

            for (i in themeStyles.indices) {
                val themeStyle = themeStyleArray.getResourceId(i, 0)
                themeStyles[i] = resources.getResourceEntryName(themeStyle)
            }

            // The TypedArray is released once all ids have been read.
            themeStyleArray.recycle()

            colorPrefs?.entryValues = themeStyles
        }
    }

    private fun setFontStyleEntryValues() {
        val fontStyleDisplayValues = resources.getStringArray(R.array.font_style_values)

        val fontStylePrefs =
            findPreference(getString(R.string.preference_font_style_key)) as? ListPreference

        // Huge is also added when the size bits are SCREENLAYOUT_SIZE_UNDEFINED, because only
        // small and normal are excluded.
        val screenLayout = resources.configuration.screenLayout
        val screenSize = screenLayout and Configuration.SCREENLAYOUT_SIZE_MASK

        val fontStyles = ArrayList<Int>()

        fontStyles.add(R.style.FontStyleSmall)
        fontStyles.add(R.style.FontStyleNormal)
        fontStyles.add(R.style.FontStyleLarge)

        // The huge font style is only offered on screens larger than normal
        if (screenSize != Configuration.SCREENLAYOUT_SIZE_SMALL
            &&
            screenSize != Configuration.SCREENLAYOUT_SIZE_NORMAL
        ) {
            fontStyles.add(R.style.FontStyleHuge)
        }

        val fontStyleValues = Array(fontStyles.size) { "" }
        val fontStyleNames = Array(fontStyles.size) { "" }

        fontStylePrefs?.let {

            for (i in fontStyles.indices) {
                fontStyleValues[i] = resources.getResourceEntryName(fontStyles[i])
                // Labels are paired with styles by position, so R.array.font_style_values must
                // hold at least as many items as fontStyles (three or four) and list them in the
                // same order.
                fontStyleNames[i] = fontStyleDisplayValues[i]
            }

            fontStylePrefs.entries = fontStyleNames
            fontStylePrefs.entryValues = fontStyleValues
        }
    }

    private fun setUnitEntries() {
        (findPreference(
            getString(R.string.preference_unit_of_distance_key)
        ) as? ListPreference)?.let {
            // The local names are swapped relative to their use: each enum's fullName becomes the
            // visible label, and the enum name becomes the stored value that the change listener
            // parses.
            val values = OdometerUnits.values()

            val entryValues = Array(values.size) { "" }
            val entries = Array(values.size) { "" }

            for (i in values.indices) {
                entryValues[i] = values[i].fullName
                entries[i] = values[i].name
            }

            it.entries = entryValues
            it.entryValues = entries
        }
    }

    private fun setDriverStatusUpdateFrequencySummary() {
        findPreference<Preference>(
            getString(R.string.account_prop_hos_driverstatus_updatefrequency)
        )?.run {
            // Whole minutes are shown only when the frequency is strictly greater than one minute,
            // and standardMinutes truncates. For example, 90 s is shown as 1 in the plural-minutes
            // format, and exactly 60 s is shown as 60 in the seconds format.
            val frequency = accountPropertyUtil.getDriverStatusUpdateFrequency()

            summary = frequency.run {
                when {
                    this > Duration.standardMinutes(1) -> {
                        String.format(
                            getString(R.string.driver_status_update_frequency_plural_summary),
                            standardMinutes
                        )
                    }
                    else -> {
                        String.format(
                            getString(R.string.driver_status_update_frequency_summary),
                            standardSeconds
                        )
                    }
                }
            }
        }
    }

    private fun setUnitSummary() {
        findPreference<Preference>(getString(R.string.preference_unit_of_distance_key))?.run {
            val units = userPrefs.getOdometerUnits()
            val formatUnits = String.format(
                getString(R.string.unit_of_distance_summary),
                units.fullName
            )

            summary = formatUnits
        }
    }

    /**
     * The interval is read from getCycleTypeIndex and treated as seconds. For example, 45 gives
     * the seconds text, 60 gives the single-minute text with 1, and 150 gives the minutes text
     * with 2 because integer division drops the remainder.
     */
    private fun setVbusIntervalSummary() {
        (findPreference(getString(R.string.preference_vbus_save_interval_key)) as? ListPreference)?.apply {
            val interval = userPrefs.getCycleTypeIndex()
            summary = when {
                interval < 60 -> {
                    String.format(getString(R.string.vbus_interval_seconds_summary), interval)
                }
                interval == 60 -> {
                    String.format(
                        getString(R.string.vbus_interval_minute_summary),
                        (interval / 60)
                    )
                }
                else -> {
                    String.format(
                        getString(R.string.vbus_interval_minutes_summary),
                        (interval / 60)
                    )
                }
            }
        }
    }

    // Refreshes the driver status update frequency summary when the account properties change
    private val observer = object : ContentObserver(Handler()) {

        override fun onChange(selfChange: Boolean, uri: Uri?) {
            // Only a notification for exactly the account property table URI refreshes the
            // summary.
            if (VtContract.AccountPropertyTable.getUri() == uri) {
                this@DevicePreferenceFragment.setDriverStatusUpdateFrequencySummary()
            }
        }

        // The single-argument callback forwards a null URI, which never matches the table URI, so
        // it causes no refresh.
        override fun onChange(selfChange: Boolean) {
            onChange(selfChange, null)
        }
    }

    companion object {
        /**
         * Tag used for the log entry when an unhandled preference key changes.
         */
        private val TAG = DevicePreferenceFragment::class.java.simpleName
    }

}

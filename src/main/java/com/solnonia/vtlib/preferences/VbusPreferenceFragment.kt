/*
 * Builds the vehicle-bus settings screen from an XML resource, taking its dependencies from the
 * application component in onCreate before the base class inflates the preferences. Two list
 * preferences, speed threshold and save interval, are backed by the user preference data store,
 * and each change listener writes through to userPrefs and then rebuilds that entry's summary.
 * Click entries start the debug and connectivity activities or send a local broadcast. While the
 * fragment is resumed, it listens to shared preferences so it can re-enable the debug entry when
 * the vbus-started flag changes.
 */
package com.solnonia.vtlib.preferences

import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.util.Log

import androidx.preference.ListPreference
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat

import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.solnonia.hos.model.IAsset
import com.solnonia.hos.model.impl.RegulationMode
import com.solnonia.vtlib.R
import com.solnonia.vtlib.app.VtApplication
import com.solnonia.vtlib.model.IUserPreferenceUtil
import com.solnonia.vtlib.model.impl.UserPreferenceUtil
import com.solnonia.vtlib.services.service_vbus.VbusDeviceType
import com.solnonia.vtlib.services.service_vbus.VbusServiceDebugActivity
import com.solnonia.vtlib.util.HosAccountProperties

class VbusPreferenceFragment : PreferenceFragmentCompat(), SharedPreferences.OnSharedPreferenceChangeListener {

    private val TAG = VbusPreferenceFragment::class.java.simpleName

    private lateinit var acctPropUtil: HosAccountProperties

    private lateinit var devicePrefs: VtDevicePreferences

    private lateinit var userPrefs: IUserPreferenceUtil

    private var vbusIntervalPref: ListPreference? = null

    private var vbusServiceDebugPref: Preference? = null

    private var vbusSpeedThresholdPref: ListPreference? = null

    private lateinit var regulationMode: RegulationMode

    private var selectedVehicle: IAsset? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        // These fields are set before super.onCreate because PreferenceFragmentCompat.onCreate
        // calls onCreatePreferences, which reads them.
        val appComponent = VtApplication.instance.appComponent
        acctPropUtil = appComponent.accountPropertyUtil
        devicePrefs = appComponent.devicePrefs
        userPrefs = appComponent.applicationState.requireForegroundSession().userPreferenceUtil
        selectedVehicle = appComponent.applicationState.selectedAsset
        // With no selected vehicle the screen falls back to AOBRD rules, so the speed threshold
        // entry stays visible.
        regulationMode = selectedVehicle?.regulationMode ?: RegulationMode.AOBRD
        super.onCreate(savedInstanceState)
    }

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        setPreferencesFromResource(R.xml.preference_vbus, rootKey)
        // This cast requires userPrefs to be a UserPreferenceUtil; any other implementation throws
        // ClassCastException here.
        val prefsDataStore = (userPrefs as UserPreferenceUtil).prefsDataStore

        vbusServiceDebugPref = findPreference(getString(R.string.preference_vbus_service_debug_btn))
        vbusServiceDebugPref?.setEnabled(devicePrefs.isVbusPreviouslyStarted)
        vbusSpeedThresholdPref =
            findPreference<Preference?>(getString(R.string.preference_vbus_speed_threshold_aobrd_key)) as? ListPreference
        // The entry is editable only when isExemptFromPersonalUse is set; otherwise it just shows
        // the account's AOBRD threshold.
        vbusSpeedThresholdPref?.setEnabled(userPrefs.isExemptFromPersonalUse)
        vbusSpeedThresholdPref?.setPreferenceDataStore(prefsDataStore)
        vbusSpeedThresholdPref?.setValue(
            if (userPrefs.isExemptFromPersonalUse) {
                val index = userPrefs.defaultViewIndex
                index.toString()
            } else {
                val alertThresholdAobrd = acctPropUtil.vbusSpeedThresholdAobrd
                alertThresholdAobrd.toString()
            }
        )
        // The new value is stored only in the exempt case. Returning true lets the ListPreference
        // accept and persist the choice.
        vbusSpeedThresholdPref?.setOnPreferenceChangeListener(Preference.OnPreferenceChangeListener { _, o ->
            if (userPrefs.isExemptFromPersonalUse) {
                userPrefs.defaultViewIndex = (o as String).toInt()
            }
            updateVehicleMovementSpeedSummary()
            true
        })

        // In ELD mode this first call removes the entry, so its change listener can never fire.
        updateVehicleMovementSpeedSummary()

        vbusIntervalPref = findPreference<Preference?>(getString(R.string.preference_vbus_save_interval_key)) as? ListPreference
        vbusIntervalPref?.setPreferenceDataStore(prefsDataStore)
        vbusIntervalPref?.setValue(userPrefs.cycleTypeIndex.toString())
        // The chosen value goes through setDateFormat, while the summary and the initial value
        // both read cycleTypeIndex.
        vbusIntervalPref?.setOnPreferenceChangeListener(Preference.OnPreferenceChangeListener { _, o ->
            userPrefs.setDateFormat((o as String).toInt())
            updateVbusIntervalSummary()
            true
        })

        updateVbusIntervalSummary()

        // The non-null assertions require these keys to exist in preference_vbus; a missing key
        // throws here.
        findPreference<Preference>(getString(R.string.preference_vbus_service_debug_btn))!!.setOnPreferenceClickListener(Preference.OnPreferenceClickListener {
            startActivity(
                Intent(activity, VbusServiceDebugActivity::class.java)
            )
            true
        })
        findPreference<Preference>(getString(R.string.preference_vbus_review_connectivity_key))!!.setOnPreferenceClickListener(Preference.OnPreferenceClickListener {
            startActivity(
                Intent(activity, VbusConnectivityReviewActivity::class.java)
            )
            true
        })

        findPreference<Preference>(getString(R.string.preference_vbus_send_debug_data_to_iosix))!!.setOnPreferenceClickListener(Preference.OnPreferenceClickListener {
            val msgIntent = Intent("ACTION_IOSIX_SEND_DEBUG_DATA")
            LocalBroadcastManager.getInstance(requireContext()).sendBroadcast(msgIntent)
            true
        })

        // The debug data option only applies to IOSiX devices
        if (selectedVehicle?.deviceTypeName != VbusDeviceType.IOSiX.name) {
            preferenceScreen.removePreference(
                findPreference<Preference?>(
                    getString(
                        R.string.preference_vbus_send_debug_data_to_iosix
                    )
                )
            )
        }
    }

    override fun onPause() {
        super.onPause()
        preferenceScreen.getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this)
    }

    /**
     * Registering in onResume and unregistering in onPause confines callbacks to the time the
     * screen is visible.
     */
    override fun onResume() {
        super.onResume()
        preferenceScreen.getSharedPreferences().registerOnSharedPreferenceChangeListener(this)
    }

    override fun onSharedPreferenceChanged(sharedPref: SharedPreferences, key: String) {
        when (key) {
            // Only the previously-started flag is handled. Any other key is logged as a warning
            // and otherwise ignored.
            getString(R.string.preference_vbus_previously_started_key) -> vbusServiceDebugPref?.setEnabled(devicePrefs.isVbusPreviouslyStarted)
            else -> Log.w(TAG, "Unknown preference (need to add): $key")
        }
    }

    private fun updateVehicleMovementSpeedSummary() {

        // ELD mode removes the entry and writes no summary.
        if (RegulationMode.ELD == regulationMode) {
            preferenceScreen.removePreference(vbusSpeedThresholdPref)
            return
        }

        val vehicleMovementSpeed: Int
        val units = userPrefs.odometerUnits

        // The number shown here comes from the same source as the value chosen in
        // onCreatePreferences, so the summary matches the selection.
        vehicleMovementSpeed = if (userPrefs.isExemptFromPersonalUse) {
            userPrefs.defaultViewIndex
        } else {
            acctPropUtil.vbusSpeedThresholdAobrd
        }

        vbusSpeedThresholdPref?.setSummary(
            getString(R.string.speed_threshold_summary).format(vehicleMovementSpeed, units.label)
        )
    }

    /**
     * Picks a singular or plural unit with integer division: 30 gives the seconds text with 30, 60
     * gives the minute text with 1, 300 gives the minutes text with 5, and 90 gives the minutes
     * text with 1.
     */
    private fun updateVbusIntervalSummary() {
        val seconds = userPrefs.cycleTypeIndex
        val secondsRes: String
        secondsRes = if (seconds < 60) {
            getString(R.string.vbus_interval_seconds_summary).format(seconds)
        } else if (seconds == 60) {
            getString(R.string.vbus_interval_minute_summary).format(seconds / 60)
        } else {
            getString(R.string.vbus_interval_minutes_summary).format(seconds / 60)
        }
        vbusIntervalPref?.setSummary(secondsRes)
    }

    companion object {
        /**
         * Creates the fragment without arguments; all of its state is read from the application
         * component in onCreate.
         */
        fun newInstance(): VbusPreferenceFragment {
            return VbusPreferenceFragment()
        }
    }
}

/*
 * Builds a debugging settings screen from the preference_debugging XML and connects each entry to
 * an action or to stored user settings. onCreate takes its dependencies from the application
 * component before calling super.onCreate, because creating the fragment inflates the XML and runs
 * setupPreferences, which needs them. Click handlers open or email the error log, start review
 * activities, copy the unidentified driver's password, and ask for confirmation before deleting
 * cached driver statuses. The answer to that confirmation returns through onActivityResult. Switch
 * and list entries read and write through the user preference data store, while three device
 * settings reach devicePrefs through a shared-preference listener that is active only between
 * onResume and onPause.
 */
package com.solnonia.vtlib.preferences

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.widget.Toast

import androidx.preference.ListPreference
import androidx.preference.MultiSelectListPreference
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import androidx.preference.SwitchPreference

import app.R
import app.crash.CrashReportHandler
import app.crash.ErrorLogger
import app.dialogs.ConfirmationDialog

import com.solnonia.vtlib.app.VtApplication
import com.solnonia.vtlib.authentication.account.AccountStore
import com.solnonia.vtlib.model.IUserPreferenceUtil
import com.solnonia.vtlib.model.impl.UserPreferenceUtil
import com.solnonia.vtlib.provider.dao.DriverStatusProvider
import com.solnonia.vtlib.services.service_malfunction.MalfunctionReviewActivity
import com.solnonia.vtlib.util.EmailUtil
import com.solnonia.vtlib.util.FileUtils
import com.solnonia.vtlib.util.HosAccountProperties

import java.net.URLConnection

import org.joda.time.Duration

class DebuggingPreferenceFragment : PreferenceFragmentCompat(),
    SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * Set once in onCreate and never replaced, so every member below may assume these are
     * initialised once creation has reached onCreatePreferences.
     */
    private lateinit var accountGeneral: AccountStore
    private lateinit var emailUtil: EmailUtil
    private lateinit var devicePrefs: VtDevicePreferences
    private lateinit var driverStatusDbHelper: DriverStatusProvider
    private lateinit var appContext: Context
    private lateinit var userPrefs: IUserPreferenceUtil
    private lateinit var acctPropUtil: HosAccountProperties

    private fun launchViewDebugLogActivity() {
        val file = ErrorLogger.INSTANCE.getLogFile()

        // With no log file nothing happens and no message is shown.
        if (file != null) {
            val fileUri = FileUtils.INSTANCE.getUriForFile(appContext, file)
            // The type is guessed from the extension at the end of the URI string; an unknown
            // extension gives null, and the intent then carries no MIME type.
            val mimeType = URLConnection.guessContentTypeFromName(fileUri.toString())
            val intent = Intent(Intent.ACTION_VIEW).apply {
                // Read permission lets the receiving viewer open the content URI, and NEW_TASK is
                // needed because the activity is started from the application context rather than
                // from an Activity.
                flags = Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_ACTIVITY_NEW_TASK
                setDataAndType(fileUri, mimeType)
            }

            try {
                appContext.startActivity(intent)
            } catch (e: ActivityNotFoundException) {
                // Reached when no installed app can view this URI and type pair.
                Toast.makeText(appContext, getString(R.string.error_no_handler_for_file_type), Toast.LENGTH_LONG).show()
            }
        }
    }

    private fun launchEmailDebugLogActivity() {
        val file = ErrorLogger.INSTANCE.getLogFile()

        // As with viewing, a missing log file silently does nothing.
        if (file != null) {
            val attachments = arrayListOf<Uri>()
            val fileUri = FileUtils.INSTANCE.getUriForFile(appContext, file)
            attachments.add(fileUri)
            emailUtil.sendEmail(
                null,
                null,
                "Debug Log",
                "Debug Log",
                EmailUtil.getMailType(),
                attachments
            )
        }
    }

    private fun setupPreferences() {
        findPreference<Preference>(getString(R.string.preference_debugging_features_key))?.apply {
            // The debugging features entry is usable only while the user's isHosEnabled flag is
            // set.
            setEnabled(userPrefs.isHosEnabled)
        }

        findPreference<Preference>(getString(R.string.preference_debug_view_debug_log))?.setOnPreferenceClickListener {
            launchViewDebugLogActivity()
            true
        }

        findPreference<Preference>(getString(R.string.preference_debug_email_debug_log))?.setOnPreferenceClickListener {
            launchEmailDebugLogActivity()
            true
        }

        findPreference<Preference>(getString(R.string.preference_malfunction_review_key))?.setOnPreferenceClickListener {
            startActivity(Intent(appContext, MalfunctionReviewActivity::class.java))
            true
        }

        findPreference<Preference>(getString(R.string.preference_debug_review_data_usage_key))?.setOnPreferenceClickListener {
            startActivity(Intent(appContext, DataUsageReviewActivity::class.java))
            true
        }

        // The !! makes the preference XML responsible for always defining this entry; without it,
        // setup throws.
        val unidPasswPref = findPreference<Preference>(
            getString(R.string.preference_unidentified_driver_password_key)
        )!!

        val unidUser = accountGeneral.findUnidentifiedDriver()

        // With no unidentified driver, the title stays as defined in the preference XML.
        if (unidUser != null) {
            unidPasswPref.setTitle(String.format(getString(R.string.copy_unid_password_format), unidUser.name))
        }

        unidPasswPref.setOnPreferenceClickListener {
            // The driver and password are looked up again at click time rather than reused from
            // setup, so they reflect the account state when the user taps.
            val password = accountGeneral.getPassword(accountGeneral.findUnidentifiedDriver())
            val clipboard = appContext.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            clipboard.setPrimaryClip(ClipData.newPlainText("UnidentifiedDriverPassword", password))
            Toast.makeText(appContext, getString(R.string.password_copied_to_clipboard), Toast.LENGTH_LONG).show()
            return@setOnPreferenceClickListener true
        }

        // This cast requires userPrefs to be the concrete UserPreferenceUtil; any other
        // implementation throws ClassCastException here.
        val store = (userPrefs as UserPreferenceUtil).prefsDataStore

        (findPreference<Preference>(getString(R.string.preference_debug_command_alkon_key)) as? SwitchPreference)?.apply {
            // With a data store set, the switch persists through it instead of SharedPreferences,
            // so changes to these switches never reach onSharedPreferenceChanged.
            preferenceDataStore = store
            setChecked(userPrefs.isShowDriveTime)
            // The listener copies the new state into userPrefs and returns true so the switch also
            // stores and shows the new value.
            setOnPreferenceChangeListener { _, newValue ->
                userPrefs.isShowDriveTime = newValue as Boolean
                return@setOnPreferenceChangeListener true
            }
        }

        (findPreference<Preference>(getString(R.string.preference_debug_log_uncaught_exceptions_key)) as? SwitchPreference)?.apply {
            preferenceDataStore = store
            setChecked(userPrefs.isAutoLogoutEnabled)
            setOnPreferenceChangeListener { _, newValue ->
                val isEnabled = newValue as Boolean
                userPrefs.setSoundEnabled(isEnabled)

                if (isEnabled) {
                    CrashReportHandler.CrashHandlerManager.install(requireContext())
                } else {
                    CrashReportHandler.CrashHandlerManager.uninstall()
                }

                return@setOnPreferenceChangeListener true
            }
        }

        (findPreference<Preference>(getString(R.string.preference_enable_edit_driving_time_key)) as? SwitchPreference)?.apply {
            preferenceDataStore = store
            setChecked(userPrefs.isCycleReset)
            setOnPreferenceChangeListener { _, newValue ->
                userPrefs.isCycleReset = newValue as Boolean
                return@setOnPreferenceChangeListener true
            }
        }

        (findPreference<Preference>(getString(R.string.preference_disable_lock_screen_key)) as? SwitchPreference)?.apply {
            preferenceDataStore = store
            setChecked(userPrefs.isEldMandate)
            setOnPreferenceChangeListener { _, newValue ->
                userPrefs.isEldMandate = newValue as Boolean
                return@setOnPreferenceChangeListener true
            }
        }

        // Without a user override the account's speed threshold is shown
        (findPreference<Preference>(getString(R.string.preference_vbus_speed_threshold_aobrd_key)) as? ListPreference)?.apply {
            // The list is editable only while isExemptFromPersonalUse is true, which is the same
            // condition that chooses the user value over the account value.
            setEnabled(userPrefs.isExemptFromPersonalUse)
            preferenceDataStore = store
            // ListPreference values are strings, so the integer is converted. For example, an
            // account threshold of 5 is selected as the entry "5".
            setValue(
                if (userPrefs.isExemptFromPersonalUse)
                    userPrefs.defaultViewIndex.toString()
                else
                    acctPropUtil.vbusSpeedThresholdAobrd.toString()
            )
            setOnPreferenceChangeListener { _, newValue ->
                if (userPrefs.isExemptFromPersonalUse) {
                    // When the flag is false the change is accepted but not saved to userPrefs, so
                    // the summary keeps showing the account threshold.
                    userPrefs.defaultViewIndex = (newValue as String).toInt()
                }
                // Runs before the listener returns, after userPrefs has been updated, so the
                // summary already shows the chosen number.
                updateVehicleMovementSpeedSummary()
                return@setOnPreferenceChangeListener true
            }
        }

        // Sets the summary once at setup, because the change listener above fires only when the
        // user picks a new entry.
        updateVehicleMovementSpeedSummary()

        (findPreference<Preference>(getString(R.string.preference_required_vars_key)) as? MultiSelectListPreference)?.apply {
            setPositiveButtonText(getString(R.string.ok))
            setNegativeButtonText(getString(R.string.cancel))
        }

        findPreference<Preference>(getString(R.string.preference_debug_delete_cached_driver_statuses))?.apply {
            setOnPreferenceClickListener {
                val title = getString(R.string.preference_title_confirmation_delete_cached_driver_statuses)
                val message = getString(R.string.preference_body_confirmation_delete_cached_driver_statuses)
                // The result arrives in onActivityResult
                ConfirmationDialog.newInstance(title, message).apply {
                    // The target fragment and request code make the dialog's result arrive in
                    // onActivityResult with code 1.
                    setTargetFragment(this@DebuggingPreferenceFragment, REQUEST_CODE_DELETE_DRIVER_STATUS_CACHE)
                    show(this@DebuggingPreferenceFragment.requireFragmentManager(), null)
                }
                return@setOnPreferenceClickListener true
            }
        }
    }

    /**
     * Shares its choice between user and account values with the list setup above, so both places
     * must keep the same condition.
     */
    private fun updateVehicleMovementSpeedSummary() {
        val key = getString(R.string.preference_vbus_speed_threshold_aobrd_key)
        val pref = findPreference<Preference>(key)
        val speedUnits = userPrefs.odometerUnits
        val speed = if (userPrefs.isExemptFromPersonalUse)
            userPrefs.defaultViewIndex
        else
            acctPropUtil.vbusSpeedThresholdAobrd

        val summaryFormat = getString(R.string.speed_threshold_summary)

        // The speed and the units label are substituted in that order. For example, 5 and the
        // odometer units label fill the two placeholders of speed_threshold_summary.
        pref?.setSummary(String.format(summaryFormat, speed, speedUnits.label))
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only an OK result for request code 1 deletes anything; a cancel or any other request
        // falls through to the superclass.
        if (requestCode == REQUEST_CODE_DELETE_DRIVER_STATUS_CACHE && resultCode == Activity.RESULT_OK) {
            // Removes cached statuses only for the user id held in lastSyncId, not for every user.
            driverStatusDbHelper.deleteByUserId(userPrefs.lastSyncId)
        } else {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    /**
     * Assignments come before super.onCreate because PreferenceFragmentCompat.onCreate calls
     * onCreatePreferences, which reads these fields through setupPreferences.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        val appComponent = VtApplication.getInstance().appComponent

        accountGeneral = appComponent.accountGeneral
        acctPropUtil = appComponent.accountPropertyUtil
        devicePrefs = appComponent.devicePrefs
        driverStatusDbHelper = appComponent.driverStatusDbHelper
        emailUtil = appComponent.emailUtil
        // requireForegroundSession is expected to find an active session; the preferences are
        // those of that session's user.
        userPrefs = appComponent.applicationState.requireForegroundSession().userPreferenceUtil
        appContext = appComponent.applicationContext
        super.onCreate(savedInstanceState)
    }

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        setPreferencesFromResource(R.xml.preference_debugging, rootKey)
        setupPreferences()
    }

    override fun onPause() {
        super.onPause()
        // Unregistering in onPause pairs with registering in onResume, so changes made while the
        // screen is not resumed are not pushed to devicePrefs.
        preferenceScreen.sharedPreferences.unregisterOnSharedPreferenceChangeListener(this)
    }

    override fun onResume() {
        super.onResume()
        preferenceScreen.sharedPreferences.registerOnSharedPreferenceChangeListener(this)
    }

    /**
     * Only SharedPreferences-backed entries arrive here; the switches and list bound to the data
     * store do not.
     */
    override fun onSharedPreferenceChanged(sharedPref: SharedPreferences, key: String) {
        when (key) {
            getString(R.string.preference_is_debug_mode_key) -> {
                // When the key is absent, the default comes from a boolean resource rather than
                // being hard-coded.
                val enabled = sharedPref.getBoolean(key, resources.getBoolean(R.bool.preference_is_debug_mode))
                devicePrefs.setDebugMode(enabled)
            }

            getString(R.string.preference_debug_vehicle_stationary_timeout_secs_key) -> {
                val default = getString(R.string.preference_debug_vehicle_stationary_timeout_secs)
                val timeout = sharedPref.getString(key, default)
                // The stored string must parse as a whole number, or toLong throws. For example,
                // "90" becomes a 90-second Duration.
                val duration = Duration.standardSeconds(timeout.toLong())
                devicePrefs.setVehicleStationaryTimeoutSeconds(duration)
            }

            getString(R.string.preference_debug_intermediate_event_frequency_min_key) -> {
                val default = getString(R.string.preference_debug_intermediate_event_frequency_min)
                val timeout = sharedPref.getString(key, default)
                // The same parsing applies here but in minutes. For example, "15" becomes a
                // 15-minute Duration.
                val duration = Duration.standardMinutes(timeout.toLong())
                devicePrefs.setIntermediateEventFrequency(duration)
            }

            else -> Log.e(TAG, "Unknown parameter (need to add): $key")
        }
    }

    companion object {
        private val TAG = DebuggingPreferenceFragment::class.java.simpleName
        /**
         * Connects the delete-confirmation dialog to the branch in onActivityResult; both must use
         * this same value.
         */
        private const val REQUEST_CODE_DELETE_DRIVER_STATUS_CACHE = 1
    }
}

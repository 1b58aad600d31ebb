/*
 * Keeps an in-memory copy of the user's stored settings and writes changes back to the preference
 * data store. Construction reads nearly every setting into a private backing field, so the getters
 * return fields without touching storage; the license number and license state are instead read on
 * their first request. Most setters compare the new value with the field, update the field, and
 * then persist it under a key resolved from a string resource, which keeps field and store in
 * step. clearPreferences reloads the eagerly loaded fields from the store and then notifies the
 * store, and change listeners are registered on the store rather than on this object.
 */
package com.solnonia.vtlib.model.impl

import android.content.res.Resources
import android.text.TextUtils
import app.cycle.rules.DriveLimits
import app.BoolResourceIds
import app.RInteger
import app.StringRes
import app.belrovan.pdf.PdfPrintHelper
import com.solnonia.hos.model.impl.Cargo
import com.solnonia.hos.model.impl.Country
import com.solnonia.hos.model.impl.Cycle
import com.solnonia.hos.model.impl.HosException
import com.solnonia.hos.model.impl.OdometerUnits
import com.solnonia.hos.model.impl.State
import com.solnonia.vtlib.model.IUserPreferenceUtil
import com.solnonia.vtlib.model.OnUserPreferenceChangeListener
import com.solnonia.vtlib.preferences.UserPreferenceDataStore
import com.solnonia.vtlib.util.EnumParser
import com.solnonia.vtlib.util.HosAccountProperties
import java.util.EnumSet
import org.joda.time.DateTimeConstants
import org.joda.time.DateTimeZone
import org.joda.time.Duration
import org.joda.time.LocalTime

/**
 * Uses res to turn integer key ids into the string keys the store uses and to supply most
 * defaults. acctPropUtils supplies the defaults for the speed threshold and equipment-management
 * fields. prefsDataStore holds the persisted values and the listeners.
 */
class UserPreferenceUtil(
    private val res: Resources,
    private val acctPropUtils: HosAccountProperties,
    val prefsDataStore: UserPreferenceDataStore
) : IUserPreferenceUtil {

    private var allowCarrierChangeBk = false
    private var canSetAobrdSpeedThresholdBk = false
    private var canUseOffDutyDeferralBk = false
    /**
     * Each lateinit field from here down is assigned in loadPreferences, except the two license
     * fields below. A getter read before that assignment throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var cargoBk: Cargo
    private var carrierIdBk = 0L
    /**
     * loadPreferences never sets this field. getLicenseState fills it on its first call and checks
     * isInitialized, so it keeps that first value even after clearPreferences.
     */
    private lateinit var cdlIssuingStateBk: State
    /**
     * Filled on the first getLicenseNumber call under the same rule, so clearPreferences does not
     * refresh it either.
     */
    private lateinit var cdlNumberBk: String
    private lateinit var countryBk: Country
    private lateinit var cycleCanBk: Cycle
    private lateinit var cycleUsaBk: Cycle
    private var debugCommandAlkonBk = false
    private lateinit var driverSignatureBk: String
    private var editDrivingTimeEnabledBk = false
    private var emailLogsOnCertifyBk = false
    private lateinit var exceptionRemarksBk: String
    private var exemptDriverBk = false
    private var gridViewEditIncrementMinBK = 0
    private lateinit var homeTerminalCityBk: String
    private lateinit var homeTerminalStateBk: String
    private lateinit var homeTerminalStreetBk: String
    /**
     * Parsed from the stored zone id. setTimeZone also makes this the Joda default zone, but
     * loading it does not.
     */
    private lateinit var homeTerminalTimeZoneBk: DateTimeZone
    private lateinit var homeTerminalZipBk: String
    /**
     * setHosExceptions stores the caller's EnumSet reference as is, and getHosExceptions returns
     * that same object. Later changes to the set show up here but are not persisted until
     * setHosExceptions runs again.
     */
    private lateinit var hosExceptionsBk: EnumSet<HosException>
    private var keepScreenOnBk = false
    private var lastSelectedTrailerFromServerIdBk = 0L
    private var lastSelectedVehicleFormServerIdB = 0L
    private var lockScreenDisabledBk = false
    private lateinit var lockScreenStyleBk: LockScreenStyle
    private var logUncaughtExceptionsBk = false
    private lateinit var mechanicSignatureBk: String
    private lateinit var odometerUnitsBk: OdometerUnits
    private var offRoadBk = false
    private lateinit var pdfGenerationModeBk: PdfPrintHelper.RenderMode
    private lateinit var pdfReceiverEmailBk: String
    private var personalConveyanceBk = false
    private var serverPasswordChangeBk = false
    private lateinit var shipmentDocsManifestBk: String
    private lateinit var shippingDocsShipperCommodityBk: String
    private var shouldPerformIntrastateCheckBk = false
    private var shouldSetBreakAlarmBk = false
    private var showAllEventsBk = false
    private var showCommandAlkonActivityBk = false
    private var showDebuggingFeaturesBk = false
    private var showDeleteEquipmentBk = false
    private var showDriverLogsBk = false
    private var showJobSiteActivityBk = false
    private var showManageEquipmentBk = false
    private var showPersonalConveyanceBk = false
    private var showWorkOrderActivityBk = false
    private var showYardMovesBk = false
    private lateinit var startTimeOfDayBk: LocalTime
    private var stayAwakeBk = false
    private var tollRoadBk = false
    private var trailerAssetIdBk = 0L
    private var use34HourRestartBk = false
    private var vbusDataSyncEnabledBk = false
    /**
     * Stored as a string but held as an Int. setDateFormat writes it back with toString so
     * loadPreferences can parse it again.
     */
    private var vbusUpdateIntervalBk = 0
    private var vehicleAssetIdBk = 0L
    private var workOrderDisplayAllDaysBk = false
    private var workOrderDisplayAllUsersBk = false
    private var workOrderDisplayClosedBk = false
    private var yardMovesBk = false
    /**
     * Read once during construction. getLastSyncId, getUserServerId and getSessionId all return
     * it, and clearPreferences does not refresh it.
     */
    private val userServerId: Long = prefsDataStore.userServerId
    /**
     * loadPreferences passes the same account value as the default for the stored threshold key.
     */
    private var aobrdSpeedThresholdBk = acctPropUtils.vbusSpeedThresholdAobrd
    /**
     * Stays empty unless the stored id string is non-null. When reading that string gives null,
     * loadPreferences leaves the current list untouched.
     */
    private var attachedTrailerAssetIdsBk = emptyList<Long>()
    /**
     * Always replaced in loadPreferences, either by the stored value or by the on-duty limit of
     * the active cycle. The 30 minutes are visible only before init runs.
     */
    private var breakDurationBk = Duration.standardMinutes(30L)
    /**
     * This field and the next are also overwritten by loadPreferences. Their initial values only
     * matter before init.
     */
    private var driverEditingEnabledBk = true
    private var useGridViewEditingBk = true

    /**
     * Must stay below every field initializer. Kotlin runs initializers and init blocks in source
     * order, so an initializer placed after this block would overwrite the value loaded here.
     */
    init {
        loadPreferences()
    }

    /**
     * Returns the flag read from the driver-editing key, which defaults to true. No method here
     * writes it after loading.
     */
    override fun isAutoLogout() = driverEditingEnabledBk

    /**
     * Returns the int stored under the AOBRD speed threshold key. setDefaultViewIndex writes the
     * same key.
     */
    override fun getDefaultViewIndex(): Int = aobrdSpeedThresholdBk

    override fun isOffRoad() = offRoadBk

    /**
     * Returns the text stored under the home-terminal street key. setTimeZoneId writes it, and it
     * is the first part of getDeviceName.
     */
    override fun getTimeZoneId(): String = homeTerminalStreetBk

    /**
     * Backed by the mechanic-signature key. setLockScreenText compares against this getter before
     * writing.
     */
    override fun getLockScreenText(): String = mechanicSignatureBk
    override fun getLockScreenStyle(): LockScreenStyle = lockScreenStyleBk

    fun isShowAllEvents() = showAllEventsBk
    /**
     * Returns the list parsed from the attached-trailer key, or the list last passed to
     * setFavoriteIds. That list is stored without copying.
     */
    override fun getFavoriteIds(): List<Long> = attachedTrailerAssetIdsBk
    /**
     * Writes the personal-use key, which isYardMoveAllowed reads back. An unchanged value skips
     * the store write, so calling this twice with true writes only once.
     */
    override fun setYardMoveAllowed(isShowDriveTime: Boolean) {
        if (personalConveyanceBk != isShowDriveTime) {
            personalConveyanceBk = isShowDriveTime
            putBooleanPref(StringRes.key_prefs_personal_use, isShowDriveTime)
        }
    }

    fun isAllowCarrierChange() = allowCarrierChangeBk

    /**
     * Writes the shipper-commodity key, which getLogoutMessage reads back. getLanguage returns a
     * different field.
     */
    override fun setLanguage(language: String) {
        if (shippingDocsShipperCommodityBk != language) {
            shippingDocsShipperCommodityBk = language
            putStringPref(StringRes.key_prefs_shipping_docs_shipper_commodity, language)
        }
    }

    /**
     * Defaults to 0 when no carrier id is stored.
     */
    override fun getCarrierId(): Long = carrierIdBk

    /**
     * Returns the exempt-driver flag (default false). Nothing here writes it after loading.
     */
    override fun isLockScreenVisible() = exemptDriverBk

    /**
     * Returns the work-order activity flag, which is only loaded, never set here.
     */
    override fun isVibrationEnabled() = showWorkOrderActivityBk
    override fun isIntrastateCheckEnabled() = shouldPerformIntrastateCheckBk

    /**
     * Returns the edit-driving-time flag that setCycleReset writes.
     */
    override fun isCycleReset() = editDrivingTimeEnabledBk

    /**
     * Returns the yard-moves flag that setYardMoves writes.
     */
    override fun isAutoSync() = yardMovesBk

    /**
     * A country of USA returns the US cycle field, and any other country returns the Canadian
     * field. For example, a non-USA country with cycleCanBk Can70hr7daysSouth gives
     * Can70hr7daysSouth. loadPreferences calls this for the break default, so the country and both
     * cycle fields must be loaded before that step.
     */
    override fun getCycleSettings(): Cycle {
        return if (countryBk == Country.USA) getPrimaryCycle() else getSecondaryCycle()
    }

    /**
     * Returns the break-alarm flag written by setAutoLogout.
     */
    override fun isAutoDutyEnabled(): Boolean {
        return shouldSetBreakAlarmBk
    }

    /**
     * Returns the show-yard-moves flag, which has no setter here.
     */
    override fun isYardMovesAllowed() = showYardMovesBk

    override fun getTimeZone(): DateTimeZone = homeTerminalTimeZoneBk

    /**
     * Returns the home-terminal city, written by setHomeTerminalCity. It is the second part of
     * getDeviceName.
     */
    fun archivePassword(): String = homeTerminalCityBk

    /**
     * Holds the stored millisecond value or the cycle-based default computed at load time.
     */
    override fun getBreakDuration(): Duration = breakDurationBk

    /**
     * Returns the show-personal-conveyance flag, which is only loaded.
     */
    override fun isPersonalUseAllowed() = showPersonalConveyanceBk

    override fun getCountry(): Country = countryBk

    /**
     * Returns the home-terminal state, written by setHomeTerminalState. It is the third part of
     * getDeviceName.
     */
    override fun getDeviceId(): String = homeTerminalStateBk

    /**
     * Returns the vbus data sync flag, which is only loaded.
     */
    override fun isAutoSyncPending() = vbusDataSyncEnabledBk

    override fun getHosExceptions(): EnumSet<HosException> = hosExceptionsBk

    /**
     * Joins street, city, state and zip with single spaces and trims only the ends. For example,
     * street "1 Main St", an empty city, state "TX" and zip "75001" give "1 Main St  TX 75001",
     * where the empty city still leaves a double space inside.
     */
    override fun getDeviceName(): String =
        (getTimeZoneId() + " " + archivePassword() + " " + getDeviceId() + " " + getTimeFormat()).trim()

    /**
     * Only a changed value is persisted, under the intrastate-check key.
     */
    override fun setIntrastateCheckEnabled(showOdometer: Boolean) {
        if (shouldPerformIntrastateCheckBk != showOdometer) {
            shouldPerformIntrastateCheckBk = showOdometer
            putBooleanPref(StringRes.preference_should_perform_intrastate_check_key, showOdometer)
        }
    }

    /**
     * Returns the vbus save interval, the same field setDateFormat writes.
     */
    override fun getCycleTypeIndex(): Int = vbusUpdateIntervalBk

    /**
     * Persists the enum name, which loadPreferences parses back with MILES passed as the fallback.
     */
    override fun setOdometerUnits(units: OdometerUnits) {
        if (odometerUnitsBk != units) {
            odometerUnitsBk = units
            putStringPref(StringRes.preference_unit_of_distance_key, units.name)
        }
    }

    /**
     * Writes the carrier id as a Long. getCarrierId returns the field.
     */
    override fun setCarrierId(userId: Long) {
        if (carrierIdBk != userId) {
            carrierIdBk = userId
            putLongPref(StringRes.key_prefs_carrier_id, userId)
        }
    }

    /**
     * Writes the home-terminal zip key. getTimeFormat reads it, and it is the last part of
     * getDeviceName.
     */
    override fun setTimeFormatText(timeFormat: String) {
        if (homeTerminalZipBk != timeFormat) {
            homeTerminalZipBk = timeFormat
            putStringPref(StringRes.key_prefs_home_terminal_zipcode, timeFormat)
        }
    }

    /**
     * Returns the vehicle asset id, which is -1 when none is stored. setHomeTerminalId writes it.
     */
    override fun getCycleResetOffset(): Long = vehicleAssetIdBk

    /**
     * Returns the uncaught-exception logging flag written by setSoundEnabled.
     */
    override fun isAutoLogoutEnabled(): Boolean {
        return logUncaughtExceptionsBk
    }

    /**
     * Writes the break-alarm key, which isAutoDutyEnabled reads back.
     */
    override fun setAutoLogout(isEnabled: Boolean) {
        if (shouldSetBreakAlarmBk != isEnabled) {
            shouldSetBreakAlarmBk = isEnabled
            putBooleanPref(StringRes.preferences_should_set_break_alarm_key, isEnabled)
        }
    }

    /**
     * Returns the grid-view edit increment that setGridViewEditIncrement writes.
     */
    override fun getCycleTypeId() = gridViewEditIncrementMinBK

    /**
     * Returns the stored start time of day, which is midnight when nothing is stored.
     */
    override fun getCycleResetTime(): LocalTime = startTimeOfDayBk

    /**
     * Persists only on change. getDisplayClosed returns the same field.
     */
    override fun setDisplayClosed(isAutoSync: Boolean) {
        if (workOrderDisplayClosedBk != isAutoSync) {
            workOrderDisplayClosedBk = isAutoSync
            putBooleanPref(StringRes.preference_workorder_display_closed_key, isAutoSync)
        }
    }

    /**
     * Changing the country switches which cycle field getCycleSettings and setCycleSettings use.
     * It does not recompute breakDurationBk, which was derived from the cycle only at load time.
     */
    override fun setCountry(country: Country) {
        if (countryBk != country) {
            countryBk = country
            putStringPref(StringRes.key_prefs_country, country.name)
        }
    }

    /**
     * Besides persisting the zone id, this sets the Joda default zone for the whole process.
     * Because of the equality check, an unchanged zone does not reassert the default. The zone's
     * toString is its id, which loadPreferences passes to DateTimeZone.forID.
     */
    override fun setTimeZone(timeZone: DateTimeZone) {
        if (homeTerminalTimeZoneBk != timeZone) {
            homeTerminalTimeZoneBk = timeZone
            putStringPref(StringRes.key_prefs_home_terminal_timezone, timeZone.toString())
            DateTimeZone.setDefault(timeZone)
        }
    }

    /**
     * Returns the can-set-AOBRD-threshold flag, which is only loaded.
     */
    override fun isExemptFromPersonalUse() = canSetAobrdSpeedThresholdBk

    override fun getDisplayClosed() = workOrderDisplayClosedBk

    /**
     * Returns the disable-lock-screen flag that setEldMandate writes.
     */
    override fun isEldMandate() = lockScreenDisabledBk

    override fun getCargo(): Cargo = cargoBk

    /**
     * Returns the Canadian cycle field, which setCycle writes.
     */
    override fun getSecondaryCycle(): Cycle = cycleCanBk

    /**
     * Returns the US cycle field, which setSecondaryCycle writes.
     */
    override fun getPrimaryCycle(): Cycle = cycleUsaBk

    /**
     * Chooses the fallback handed to EnumParser together with the stored US cycle name. Either of
     * the two North Dakota names maps to NorthDakota70hr7days, and anything else, null included,
     * maps to US70hr8days. For example, a stored "NorthDakota60hr7days" keeps a North Dakota cycle
     * as the fallback instead of the federal one.
     */
    private fun getDefaultCycleUsa(cyclePrimary: String?): Cycle {
        return if (cyclePrimary == "NorthDakota60hr7days" || cyclePrimary == "NorthDakota70hr8days") {
            Cycle.NorthDakota70hr7days
        } else {
            Cycle.US70hr8days
        }
    }

    // Reads every stored preference into its backing field.
    private fun loadPreferences() {
        // Both init and clearPreferences run this method, so it only assigns fields. Every read
        // hands the store a default, taken from resources or a literal.
        allowCarrierChangeBk = getBooleanPref(StringRes.key_prefs_allow_carrier_change, false)
        aobrdSpeedThresholdBk = getIntPref(
            StringRes.key_prefs_aobrd_speed_threshold,
            acctPropUtils.vbusSpeedThresholdAobrd
        )

        // Splits on commas and keeps only pieces made entirely of digits. For example, "12,x,34"
        // becomes [12, 34], and an empty string splits into one empty piece that the regex drops,
        // giving an empty list.
        getStringPref(StringRes.key_prefs_attached_trailer_ids, null)?.let { attachedTrailerIds ->
            attachedTrailerAssetIdsBk = attachedTrailerIds
                .split(",")
                .filter { it.matches("^[0-9]+$".toRegex()) }
                .map { it.toLong() }
        }

        // The cargo default comes from a string resource, and PROPERTY is passed as the enum
        // fallback.
        cargoBk = EnumParser.valueOfOrDefault(
            Cargo::class.java,
            getStringPref(
                StringRes.key_prefs_cargo,
                res.getString(StringRes.key_prefs_cargo_default)
            ),
            Cargo.PROPERTY
        )

        carrierIdBk = getLongPref(StringRes.key_prefs_carrier_id, 0L)

        canSetAobrdSpeedThresholdBk = getBooleanPref(StringRes.key_prefs_can_set_aobrd_speed_threshold, false)
        // Unlike most flags here, this one defaults to true when absent.
        canUseOffDutyDeferralBk = getBooleanPref(StringRes.key_prefs_can_use_off_duty_deferral, true)
        countryBk = EnumParser.valueOfOrDefault(
            Country::class.java,
            getStringPref(
                StringRes.key_prefs_country,
                res.getString(StringRes.key_prefs_country_default)
            ),
            Country.USA
        )

        cycleCanBk = EnumParser.valueOfOrDefault(
            Cycle::class.java,
            getStringPref(
                StringRes.key_prefs_cycle_ca,
                res.getString(StringRes.key_prefs_cycle_ca_default)
            ),
            Cycle.Can70hr7daysSouth
        )

        // The raw name is kept in a local so getDefaultCycleUsa can inspect the same text that is
        // parsed.
        val cyclePrimary = getStringPref(
            StringRes.key_prefs_cycle_usa,
            res.getString(StringRes.key_prefs_cycle_usa_default)
        )
        cycleUsaBk = EnumParser.valueOfOrDefault(
            Cycle::class.java,
            cyclePrimary,
            getDefaultCycleUsa(cyclePrimary)
        )
        // Must come after cargoBk, countryBk and both cycle fields. The default is the on-duty
        // limit DriveLimits gives for getCycleSettings() and cargoBk, and an unset lateinit there
        // would throw. The stored value is in milliseconds, matching what setBreakDuration writes.
        breakDurationBk = Duration.millis(
            getLongPref(StringRes.key_prefs_break_duration, DriveLimits.factory.getLimits(getCycleSettings(), cargoBk).onDutyLimit.millis)
        )
        debugCommandAlkonBk = getBooleanPref(
            StringRes.preference_debug_command_alkon_key,
            res.getBoolean(BoolResourceIds.preference_debug_command_alkon)
        )
        driverEditingEnabledBk = getBooleanPref(StringRes.key_prefs_driver_editing_enabled, true)
        driverSignatureBk = getStringPref(StringRes.key_prefs_driver_signature, "") ?: ""
        editDrivingTimeEnabledBk = getBooleanPref(
            StringRes.preference_enable_edit_driving_time_key,
            res.getBoolean(BoolResourceIds.preference_enable_edit_driving_time)
        )
        emailLogsOnCertifyBk = getBooleanPref(
            StringRes.preference_email_log_after_certify_key,
            res.getBoolean(BoolResourceIds.preference_email_log_after_certify)
        )
        exceptionRemarksBk = getStringPref(StringRes.key_prefs_hos_exception_remarks, "") ?: ""
        exemptDriverBk = getBooleanPref(StringRes.key_prefs_exempt_driver, false)
        useGridViewEditingBk = getBooleanPref(
            StringRes.preference_use_gridview_editing_key,
            res.getBoolean(BoolResourceIds.preference_use_gridview_editing)
        )
        // The increment default comes from an integer resource rather than a string.
        gridViewEditIncrementMinBK = getIntPref(
            StringRes.preference_gridview_edit_increment_min_key,
            res.getInteger(RInteger.preference_gridview_edit_increment_min)
        )
        // The result is asserted non-null before parsing. setHosExceptions writes this key using
        // HosException.toCommaSeparatedString.
        val exceptions = getStringPref(
            StringRes.key_prefs_hos_exceptions,
            res.getString(StringRes.key_prefs_exceptions_default)
        )!!
        hosExceptionsBk = HosException.parseExceptions(exceptions)
        homeTerminalCityBk = getStringPref(StringRes.key_prefs_home_terminal_city, "") ?: ""
        homeTerminalStateBk = getStringPref(StringRes.key_prefs_home_terminal_state, "") ?: ""
        homeTerminalStreetBk = getStringPref(StringRes.key_prefs_home_terminal_street, "") ?: ""

        homeTerminalZipBk = getStringPref(StringRes.key_prefs_home_terminal_zipcode, "") ?: ""

        // The resource default is used twice: as the store default, and again below when the
        // stored id is null or empty.
        val defaultTimeZone = res.getString(StringRes.key_prefs_home_terminal_timezone_default)
        var timeZone = getStringPref(StringRes.key_prefs_home_terminal_timezone, defaultTimeZone)
        if (TextUtils.isEmpty(timeZone)) {
            timeZone = defaultTimeZone
        }

        // Fall back to the default zone when the stored id is not recognised
        homeTerminalTimeZoneBk = try {
            // forID throws IllegalArgumentException for an id Joda does not know, which sends the
            // load to the default id instead. Loading never changes the Joda default zone.
            DateTimeZone.forID(timeZone)
        } catch (e: IllegalArgumentException) {
            DateTimeZone.forID(defaultTimeZone)
        }

        keepScreenOnBk = getBooleanPref(
            StringRes.preference_keep_screen_on_key,
            res.getBoolean(BoolResourceIds.preference_keep_screen_on)
        )
        // Both last-selected ids default to -1 and are only loaded here.
        lastSelectedTrailerFromServerIdBk = getLongPref(StringRes.key_prefs_trailer_form_server_id, -1L)
        lastSelectedVehicleFormServerIdB = getLongPref(StringRes.key_prefs_vehicle_form_server_id, -1L)
        // CLOCKS is passed as the fallback for an unparseable style name. setLockScreenStyle
        // stores the enum name.
        lockScreenStyleBk = EnumParser.valueOfOrDefault(
            LockScreenStyle::class.java,
            getStringPref(
                StringRes.preference_lock_screen_style_key,
                res.getString(StringRes.preference_lock_screen_style)
            ),
            LockScreenStyle.CLOCKS
        )
        logUncaughtExceptionsBk = getBooleanPref(
            StringRes.preference_debug_log_uncaught_exceptions_key,
            res.getBoolean(BoolResourceIds.preference_debug_log_uncaught_exceptions)
        )
        lockScreenDisabledBk = getBooleanPref(
            StringRes.preference_disable_lock_screen_key,
            res.getBoolean(BoolResourceIds.preference_disable_lock_screen)
        )
        mechanicSignatureBk = getStringPref(StringRes.key_prefs_mechanic_signature, "") ?: ""
        odometerUnitsBk = EnumParser.valueOfOrDefault(
            OdometerUnits::class.java,
            getStringPref(
                StringRes.preference_unit_of_distance_key,
                res.getString(StringRes.preference_unit_of_distance)
            ),
            OdometerUnits.MILES
        )
        offRoadBk = getBooleanPref(StringRes.key_prefs_off_road, false)
        // The same LEGACY value serves as the stored default name and as the enum fallback, so an
        // absent key and an unknown name both end up LEGACY.
        val defaultMode = PdfPrintHelper.RenderMode.LEGACY
        pdfGenerationModeBk = EnumParser.valueOfOrDefault(
            PdfPrintHelper.RenderMode::class.java,
            getStringPref(StringRes.key_prefs_pdf_generation_mode, defaultMode.name),
            defaultMode
        )
        pdfReceiverEmailBk = getStringPref(
            StringRes.key_prefs_pdf_receiver_email,
            res.getString(StringRes.empty_string)
        ) ?: ""
        // Read back by isYardMoveAllowed and written by setYardMoveAllowed.
        personalConveyanceBk = getBooleanPref(StringRes.key_prefs_personal_use, false)
        serverPasswordChangeBk = getBooleanPref(StringRes.preference_server_password_changed_key, false)
        shouldSetBreakAlarmBk = getBooleanPref(StringRes.preferences_should_set_break_alarm_key, false)
        shipmentDocsManifestBk = getStringPref(StringRes.key_prefs_shipping_docs_manifest, "") ?: ""
        shippingDocsShipperCommodityBk =
            getStringPref(StringRes.key_prefs_shipping_docs_shipper_commodity, "") ?: ""
        showCommandAlkonActivityBk = getBooleanPref(
            StringRes.preference_show_command_alkon_key,
            res.getBoolean(BoolResourceIds.preference_show_command_alkon_activity)
        )
        showDebuggingFeaturesBk = getBooleanPref(
            StringRes.preference_show_debugging_features_key,
            res.getBoolean(BoolResourceIds.preference_show_debugging_features)
        )
        showDriverLogsBk = getBooleanPref(
            StringRes.preference_show_driverlogs_key,
            res.getBoolean(BoolResourceIds.preference_show_driverlogs_activity)
        )
        showAllEventsBk = getBooleanPref(
            StringRes.preference_show_all_events_key,
            res.getBoolean(BoolResourceIds.preference_show_all_events)
        )
        showJobSiteActivityBk = getBooleanPref(
            StringRes.preference_show_jobsite_key,
            res.getBoolean(BoolResourceIds.preference_show_jobsite_activity)
        )
        showPersonalConveyanceBk = getBooleanPref(
            StringRes.preference_show_personal_conveyance_key,
            res.getBoolean(BoolResourceIds.preference_show_personal_conveyance)
        )
        shouldPerformIntrastateCheckBk = getBooleanPref(
            StringRes.preference_should_perform_intrastate_check_key,
            res.getBoolean(BoolResourceIds.preference_should_perform_intrastate_check)
        )
        showWorkOrderActivityBk = getBooleanPref(
            StringRes.preference_show_workorder_key,
            res.getBoolean(BoolResourceIds.preference_show_workorder_activity)
        )
        showYardMovesBk = getBooleanPref(
            StringRes.preference_show_yard_moves_key,
            res.getBoolean(BoolResourceIds.preference_show_yard_moves)
        )
        // The default comes from the account properties rather than from resources.
        showManageEquipmentBk = getBooleanPref(
            StringRes.preference_manage_equipment_key,
            acctPropUtils.isAllowDriverManageEquipment
        )
        // isMetricUnits returns this flag.
        stayAwakeBk = getBooleanPref(StringRes.preference_stay_awake_key, res.getBoolean(BoolResourceIds.preference_stay_awake))
        // The default is LocalTime.MIDNIGHT's text form. setCycleResetTime stores toString(),
        // which this parse reads back.
        startTimeOfDayBk = LocalTime.parse(getStringPref(StringRes.key_prefs_start_time_of_day, LocalTime.MIDNIGHT.toString()))
        tollRoadBk = getBooleanPref(StringRes.key_prefs_toll_road, false)
        trailerAssetIdBk = getLongPref(StringRes.key_prefs_trailer_asset_id, -1L)
        use34HourRestartBk = getBooleanPref(
            StringRes.preference_use_34hour_restart_key,
            res.getBoolean(BoolResourceIds.preference_use_34hour_restart)
        )
        // The stored text is parsed with toInt, so "120" gives 120 and non-numeric text throws
        // NumberFormatException. If the store returns null, the value falls back to 5 × 60 = 300.
        vbusUpdateIntervalBk = getStringPref(
                StringRes.preference_vbus_save_interval_key,
                res.getString(StringRes.preference_vbus_save_interval)
        )?.toInt() ?: DateTimeConstants.SECONDS_PER_MINUTE * 5
        vbusDataSyncEnabledBk = getBooleanPref(
            StringRes.preference_vbus_data_sync_enabled_key,
            res.getBoolean(BoolResourceIds.preference_vbus_data_sync_enabled)
        )
        vehicleAssetIdBk = getLongPref(StringRes.key_prefs_vehicle_asset_id, -1L)
        workOrderDisplayAllDaysBk = getBooleanPref(
            StringRes.preference_workorder_display_all_days_key,
            res.getBoolean(BoolResourceIds.preference_workorder_display_all_days)
        )
        workOrderDisplayAllUsersBk = getBooleanPref(
            StringRes.preference_workorder_display_all_users_key,
            res.getBoolean(BoolResourceIds.preference_workorder_display_all_users)
        )
        workOrderDisplayClosedBk = getBooleanPref(
            StringRes.preference_workorder_display_closed_key,
            res.getBoolean(BoolResourceIds.preference_workorder_display_closed_workorders)
        )
        // The yard-moves flag defaults to false and is read by isAutoSync.
        yardMovesBk = getBooleanPref(StringRes.key_prefs_yard_moves, false)
    }

    /**
     * Not part of the interface. Like the other conditional setters, it writes only when the flag
     * changes.
     */
    fun setShowAllEvents(isEnabled: Boolean) {
        if (showAllEventsBk != isEnabled) {
            showAllEventsBk = isEnabled
            putBooleanPref(StringRes.preference_show_all_events_key, isEnabled)
        }
    }

    /**
     * Writes the AOBRD speed threshold key as an int.
     */
    override fun setDefaultViewIndex(index: Int) {
        if (aobrdSpeedThresholdBk != index) {
            aobrdSpeedThresholdBk = index
            putIntPref(StringRes.key_prefs_aobrd_speed_threshold, aobrdSpeedThresholdBk)
        }
    }

    /**
     * Registration is handled entirely by the data store. This class never calls listeners itself.
     */
    override fun addChangeListener(listener: OnUserPreferenceChangeListener) {
        prefsDataStore.registerUserPreferenceChangeListener(listener)
    }

    /**
     * Always writes, even when the list is unchanged. For example, [12, 34] is stored as "12,34"
     * and reloads as [12, 34], and an empty list reloads as empty. A negative id such as -5 is
     * written but dropped on reload by the digits-only filter.
     */
    override fun setFavoriteIds(favoriteIds: List<Long>) {
        attachedTrailerAssetIdsBk = favoriteIds
        val formattedList = attachedTrailerAssetIdsBk.joinToString(",")
        putStringPref(StringRes.key_prefs_attached_trailer_ids, formattedList)
    }

    /**
     * Writes the driver-signature key, which getDateFormat reads back.
     */
    override fun setDeviceName(deviceName: String) {
        if (driverSignatureBk != deviceName) {
            driverSignatureBk = deviceName
            putStringPref(StringRes.key_prefs_driver_signature, deviceName)
        }
    }

    /**
     * Not an override. It persists the home-terminal city that archivePassword returns.
     */
    fun setHomeTerminalCity(presets: String) {
        if (homeTerminalCityBk != presets) {
            homeTerminalCityBk = presets
            putStringPref(StringRes.key_prefs_home_terminal_city, presets)
        }
    }

    override fun getWorkOrderDisplayAllUsers() = workOrderDisplayAllUsersBk

    /**
     * Returns the driver signature set by setDeviceName.
     */
    override fun getDateFormat(): String = driverSignatureBk

    override fun isMetricUnits() = stayAwakeBk
    /**
     * Writes the off-road key. isOffRoad returns the field.
     */
    override fun setOffRoad(isDebugMode: Boolean) {
        if (offRoadBk != isDebugMode) {
            offRoadBk = isDebugMode
            putBooleanPref(StringRes.key_prefs_off_road, isDebugMode)
        }
    }

    override fun setEldMandate(lock: Boolean) {
        if (lockScreenDisabledBk != lock) {
            lockScreenDisabledBk = lock
            putBooleanPref(StringRes.preference_disable_lock_screen_key, lock)
        }
    }

    /**
     * Returns the email-after-certify flag written by setDriverMode.
     */
    override fun isDriverMode() = emailLogsOnCertifyBk

    /**
     * Returns the PDF render mode that setTheme writes.
     */
    override fun getTheme(): PdfPrintHelper.RenderMode = pdfGenerationModeBk

    override fun getTimeFormat(): String = homeTerminalZipBk

    /**
     * Read lazily on first call rather than in loadPreferences. Once set, it is never reread, so
     * later store changes to this key are not seen by this object.
     */
    override fun getLicenseNumber(): String {
        if (!::cdlNumberBk.isInitialized) {
            cdlNumberBk = getStringPref(StringRes.key_prefs_cdl_number, res.getString(StringRes.empty_string)) ?: ""
        }
        return cdlNumberBk
    }

    /**
     * Returns the PDF receiver email, written by setPassword.
     */
    override fun getLanguage(): String = pdfReceiverEmailBk

    /**
     * Returns the shipping-docs manifest text, written by setTimeZoneName.
     */
    override fun getPasswordHash(): String = shipmentDocsManifestBk

    /**
     * Returns the show-debugging-features flag, which is only loaded.
     */
    override fun isHosEnabled() = showDebuggingFeaturesBk

    /**
     * Returns the show-command-alkon-activity flag, which is only loaded.
     */
    override fun isVibrationOn() = showCommandAlkonActivityBk

    override fun getLastSyncId(): Long = userServerId

    override fun getUserServerId(): Long = userServerId

    override fun getSessionId(): Long = userServerId

    /**
     * Persists the enum name. breakDurationBk is not recomputed for the new cargo.
     */
    override fun setCargo(cargo: Cargo) {
        if (cargoBk != cargo) {
            cargoBk = cargo
            putStringPref(StringRes.key_prefs_cargo, cargo.name)
        }
    }

    override fun setTheme(mode: PdfPrintHelper.RenderMode) {
        if (pdfGenerationModeBk != mode) {
            pdfGenerationModeBk = mode
            putStringPref(StringRes.key_prefs_pdf_generation_mode, mode.name)
        }
    }

    /**
     * Writes the home-terminal street key read by getTimeZoneId.
     */
    override fun setTimeZoneId(dotNumber: String) {
        if (homeTerminalStreetBk != dotNumber) {
            homeTerminalStreetBk = dotNumber
            putStringPref(StringRes.key_prefs_home_terminal_street, dotNumber)
        }
    }

    /**
     * Writes the vehicle asset id key read by getCycleResetOffset.
     */
    override fun setHomeTerminalId(homeTerminalId: Long) {
        if (vehicleAssetIdBk != homeTerminalId) {
            vehicleAssetIdBk = homeTerminalId
            putLongPref(StringRes.key_prefs_vehicle_asset_id, homeTerminalId)
        }
    }

    /**
     * Writes the shipping-docs manifest key read by getPasswordHash.
     */
    override fun setTimeZoneName(isShippingDocsManifestUsed: String) {
        if (shipmentDocsManifestBk != isShippingDocsManifestUsed) {
            shipmentDocsManifestBk = isShippingDocsManifestUsed
            putStringPref(StringRes.key_prefs_shipping_docs_manifest, isShippingDocsManifestUsed)
        }
    }

    /**
     * Always targets the Canadian cycle field and key, whatever the country.
     */
    override fun setCycle(cycle: Cycle) {
        if (cycleCanBk != cycle) {
            cycleCanBk = cycle
            putStringPref(StringRes.key_prefs_cycle_ca, cycle.name)
        }
    }

    /**
     * With country USA, this writes the US cycle field through setSecondaryCycle; otherwise it
     * writes the Canadian field through setCycle. Either way, getCycleSettings returns the new
     * cycle while the country stays the same.
     */
    override fun setCycleSettings(cycle: Cycle) {
        if (countryBk == Country.USA) {
            setSecondaryCycle(cycle)
        } else {
            setCycle(cycle)
        }
    }

    /**
     * Writes the US cycle field and key, which getPrimaryCycle returns.
     */
    override fun setSecondaryCycle(cycle: Cycle) {
        if (cycleUsaBk != cycle) {
            cycleUsaBk = cycle
            putStringPref(StringRes.key_prefs_cycle_usa, cycle.name)
        }
    }

    /**
     * Writes without an equality check, so every call persists the comma-separated text.
     */
    override fun setHosExceptions(hosExceptions: EnumSet<HosException>) {
        hosExceptionsBk = hosExceptions
        putStringPref(StringRes.key_prefs_hos_exceptions, HosException.toCommaSeparatedString(hosExceptions))
    }

    /**
     * Stores milliseconds. For example, 30 minutes is stored as 1800000, which loadPreferences
     * wraps back with Duration.millis.
     */
    override fun setBreakDuration(breakDurationMillis: Duration) {
        if (breakDurationBk != breakDurationMillis) {
            breakDurationBk = breakDurationMillis
            putLongPref(StringRes.key_prefs_break_duration, breakDurationMillis.millis)
        }
    }

    /**
     * Writes the edit-driving-time key read by isCycleReset.
     */
    override fun setCycleReset(editDrivingTimeEnabled: Boolean) {
        if (editDrivingTimeEnabledBk != editDrivingTimeEnabled) {
            editDrivingTimeEnabledBk = editDrivingTimeEnabled
            putBooleanPref(StringRes.preference_enable_edit_driving_time_key, editDrivingTimeEnabled)
        }
    }

    /**
     * Writes the email-after-certify key read by isDriverMode.
     */
    override fun setDriverMode(emailOnDutyLogsAfterCertify: Boolean) {
        if (emailLogsOnCertifyBk != emailOnDutyLogsAfterCertify) {
            emailLogsOnCertifyBk = emailOnDutyLogsAfterCertify
            putBooleanPref(StringRes.preference_email_log_after_certify_key, emailOnDutyLogsAfterCertify)
        }
    }

    /**
     * Writes the grid-view editing key read by isLocationEnabled.
     */
    override fun setLocationEnabled(useGridViewEnabled: Boolean) {
        if (useGridViewEditingBk != useGridViewEnabled) {
            useGridViewEditingBk = useGridViewEnabled
            putBooleanPref(StringRes.preference_use_gridview_editing_key, useGridViewEnabled)
        }
    }

    /**
     * Writes the increment as an int, matching the getIntPref read at load.
     */
    fun setGridViewEditIncrement(incrementMinutes: Int) {
        if (gridViewEditIncrementMinBK != incrementMinutes) {
            gridViewEditIncrementMinBK = incrementMinutes
            putIntPref(StringRes.preference_gridview_edit_increment_min_key, incrementMinutes)
        }
    }

    /**
     * Stores the time's toString so the LocalTime.parse at load reads it back.
     */
    override fun setCycleResetTime(startTimeOfDay: LocalTime) {
        if (startTimeOfDayBk != startTimeOfDay) {
            startTimeOfDayBk = startTimeOfDay
            putStringPref(StringRes.key_prefs_start_time_of_day, startTimeOfDay.toString())
        }
    }

    /**
     * Writes the keep-screen-on key read by isKeepScreenOnEnabled.
     */
    override fun setKeepScreenOn(value: Boolean) {
        if (keepScreenOnBk != value) {
            keepScreenOnBk = value
            putBooleanPref(StringRes.preference_keep_screen_on_key, value)
        }
    }

    /**
     * The password-changed flag has no getter here. It is only persisted.
     */
    override fun setPasswordChanged(value: Boolean) {
        if (serverPasswordChangeBk != value) {
            serverPasswordChangeBk = value
            putBooleanPref(StringRes.preference_server_password_changed_key, value)
        }
    }

    /**
     * Writes the uncaught-exception logging key read by isAutoLogoutEnabled.
     */
    override fun setSoundEnabled(countryDefaultViolations: Boolean) {
        if (logUncaughtExceptionsBk != countryDefaultViolations) {
            logUncaughtExceptionsBk = countryDefaultViolations
            putBooleanPref(StringRes.preference_debug_log_uncaught_exceptions_key, countryDefaultViolations)
        }
    }

    /**
     * Writes the PDF receiver email key read by getLanguage.
     */
    override fun setPassword(serverPassword: String) {
        if (pdfReceiverEmailBk != serverPassword) {
            pdfReceiverEmailBk = serverPassword
            putStringPref(StringRes.key_prefs_pdf_receiver_email, serverPassword)
        }
    }

    /**
     * Compares through getLockScreenText, which reads mechanicSignatureBk, the same field assigned
     * here.
     */
    override fun setLockScreenText(value: String) {
        if (getLockScreenText() != value) {
            mechanicSignatureBk = value
            putStringPref(StringRes.key_prefs_mechanic_signature, value)
        }
    }

    /**
     * Persists the enum name for loadPreferences to parse.
     */
    override fun setLockScreenStyle(value: LockScreenStyle) {
        if (lockScreenStyleBk != value) {
            lockScreenStyleBk = value
            putStringPref(StringRes.preference_lock_screen_style_key, value.name)
        }
    }

    /**
     * Stores the int as text, for example 120 as "120", because loadPreferences reads this key as
     * a string and calls toInt.
     */
    override fun setDateFormat(cycleTypeIndex: Int) {
        if (vbusUpdateIntervalBk != cycleTypeIndex) {
            vbusUpdateIntervalBk = cycleTypeIndex
            putStringPref(StringRes.preference_vbus_save_interval_key, cycleTypeIndex.toString())
        }
    }

    /**
     * Writes the toll-road key read by isTollRoad.
     */
    override fun setTollRoad(timeZoneName: Boolean) {
        if (tollRoadBk != timeZoneName) {
            tollRoadBk = timeZoneName
            putBooleanPref(StringRes.key_prefs_toll_road, timeZoneName)
        }
    }

    /**
     * Writes the 34-hour restart key read by isTerminalEnabled.
     */
    override fun setTerminalEnabled(VibrationEnabled: Boolean) {
        if (use34HourRestartBk != VibrationEnabled) {
            use34HourRestartBk = VibrationEnabled
            putBooleanPref(StringRes.preference_use_34hour_restart_key, VibrationEnabled)
        }
    }

    /**
     * Returns the debug command alkon flag that setShowDriveTime writes.
     */
    override fun isShowDriveTime() = debugCommandAlkonBk

    override fun setShowDriveTime(debugCommandAlkon: Boolean) {
        if (debugCommandAlkonBk != debugCommandAlkon) {
            debugCommandAlkonBk = debugCommandAlkon
            putBooleanPref(StringRes.preference_debug_command_alkon_key, debugCommandAlkon)
        }
    }

    /**
     * Returns the personal-use flag from setYardMoveAllowed.
     */
    override fun isYardMoveAllowed() = personalConveyanceBk

    /**
     * Returns the show-driver-logs flag, which is only loaded.
     */
    override fun isNotificationsEnabled() = showDriverLogsBk

    override fun isKeepScreenOnEnabled() = keepScreenOnBk

    /**
     * Returns the grid-view editing flag from setLocationEnabled.
     */
    override fun isLocationEnabled() = useGridViewEditingBk

    override fun getOdometerUnits(): OdometerUnits = odometerUnitsBk

    /**
     * Returns the off-duty deferral flag, which defaults to true.
     */
    override fun isLockScreenEnabled() = canUseOffDutyDeferralBk

    /**
     * Not an override. It persists the off-duty deferral flag.
     */
    fun setCanUseOffDutyDeferral(canUseOffDutyDeferral: Boolean) {
        if (canUseOffDutyDeferralBk != canUseOffDutyDeferral) {
            canUseOffDutyDeferralBk = canUseOffDutyDeferral
            putBooleanPref(StringRes.key_prefs_can_use_off_duty_deferral, canUseOffDutyDeferral)
        }
    }

    /**
     * Returns the job-site activity flag, which is only loaded.
     */
    override fun isDriverModeEnabled() = showJobSiteActivityBk

    override fun isTollRoad() = tollRoadBk

    override fun isTerminalEnabled() = use34HourRestartBk

    /**
     * Returns the manage-equipment flag, whose default comes from the account properties.
     */
    override fun isVehicleSelectionEnabled() = showManageEquipmentBk

    override fun getLogoutMessage(): String = shippingDocsShipperCommodityBk

    /**
     * Parsed lazily with null as the fallback. A null result throws RuntimeException, and because
     * the field stays uninitialized, the next call retries the read. A successful value is cached
     * for the object's lifetime.
     */
    override fun getLicenseState(): State {
        if (!::cdlIssuingStateBk.isInitialized) {
            cdlIssuingStateBk = EnumParser.valueOfOrDefault(
                State::class.java,
                getStringPref(StringRes.key_prefs_cdl_issuing_state, res.getString(StringRes.empty_string)),
                null
            ) ?: throw RuntimeException("cdlIssuingState missing")
        }
        return cdlIssuingStateBk
    }

    /**
     * Writes the display-all-users key read by getWorkOrderDisplayAllUsers.
     */
    override fun setWorkOrderDisplayAllUsers(workOrderDisplayAllUsers: Boolean) {
        if (workOrderDisplayAllUsersBk != workOrderDisplayAllUsers) {
            workOrderDisplayAllUsersBk = workOrderDisplayAllUsers
            putBooleanPref(StringRes.preference_workorder_display_all_users_key, workOrderDisplayAllUsers)
        }
    }

    /**
     * Not an override. It persists the home-terminal state read by getDeviceId.
     */
    fun setHomeTerminalState(homeTerminalState: String) {
        if (homeTerminalStateBk != homeTerminalState) {
            homeTerminalStateBk = homeTerminalState
            putStringPref(StringRes.key_prefs_home_terminal_state, homeTerminalState)
        }
    }

    /**
     * Writes the yard-moves key read by isAutoSync.
     */
    override fun setYardMoves(yardMoves: Boolean) {
        if (yardMovesBk != yardMoves) {
            yardMovesBk = yardMoves
            putBooleanPref(StringRes.key_prefs_yard_moves, yardMoves)
        }
    }

    /**
     * Every put and get helper resolves its key text through res.getString on each call. The
     * resource string is the actual store key, so changing that text would point reads at a
     * different entry.
     */
    private fun putBooleanPref(keyId: Int, value: Boolean) {
        prefsDataStore.putBoolean(res.getString(keyId), value)
    }

    private fun putStringPref(keyId: Int, value: String) {
        prefsDataStore.putString(res.getString(keyId), value)
    }

    private fun putIntPref(keyId: Int, value: Int) {
        prefsDataStore.putInt(res.getString(keyId), value)
    }

    private fun putLongPref(keyId: Int, value: Long) {
        prefsDataStore.putLong(res.getString(keyId), value)
    }

    /**
     * Returns a nullable value, which is why callers above add ?: "" or !! when they need a
     * non-null string.
     */
    private fun getStringPref(keyId: Int, default: String?): String? {
        return prefsDataStore.getString(res.getString(keyId), default)
    }

    private fun getBooleanPref(keyId: Int, default: Boolean): Boolean {
        return prefsDataStore.getBoolean(res.getString(keyId), default)
    }

    private fun getLongPref(keyId: Int, default: Long): Long {
        return prefsDataStore.getLong(res.getString(keyId), default)
    }

    private fun getIntPref(keyId: Int, default: Int): Int {
        return prefsDataStore.getInt(res.getString(keyId), default)
    }

    /**
     * Removal is delegated to the store, mirroring addChangeListener.
     */
    override fun removeChangeListener(listener: OnUserPreferenceChangeListener) {
        prefsDataStore.unregisterUserPreferenceChangeListener(listener)
    }

    /**
     * Reloads the fields from whatever the store now holds rather than erasing it here. Running
     * loadPreferences first means the fields already hold the stored values when
     * onUserPreferenceReinitialized runs. The lazily read license fields are not reset.
     */
    override fun clearPreferences() {
        loadPreferences()
        prefsDataStore.onUserPreferenceReinitialized()
    }
}

/*
 * Wraps one SharedPreferences store with typed getters and setters for app settings, where every
 * key name is read from a string resource and most defaults come from boolean, integer, string or
 * array resources. Each public accessor resolves its key first, then calls a private helper that
 * reads with a fallback or writes at once with commit(). Theme and font style are saved as style
 * entry names and turned back into style ids through Resources.getIdentifier, with a default id
 * when the lookup fails. Some keys are built per user or per id by appending a suffix to a base
 * key.
 */
package com.solnonia.vtlib.preferences;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.content.res.Resources;

import app.ArrayResourceIds;
import app.BoolResourceIds;
import app.RInteger;
import app.StringRes;
import app.StyleRes;
import app.bluetooth.VehicleDataField;

import com.solnonia.vtlib.model.IUserSession;
import com.solnonia.vtlib.model.impl.VtLanguage;
import com.solnonia.vtlib.util.EnumParser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.joda.time.DateTime;
import org.joda.time.Duration;

public class VtDevicePreferences {

    /**
     * True when the package name ends in ".debug", so "a.b.debug" gives true and a null package
     * name gives false; when true, isShowDebuggingPreference returns true without reading storage.
     */
    private final boolean isDebugBuild;
    private final Resources res;
    private final String packageName;
    /**
     * The single backing store for every value here; each setter commits on the calling thread, so
     * the caller waits for the write to finish.
     */
    private final SharedPreferences sharedPrefs;

    public VtDevicePreferences(Resources res, String packageName, SharedPreferences sharedPrefs) {

        this.res = res;
        this.packageName = packageName;
        this.sharedPrefs = sharedPrefs;
        this.isDebugBuild = this.packageName != null ? this.packageName.endsWith(".debug") : false;
    }

    @SuppressLint("ApplySharedPref")
    private final void setBoolean(String key, boolean value) {

        // commit() writes synchronously and returns a success flag that is not checked here, so a
        // failed write goes unreported to the caller.
        SharedPreferences.Editor editor = this.sharedPrefs.edit();
        editor.putBoolean(key, value);
        editor.commit();
    }

    private final boolean getBoolean(String key, boolean defValue) {

        return this.sharedPrefs.getBoolean(key, defValue);
    }

    // Int preferences are stored as strings.
    @SuppressLint("ApplySharedPref")
    private final void setInt(String key, int value) {

        // String.valueOf(-5) stores "-5", which getInt parses back to -5.
        SharedPreferences.Editor edit = this.sharedPrefs.edit();
        edit.putString(key, String.valueOf(value));
        edit.commit();
    }

    private final int getInt(String key, int defValue) {

        // With nothing stored, the default's own string is parsed, so getInt(key, 7) yields 7; any
        // failure, such as a non-numeric string or a non-string value under the key, lands in the
        // catch and returns defValue instead of throwing.
        try {
            String string = this.sharedPrefs.getString(key, String.valueOf(defValue));
            return Integer.parseInt(string != null ? string : "");
        } catch (Exception unused) {
            return defValue;
        }
    }

    @SuppressLint("ApplySharedPref")
    private final void setLong(String key, long value) {

        SharedPreferences.Editor edit = this.sharedPrefs.edit();
        edit.putLong(key, value);
        edit.commit();
    }

    private final long getLong(String key, long defValue) {

        return this.sharedPrefs.getLong(key, defValue);
    }

    @SuppressLint({"ApplySharedPref"})
    private final void setString(String key, String value) {

        SharedPreferences.Editor edit = this.sharedPrefs.edit();
        edit.putString(key, value);
        edit.commit();
    }

    private final String getString(String key, String defValue) {

        // A null from storage or a null default is turned into an empty string, so this helper
        // never returns null.
        String string = this.sharedPrefs.getString(key, defValue);
        return string != null ? string : "";
    }

    public final boolean isDayNightModeAutoEnabled() {

        String string = this.res.getString(StringRes.preference_day_night_mode_auto_key);
        // The resource default applies only while the key has never been written.
        return getBoolean(string, this.res.getBoolean(BoolResourceIds.preference_day_night_mode_auto_default));
    }

    public final boolean isUseHttpsProtocol() {

        String string = this.res.getString(StringRes.preference_use_https_protocol_key);
        return getBoolean(string, this.res.getBoolean(BoolResourceIds.preference_use_https_protocol));
    }

    public final void setUseHttpsProtocol(boolean value) {

        String string = this.res.getString(StringRes.preference_use_https_protocol_key);
        setBoolean(string, value);
    }

    public final String getAppAlternativeIdentifier() {

        // Empty string while unset, so callers can test emptiness to tell that no identifier has
        // been saved yet.
        String string = this.res.getString(StringRes.preference_application_alternative_id);
        return getString(string, "");
    }

    public final void setAppAlternativeIdentifier(String uuid) {

        String string = this.res.getString(StringRes.preference_application_alternative_id);
        setString(string, uuid);
    }

    public final VtLanguage getAppVtLanguage() {

        VtLanguage.Companion companion = VtLanguage.Companion;
        Locale locale = Locale.getDefault();
        // The fallback follows the device's current default Locale, so an unset preference tracks
        // the system language at the time of the call.
        VtLanguage defaultVtLanguage = companion.fromLocale(locale);
        String string = this.res.getString(StringRes.preference_application_language);
        // The locale-derived language is passed both as the fallback stored name and as the
        // default argument to EnumParser.valueOfOrDefault.
        Enum vtLanguage = EnumParser.valueOfOrDefault(VtLanguage.class, getString(string, defaultVtLanguage.name()), defaultVtLanguage);
        return (VtLanguage) vtLanguage;
    }

    public final void setAppVtLanguage(VtLanguage vtLanguage) {

        String string = this.res.getString(StringRes.preference_application_language);
        // Stores the constant's name(), which the getter parses back; renaming a VtLanguage
        // constant leaves earlier stored values without a matching constant.
        setString(string, vtLanguage.name());
    }

    /**
     * The theme is kept as a style entry name rather than a numeric id, so the stored value does
     * not depend on generated resource ids.
     */
    public final int getThemeResId() {

        int defaultSelectedTheme = getDefaultSelectedTheme();
        String string = this.res.getString(StringRes.preference_theme_key);
        // The default id is converted to its entry name so it can serve as the string fallback for
        // getString.
        String resourceEntryName = this.res.getResourceEntryName(defaultSelectedTheme);
        String themeName = getString(string, resourceEntryName);
        int identifier = this.res.getIdentifier(themeName, "style", this.packageName);
        // getIdentifier returns 0 for an unknown or misspelled name, which falls back to the
        // default theme id.
        return identifier == 0 ? defaultSelectedTheme : identifier;
    }

    public final int getDefaultSelectedTheme() {

        String string = this.res.getString(StringRes.defaultSelectedColorScheme);
        // If the name held by the string resource has no style in packageName, getIdentifier gives
        // 0 and StyleRes.DefaultColorScheme is used.
        int identifier = this.res.getIdentifier(string, "style", this.packageName);
        return identifier != 0 ? identifier : StyleRes.DefaultColorScheme;
    }

    public final void setThemeName(String themeName) {

        String string = this.res.getString(StringRes.preference_theme_key);
        // Expects a style entry name, not an id; getThemeResId resolves it to an id on each read.
        setString(string, themeName);
    }

    public final int getFontStyleResId() {

        // Same name-to-id scheme as the theme, with StyleRes.FontStyleNormal as both the
        // stored-name fallback and the id used when lookup gives 0.
        int defaultFontStyleResId = StyleRes.FontStyleNormal;
        String string = this.res.getString(StringRes.preference_font_style_key);
        String resourceEntryName = this.res.getResourceEntryName(defaultFontStyleResId);
        String fontStyleName = getString(string, resourceEntryName);
        int identifier = this.res.getIdentifier(fontStyleName, "style", this.packageName);
        return identifier == 0 ? defaultFontStyleResId : identifier;
    }

    public final void setFontStyleName(String fontStyleName) {

        String string = this.res.getString(StringRes.preference_font_style_key);
        setString(string, fontStyleName);
    }

    public final String getGcmRegistrationId() {

        String string = this.res.getString(StringRes.preference_gcm_registration_id_key);
        return getString(string, "");
    }

    public final void setGcmRegistrationId(String registrationId) {

        String string = this.res.getString(StringRes.preference_gcm_registration_id_key);
        setString(string, registrationId);
    }

    public final boolean getIftaEnabled() {

        String string = this.res.getString(StringRes.preference_ifta_enabled_key);
        return getBoolean(string, this.res.getBoolean(BoolResourceIds.preference_ifta_enabled_default));
    }

    public final void setIftaEnabled(boolean value) {

        String string = this.res.getString(StringRes.preference_ifta_enabled_key);
        setBoolean(string, value);
    }

    public final boolean getEulaAccepted() {

        String string = this.res.getString(StringRes.preference_eula_accepted_key);
        return getBoolean(string, this.res.getBoolean(BoolResourceIds.preference_eula_accepted));
    }

    public final void setEulaAccepted(boolean value) {

        String string = this.res.getString(StringRes.preference_eula_accepted_key);
        setBoolean(string, value);
    }

    public final boolean getSupportFreeRegistration() {

        String string = this.res.getString(StringRes.preference_support_free_registration_key);
        return getBoolean(string, this.res.getBoolean(BoolResourceIds.preference_support_free_registration));
    }

    public final void setSupportFreeRegistration(boolean value) {

        String string = this.res.getString(StringRes.preference_support_free_registration_key);
        setBoolean(string, value);
    }

    public final Long getAssetIdFromSelectedVehicle() {

        String string = this.res.getString(StringRes.key_prefs_vehicle_asset_id);
        // 0 marks "no vehicle"; any value not above 0, negatives included, reads back as null.
        long assetId = getLong(string, 0);
        return assetId > 0 ? Long.valueOf(assetId) : (Long) null;
    }

    public final void setAssetIdFromSelectedVehicle(Long assetId) {

        String string = this.res.getString(StringRes.key_prefs_vehicle_asset_id);
        // A null asset id is written as 0, which the getter maps back to null.
        setLong(string, assetId != null ? assetId.longValue() : 0);
    }

    public final int getPort() {

        // The port follows the current HTTPS flag, so calling setUseHttpsProtocol changes the port
        // the next call returns.
        return isUseHttpsProtocol() ? this.res.getInteger(RInteger.preference_server_https_port) : this.res.getInteger(RInteger.preference_server_http_port);
    }

    public final String getServer() {

        // The server comes only from resources; no setter exists and nothing in the store
        // overrides it.
        String string = this.res.getString(StringRes.preference_server);
        return string;
    }

    public final void setLastCargoSecurementDisplayedTimestamp(DateTime dateTime) {

        String string = this.res.getString(StringRes.preference_last_cargo_securment_displayed_key);
        // Saved as epoch milliseconds so it fits the long helper.
        setLong(string, dateTime.getMillis());
    }

    public final DateTime getLastCargoSecurementDisplayedTimestamp() {

        String string = this.res.getString(StringRes.preference_last_cargo_securment_displayed_key);
        // When never set this yields a DateTime at millisecond 0, which reads as a time far in the
        // past.
        return new DateTime(getLong(string, 0));
    }

    public final boolean showPersonalUseWarningDialog(IUserSession userSession) {

        // The key is the base key plus the username, for example base + "driver1", so each user
        // has a separate flag that defaults to true; userSession must not be null.
        return getBoolean(this.res.getString(StringRes.preference_show_personal_use_warning_dialog) + userSession.getUsername(), true);
    }

    public final void setShowPersonalUseWarningDialog(IUserSession userSession, boolean value) {

        setBoolean(this.res.getString(StringRes.preference_show_personal_use_warning_dialog) + userSession.getUsername(), value);
    }

    public final boolean isDebugMode() {

        String string = this.res.getString(StringRes.preference_is_debug_mode_key);
        return getBoolean(string, this.res.getBoolean(BoolResourceIds.preference_is_debug_mode));
    }

    public final void setDebugMode(boolean value) {

        String string = this.res.getString(StringRes.preference_is_debug_mode_key);
        setBoolean(string, value);
    }

    public final VtLanguage getRoadsideScreenVtLanguage() {

        String string = this.res.getString(StringRes.preference_roadside_screen_language);
        Enum vtLanguage = EnumParser.valueOfOrDefault(VtLanguage.class, getString(string, VtLanguage.ENGLISH.name()), VtLanguage.ENGLISH);
        return (VtLanguage) vtLanguage;
    }

    public final void setRoadsideScreenVtLanguage(VtLanguage vtLanguage) {

        String string = this.res.getString(StringRes.preference_roadside_screen_language);
        setString(string, vtLanguage.name());
    }

    public final boolean isRoadsideInspectionMode() {

        String string = this.res.getString(StringRes.preference_is_roadside_inspection_mode_key);
        return getBoolean(string, this.res.getBoolean(BoolResourceIds.preference_is_roadside_inspection_mode));
    }

    public final void setRoadsideInspectionMode(boolean value) {

        String string = this.res.getString(StringRes.preference_is_roadside_inspection_mode_key);
        setBoolean(string, value);
    }

    public final boolean isDisableNotificationSound() {

        String string = this.res.getString(StringRes.preference_disable_notification_sound_key);
        return getBoolean(string, this.res.getBoolean(BoolResourceIds.preference_disable_notification_sound));
    }

    public final long getSolnoniaAccountId() {

        String string = this.res.getString(StringRes.preference_solnonia_account_id_key);
        // -1 marks an account id that was never stored.
        return getLong(string, -1);
    }

    public final void setSolnoniaAccountId(long accountId) {

        String string = this.res.getString(StringRes.preference_solnonia_account_id_key);
        setLong(string, accountId);
    }

    /**
     * Reading and writing are separate calls, so advancing the sequence takes a get followed by a
     * set, and this class does not make that pair atomic.
     */
    public final long getEventSequenceIdentifier() {

        String string = this.res.getString(StringRes.preference_event_sequence_identifier_key);
        return getLong(string, 0);
    }

    public final void setEventSequenceIdentifier(long eventSequenceIdentifier) {

        String string = this.res.getString(StringRes.preference_event_sequence_identifier_key);
        setLong(string, eventSequenceIdentifier);
    }

    public final String getLytxSv2ServerIp() {

        String string = this.res.getString(StringRes.preference_lytx_sv2_server_ip_key);
        String defaultIp = this.res.getString(StringRes.preference_lytx_sv2_server_ip);
        return getString(string, defaultIp);
    }

    public final boolean isShowDebuggingPreference() {

        // Debug builds skip the stored flag entirely, so setShowDebuggingPreference(false) has no
        // visible effect there.
        if (this.isDebugBuild) {
            return true;
        }
        String string = this.res.getString(StringRes.preference_show_debugging_preference_key);
        return getBoolean(string, this.res.getBoolean(BoolResourceIds.preference_show_debugging_preference));
    }

    public final void setShowDebuggingPreference(boolean value) {

        String string = this.res.getString(StringRes.preference_show_debugging_preference_key);
        setBoolean(string, value);
    }

    public final boolean isLogDataUsage() {

        String string = this.res.getString(StringRes.preference_debug_log_data_usage_key);
        return getBoolean(string, this.res.getBoolean(BoolResourceIds.preference_debug_log_data_usage));
    }

    public final void setLogDataUsage(boolean value) {

        String string = this.res.getString(StringRes.preference_debug_log_data_usage_key);
        setBoolean(string, value);
    }

    public final Duration getIntermediateEventFrequency() {

        String string = this.res.getString(StringRes.preference_debug_intermediate_event_frequency_min_key);
        String defaultMinutes = this.res.getString(StringRes.preference_debug_intermediate_event_frequency_min);
        // The default minutes string is parsed with Integer.parseInt, which throws
        // NumberFormatException if the resource is not an integer, while the stored value goes
        // through getInt, which absorbs parse errors; a stored "15" gives a 15-minute Duration.
        long parseInt = (long) getInt(string, Integer.parseInt(defaultMinutes));
        Duration standardMinutes = Duration.standardMinutes(parseInt);
        return standardMinutes;
    }

    public final void setIntermediateEventFrequency(Duration vehicleStationaryTimeout) {

        String string = this.res.getString(StringRes.preference_debug_intermediate_event_frequency_min_key);
        // getStandardMinutes drops the remainder, so a 90-second Duration is stored as 1 minute.
        setInt(string, (int) vehicleStationaryTimeout.getStandardMinutes());
    }

    public final Duration getVehicleStationaryTimeoutSeconds() {

        String string = this.res.getString(StringRes.preference_debug_vehicle_stationary_timeout_secs_key);
        String defaultSeconds = this.res.getString(StringRes.preference_debug_vehicle_stationary_timeout_secs);
        // Same scheme as the event frequency but in seconds; a stored "30" gives a 30-second
        // Duration.
        long parseInt = (long) getInt(string, Integer.parseInt(defaultSeconds));
        Duration standardSeconds = Duration.standardSeconds(parseInt);
        return standardSeconds;
    }

    public final void setVehicleStationaryTimeoutSeconds(Duration vehicleStationaryTimeout) {

        String string = this.res.getString(StringRes.preference_debug_vehicle_stationary_timeout_secs_key);
        // Sub-second parts are dropped, so 2.5 seconds is stored as 2.
        setInt(string, (int) vehicleStationaryTimeout.getStandardSeconds());
    }

    public final boolean isVehicleNoneSelected(long id) {

        // The key is the base key followed by the decimal id, so id 42 appends "42"; ids never
        // written read as false.
        return getBoolean(new StringBuilder().append(this.res.getString(StringRes.preference_vehicle_none_selected)).append(id).toString(), false);
    }

    public final void setVehicleNoneSelected(long id, boolean value) {

        setBoolean(new StringBuilder().append(this.res.getString(StringRes.preference_vehicle_none_selected)).append(id).toString(), value);
    }

    public final boolean isVbusPreviouslyStarted() {

        String string = this.res.getString(StringRes.preference_vbus_previously_started_key);
        // Defaults to false with no resource default.
        return getBoolean(string, false);
    }

    public final void setVbusPreviouslyStarted(boolean value) {

        String string = this.res.getString(StringRes.preference_vbus_previously_started_key);
        setBoolean(string, value);
    }

    public final Set<VehicleDataField> getVbusRequiredVars() {

        String string = this.res.getString(StringRes.preference_required_vars_key);
        // The default set is built from the string array resource when the key holds no set.
        String[] stringArray = this.res.getStringArray(ArrayResourceIds.vbus_required_vars_default);
        // The array is copied before being wrapped, and a new HashSet is built from that list on
        // every call.
        List asList = Arrays.asList(Arrays.copyOf(stringArray, stringArray.length));
        Set stringSet = this.sharedPrefs.getStringSet(string, new HashSet(asList));
        // Guards against the store yielding null even though a non-null default was supplied; the
        // returned set is only iterated below and never modified.
        if (stringSet == null) {
            stringSet = new HashSet(asList);
        }
        Iterable arrayList = new ArrayList();
        Iterable<String> set = stringSet;
        for (String name : set) {
            // Names that EnumParser maps to null are skipped, so stale or unknown names drop out
            // instead of failing the read.
            VehicleDataField vehicleDataField = EnumParser.valueOfOrDefault(VehicleDataField.class, name, null);
            if (vehicleDataField != null) {
                ((List) arrayList).add(vehicleDataField);
            }
        }
        // LinkedHashSet keeps the iteration order of the source set, which for a HashSet is not
        // the resource array order, and it collapses duplicate fields.
        return new LinkedHashSet<VehicleDataField>((List) arrayList);
    }
}

/*
 * Shows the settings header list from an XML resource and removes the headers that the current
 * user, app resources or device settings should not show. onCreate pulls the session, user
 * preferences, permission checker, helper and device preferences from the application component
 * before calling super. onViewCreated then reads those fields to prune the screen, and it throws
 * if any of them is unset. Headers are found by keys equal to localized strings, so the keys in
 * the XML must match those strings.
 */
package com.solnonia.vtlib.preferences;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;

import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceScreen;

import app.library.core.BoolRes;
import app.StringRes;
import app.library.core.XmlRes;
import app.account.password.ChangePasswordDialog;
import app.di.component.AppComponent;

import com.solnonia.vtlib.app.UserSessionManager;
import com.solnonia.vtlib.app.VtApplication;
import com.solnonia.vtlib.model.IUserPreferenceUtil;
import com.solnonia.vtlib.util.UserPermissionChecker;
import com.solnonia.vtlib.util.VehicleBusHelper;

import kotlin.jvm.internal.Intrinsics;

public final class AppPreferenceFragment extends PreferenceFragmentCompat {

    private IUserPreferenceUtil userPrefs;
    private VtDevicePreferences devicePrefs;
    private UserPermissionChecker userUtils;
    private VehicleBusHelper appUtils;
    private UserSessionManager appState;

    /**
     * A key that is not on the screen is ignored, so headers missing from the XML cause no error.
     */
    private final void removePreference(PreferenceScreen preferenceScreen, String key) {
        Preference preference = preferenceScreen.findPreference(key);
        if (preference != null) {
            preferenceScreen.removePreference(preference);
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        // super.onCreate of PreferenceFragmentCompat builds the screen through
        // onCreatePreferences, so every dependency is stored before that call.
        AppComponent appComp = VtApplication.Companion.getInstance().getAppComponent();
        UserSessionManager applicationState = appComp.getApplicationState();
        Intrinsics.checkExpressionValueIsNotNull(applicationState, "appComp.applicationState");
        this.appState = applicationState;
        UserSessionManager currentAppState = this.appState;
        if (currentAppState != null) {
            this.userPrefs = currentAppState.getUserSession().getUserPreferenceUtil();
            UserPermissionChecker utils = appComp.getUserUtils();
            Intrinsics.checkExpressionValueIsNotNull(utils, "appComp.userUtils");
            this.userUtils = utils;
            VehicleBusHelper helper = appComp.getAppUtils();
            Intrinsics.checkExpressionValueIsNotNull(helper, "appComp.appUtils");
            this.appUtils = helper;
            VtDevicePreferences vtDevicePreferences = appComp.getDevicePrefs();
            Intrinsics.checkExpressionValueIsNotNull(vtDevicePreferences, "appComp.devicePrefs");
            this.devicePrefs = vtDevicePreferences;
            super.onCreate(bundle);
            return;
        }
        Intrinsics.throwUninitializedPropertyAccessException("appState");
        throw null;
    }

    @Override
    public void onCreatePreferences(Bundle bundle, String rootKey) {
        // rootKey lets the same XML open at a nested screen; a null rootKey shows the whole list.
        setPreferencesFromResource(XmlRes.preference_headers, rootKey);
    }

    @Override
    public boolean onPreferenceTreeClick(Preference preference) {
        // The change password header names no fragment: it opens the dialog over the headers.
        if (getString(StringRes.change_password).equals(preference.getKey())) {
            // Returning true consumes the click, so the default fragment handling does not run;
            // requireFragmentManager throws if the fragment is not attached.
            ChangePasswordDialog.Companion.create().show(requireFragmentManager(), "ChangePasswordDialog");
            return true;
        }
        return super.onPreferenceTreeClick(preference);
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        Intrinsics.checkParameterIsNotNull(view, "view");
        super.onViewCreated(view, bundle);
        // A transparent drawable with zero height removes the lines between headers.
        setDivider(new ColorDrawable(0));
        setDividerHeight(0);
        PreferenceScreen screen = getPreferenceScreen();
        IUserPreferenceUtil userPreferenceUtil = this.userPrefs;
        if (userPreferenceUtil != null) {
            // The HOS header is removed when notifications are off or the user is not a driver;
            // drivers keep it and lose the user preference header instead. Example: with
            // notifications on, a driver sees HOS and no user preference header, while a
            // non-driver sees the reverse.
            if (!userPreferenceUtil.isNotificationsEnabled()) {
                Intrinsics.checkExpressionValueIsNotNull(screen, "screen");
                String string = getString(StringRes.preference_title_hos);
                Intrinsics.checkExpressionValueIsNotNull(string, "getString(R.string.preference_title_hos)");
                removePreference(screen, string);
            } else {
                UserPermissionChecker userUtils = this.userUtils;
                if (userUtils != null) {
                    IUserPreferenceUtil userPreferenceUtil2 = this.userPrefs;
                    if (userPreferenceUtil2 != null) {
                        if (!userUtils.isDriver(userPreferenceUtil2)) {
                            Intrinsics.checkExpressionValueIsNotNull(screen, "screen");
                            String string = getString(StringRes.preference_title_hos);
                            Intrinsics.checkExpressionValueIsNotNull(string, "getString(R.string.preference_title_hos)");
                            removePreference(screen, string);
                        } else {
                            Intrinsics.checkExpressionValueIsNotNull(screen, "screen");
                            String string = getString(StringRes.preference_title_user_preference);
                            Intrinsics.checkExpressionValueIsNotNull(string, "getString(R.string.prefe\u2026ce_title_user_preference)");
                            removePreference(screen, string);
                        }
                    } else {
                        Intrinsics.throwUninitializedPropertyAccessException("userPrefs");
                        throw null;
                    }
                } else {
                    Intrinsics.throwUninitializedPropertyAccessException("userUtils");
                    throw null;
                }
            }
            // This is a boolean resource, so whether the communications header shows depends on
            // the resource configuration, not on the user.
            if (!getResources().getBoolean(BoolRes.settings_show_communications_header)) {
                String string = getString(StringRes.communications);
                Intrinsics.checkExpressionValueIsNotNull(string, "getString(R.string.communications)");
                removePreference(screen, string);
            }
            VehicleBusHelper appUtils = this.appUtils;
            if (appUtils != null) {
                // The privacy and legal headers each stay only while the helper reports that they
                // should be shown.
                if (!appUtils.shouldShowPrivacy()) {
                    String string = getString(StringRes.preference_title_privacy);
                    Intrinsics.checkExpressionValueIsNotNull(string, "getString(R.string.preference_title_privacy)");
                    removePreference(screen, string);
                }
                VehicleBusHelper appUtils2 = this.appUtils;
                if (appUtils2 != null) {
                    if (!appUtils2.shouldShowEula()) {
                        String string = getString(StringRes.legal);
                        Intrinsics.checkExpressionValueIsNotNull(string, "getString(R.string.legal)");
                        removePreference(screen, string);
                    }
                    VtDevicePreferences vtDevicePreferences = this.devicePrefs;
                    if (vtDevicePreferences != null) {
                        // The debugging header shows only when the device preferences enable it.
                        if (!vtDevicePreferences.isShowDebuggingPreference()) {
                            String string = getString(StringRes.preference_title_debugging);
                            Intrinsics.checkExpressionValueIsNotNull(string, "getString(R.string.preference_title_debugging)");
                            removePreference(screen, string);
                        }
                        UserSessionManager appState = this.appState;
                        if (appState != null) {
                            // The vehicle data settings header shows only when the current session
                            // enables it; both return paths end the method after this last check.
                            if (!appState.getUserSession().isVehicleDataSettingsEnabled()) {
                                String string = getString(StringRes.preference_title_vehicle_data_settings);
                                Intrinsics.checkExpressionValueIsNotNull(string, "getString(R.string.prefe\u2026le_vehicle_data_settings)");
                                removePreference(screen, string);
                                return;
                            }
                            return;
                        }
                        Intrinsics.throwUninitializedPropertyAccessException("appState");
                        throw null;
                    }
                    Intrinsics.throwUninitializedPropertyAccessException("devicePrefs");
                    throw null;
                }
                Intrinsics.throwUninitializedPropertyAccessException("appUtils");
                throw null;
            }
            Intrinsics.throwUninitializedPropertyAccessException("appUtils");
            throw null;
        }
        // Reached only when userPrefs is null; the call throws
        // UninitializedPropertyAccessException, so the throw null after it never runs.
        Intrinsics.throwUninitializedPropertyAccessException("userPrefs");
        throw null;
    }
}

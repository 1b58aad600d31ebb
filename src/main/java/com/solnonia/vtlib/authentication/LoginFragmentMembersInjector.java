/*
 * Dagger members injector that sets AuthenticatorFragment's presenter callbacks, device
 * preferences, network utility and ApiClient. injectMembers takes one value from each Provider per
 * call and passes it to the matching static setter.
 */
package com.solnonia.vtlib.authentication;

import com.solnonia.vtlib.preferences.VtDevicePreferences;
import com.solnonia.vtlib.util.NetworkUtil;

import app.network.ApiClient;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * Dagger members injector for AuthenticatorFragment. Each method writes a field directly, so those fields
 * must not be private.
 */
public final class LoginFragmentMembersInjector implements MembersInjector<AuthenticatorFragment> {
    private final Provider<AuthenticationCallbacks> callbacksProvider;
    private final Provider<VtDevicePreferences> devicePrefsProvider;
    private final Provider<NetworkUtil> networkUtilsProvider;
    private final Provider<ApiClient> okHttpHelperProvider;

    public LoginFragmentMembersInjector(Provider<AuthenticationCallbacks> callbacksProvider,
            Provider<VtDevicePreferences> devicePrefsProvider,
            Provider<NetworkUtil> networkUtilsProvider,
            Provider<ApiClient> okHttpHelperProvider) {
        this.callbacksProvider = callbacksProvider;
        this.devicePrefsProvider = devicePrefsProvider;
        this.networkUtilsProvider = networkUtilsProvider;
        this.okHttpHelperProvider = okHttpHelperProvider;
    }

    /**
     * The callbacks go into the fragment's authenticatorPresenter field, so the fragment talks to
     * whatever AuthenticationCallbacks implementation the graph provides.
     */
    public static void injectCallbacks(AuthenticatorFragment fragment, AuthenticationCallbacks callbacks) {
        fragment.authenticatorPresenter = callbacks;
    }

    public static void injectPreferences(AuthenticatorFragment fragment, VtDevicePreferences devicePrefs) {
        fragment.devicePrefs = devicePrefs;
    }

    public static void injectNetworkUtils(AuthenticatorFragment fragment, NetworkUtil networkUtils) {
        fragment.networkUtils = networkUtils;
    }

    /**
     * The ApiClient is stored as okHttpHelper; LoginClickListener reads it through getOkHttpHelper
     * to run ResendEmailTask.
     */
    public static void injectOkHttpHelper(AuthenticatorFragment fragment, ApiClient okHttpHelper) {
        fragment.okHttpHelper = okHttpHelper;
    }

    @Override
    public void injectMembers(AuthenticatorFragment instance) {
        injectCallbacks(instance, callbacksProvider.get());
        injectPreferences(instance, devicePrefsProvider.get());
        injectNetworkUtils(instance, networkUtilsProvider.get());
        injectOkHttpHelper(instance, okHttpHelperProvider.get());
    }
}

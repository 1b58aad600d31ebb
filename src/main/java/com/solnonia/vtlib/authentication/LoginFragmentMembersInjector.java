package com.solnonia.vtlib.authentication;

import com.solnonia.vtlib.preferences.VtDevicePreferences;
import com.solnonia.vtlib.util.NetworkUtil;

import app.network.ApiClient;

import dagger.MembersInjector;

/**
 * Dagger members injector for AuthenticatorFragment. Each method writes a field directly, so those fields
 * must not be private.
 */
public final class LoginFragmentMembersInjector {
    public static void injectCallbacks(AuthenticatorFragment fragment, AuthenticationCallbacks callbacks) {
        // The callbacks are stored in the field named authenticatorPresenter.
        fragment.authenticatorPresenter = callbacks;
    }

    public static void injectPreferences(AuthenticatorFragment fragment, VtDevicePreferences devicePrefs) {
        fragment.devicePrefs = devicePrefs;
    }

    public static void injectNetworkUtils(AuthenticatorFragment fragment, NetworkUtil networkUtils) {
        fragment.networkUtils = networkUtils;
    }

    public static void injectOkHttpHelper(AuthenticatorFragment fragment, ApiClient okHttpHelper) {
        fragment.okHttpHelper = okHttpHelper;
    }
}

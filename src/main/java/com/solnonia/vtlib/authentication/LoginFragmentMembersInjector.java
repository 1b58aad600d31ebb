package com.solnonia.vtlib.authentication;

import com.solnonia.vtlib.preferences.VtDevicePreferences;
import com.solnonia.vtlib.util.NetworkUtil;

import app.network.ApiClient;

import dagger.MembersInjector;

/**
 * Dagger members injector for LoginFragment. Each method writes a field directly, so those fields
 * must not be private.
 */
public final class LoginFragmentMembersInjector implements MembersInjector<LoginFragment> {
    public static void injectCallbacks(LoginFragment fragment, AuthenticationCallbacks callbacks) {
        // The callbacks are stored in the field named authenticatorPresenter.
        fragment.authenticatorPresenter = callbacks;
    }

    public static void injectPreferences(LoginFragment fragment, VtDevicePreferences devicePrefs) {
        fragment.devicePrefs = devicePrefs;
    }

    public static void injectNetworkUtils(LoginFragment fragment, NetworkUtil networkUtils) {
        fragment.networkUtils = networkUtils;
    }

    public static void injectOkHttpHelper(LoginFragment fragment, ApiClient okHttpHelper) {
        fragment.okHttpHelper = okHttpHelper;
    }
}

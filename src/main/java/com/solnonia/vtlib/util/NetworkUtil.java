/*
 * Reports network availability from the active connection in ConnectivityManager. One fixed
 * manufacturer and model pair is always treated as connected without any check.
 */
package com.solnonia.vtlib.util;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public final class NetworkUtil {
    private final ConnectivityManager connectivityManager;
    private final WifiManager wifiManager;

    public NetworkUtil(ConnectivityManager connectivityManager2, WifiManager wifiManager2) {
        // Only the WifiManager is checked for null. A null ConnectivityManager is accepted here
        // and fails later, in isNetworkAvailable.
        Intrinsics.checkParameterIsNotNull(wifiManager2, "wifiManager");
        this.connectivityManager = connectivityManager2;
        this.wifiManager = wifiManager2;
    }

    public final boolean isRockchipMdtDevice() {
        // Both Build.MANUFACTURER and Build.MODEL must match their fixed strings, ignoring case.
        return StringsKt.equals("rockchip", Build.MANUFACTURER, true) && StringsKt.equals("mdt7a9-wbr", Build.MODEL, true);
    }

    public final boolean isNetworkAvailable() {
        // The device check comes first, so on the matched device the connectivity manager is never
        // consulted.
        if (isRockchipMdtDevice()) {
            return true;
        }
        ConnectivityManager connectivityManager2 = this.connectivityManager;
        if (connectivityManager2 != null) {
            NetworkInfo activeNetworkInfo = connectivityManager2.getActiveNetworkInfo();
            // Connected means there is an active network and it reports isConnected; a connecting
            // or absent network gives false.
            if (activeNetworkInfo == null || !activeNetworkInfo.isConnected()) {
                return false;
            }
            return true;
        }
        // Reached only when the ConnectivityManager passed in was null; this throws
        // NullPointerException.
        Intrinsics.throwNpe();
        throw null;
    }
}

package com.crashlytics.android;

import android.util.Log;

// Stand-in for Crashlytics (Fabric), which no registry serves: what is reported goes to the app's log.
public final class Crashlytics {
    private static final String TAG = "Crashlytics";

    private Crashlytics() {
    }

    public static void logException(Throwable throwable) {
        Log.e(TAG, "logException", throwable);
    }

    public static void setLong(String key, long value) {
        Log.i(TAG, key + "=" + value);
    }

    public static void setUserIdentifier(String identifier) {
        Log.i(TAG, "user=" + identifier);
    }
}

/*
 * Groups stateless app-wide helpers behind one shared instance: debug-only StrictMode setup,
 * reading the installed version name, setting the window keep-screen-on flag from user
 * preferences, and picking a distance multiplier for odometer units. applySessionScreenPolicy
 * chains the StrictMode and keep-screen-on steps, taking preferences from an optional session.
 */
package com.solnonia.vtlib.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.StrictMode;
import android.view.WindowManager;

import com.solnonia.hos.model.impl.OdometerUnits;
import com.solnonia.vtlib.app.VtApplication;
import com.solnonia.vtlib.model.IUserPreferenceUtil;
import com.solnonia.vtlib.model.IUserSession;

import hos.rules.exemptions.DistanceUnits;

import kotlin.jvm.internal.Intrinsics;

public final class AppHelper {

    public static final AppHelper INSTANCE = new AppHelper();

    private AppHelper() {
    }

    /**
     * Policies are installed only when the app settings report debug mode. Violations are logged
     * rather than crashing, and each call replaces the thread and VM policies already set.
     */
    public final void enableStrictMode() {
        if (VtApplication.Companion.getApplication().getAppComponent().getAppSettings().isDebugMode()) {
            StrictMode.setThreadPolicy((new android.os.StrictMode.ThreadPolicy.Builder()).detectDiskReads().detectDiskWrites().detectAll().penaltyLog().build());
            StrictMode.setVmPolicy((new android.os.StrictMode.VmPolicy.Builder()).detectLeakedSqlLiteObjects().detectLeakedClosableObjects().detectAll().penaltyLog().build());
        }
    }

    public final String getVersionName(Context context) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        try {
            String versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            Intrinsics.checkExpressionValueIsNotNull((Object) versionName, "context.packageManager.g\u2026ckageName, 0).versionName");
            return versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // Wraps the checked exception so callers need not handle it; the message includes the
            // original exception's text.
            throw new RuntimeException("Could not get package info: " + e);
        }
    }

    public final void applyKeepScreenOn(Activity activity, IUserPreferenceUtil prefs) {
        Intrinsics.checkParameterIsNotNull(activity, "activity");
        // A null preferences object counts as disabled, so the flag is cleared rather than left as
        // it was.
        if (prefs != null && prefs.isKeepScreenOnEnabled()) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

    }

    public final void applySessionScreenPolicy(Activity activity, IUserSession session) {
        Intrinsics.checkParameterIsNotNull(activity, "activity");
        // Calls enableStrictMode on every invocation; a null session passes null preferences and
        // so clears keep-screen-on.
        this.enableStrictMode();
        this.applyKeepScreenOn(activity, session != null ? session.getUserPreferenceUtil() : null);
    }

    public final double getDistanceMultiplier(OdometerUnits units) {
        Intrinsics.checkParameterIsNotNull(units, "units");
        // KILOMETERS yields 1.0; every other unit yields the MILES conversion factor.
        return units == OdometerUnits.KILOMETERS ? 1.0D : DistanceUnits.MILES.getConversionFactor();
    }
}

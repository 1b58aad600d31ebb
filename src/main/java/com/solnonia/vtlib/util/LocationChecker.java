/*
 * Reports whether device location is switched on. On API 19 and later it reads the secure
 * LOCATION_MODE setting. Earlier versions check whether any location provider is listed as
 * allowed.
 */
package com.solnonia.vtlib.util;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

public class LocationChecker {
    private final Context appContext;

    public LocationChecker(Context context) {
        // Holds the application context rather than the caller's, so the checker does not keep an
        // activity alive.
        appContext = context.getApplicationContext();
    }

    public boolean isLocationEnabled() {
        int locationMode;

        if (Build.VERSION.SDK_INT >= 19) {
            try {
                locationMode = Settings.Secure.getInt(appContext.getContentResolver(),
                        Settings.Secure.LOCATION_MODE);
            } catch (Settings.SettingNotFoundException e) {
                Log.e(VehicleBusHelper.class.getSimpleName(), "Setting not found.", e);
                // A missing setting counts as mode 0, so this case reports location as off instead
                // of throwing.
                locationMode = 0;
            }
            return locationMode != 0;
        }

        // A null or empty providers string means no provider is allowed, which gives false.
        String locationProviders = Settings.Secure.getString(appContext.getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
        return !TextUtils.isEmpty(locationProviders);
    }
}

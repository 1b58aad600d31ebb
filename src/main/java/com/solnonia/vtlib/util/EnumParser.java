/*
 * Looks up an enum constant by its exact, case-sensitive name and returns the supplied default
 * instead of throwing when the name is null or unknown.
 */
package com.solnonia.vtlib.util;

import android.util.Log;

public class EnumParser {

    private static final String TAG = "com.solnonia.vtlib.util.z";

    /**
     * Returns Enum by name. If no data available, returns default value.
     */
    public static <E extends Enum<E>> E valueOfOrDefault(Class<E> clazz, String enumName, E defaultValue) {
        try {

            return Enum.valueOf(clazz, enumName);

        } catch (IllegalArgumentException | NullPointerException e) {

            // Unknown names raise IllegalArgumentException and null names raise
            // NullPointerException; both end up here.
            Log.v(TAG, "Error parsing enum from name '" + enumName + "' using supplied default: '" + defaultValue + "'", e);
            return defaultValue;
        }
    }
}

package app.tracking;

import android.util.Log;

/**
 * Usage events recorded for the product's analytics; here they go to the log.
 */
public final class TrackedEvent {
    private static final String TAG = "TrackedEvent";

    private TrackedEvent() {
    }

    private static void log(String event) {
        Log.i(TAG, event);
    }

    public static void logAuthenPerformed() {
        log("Authentication performed");
    }

    public static void logSyncSignInPerformed() {
        log("Sync sign-in performed");
    }

    public static void logSyncPerformed() {
        log("Sync performed");
    }
}

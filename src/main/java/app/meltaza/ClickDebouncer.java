/*
 * Process-wide guard that reports a click as rapid when it comes within 500 ms of the last
 * accepted click.
 */
package app.meltaza;

import android.os.SystemClock;

public final class ClickDebouncer {
    private static long lastClickTime;

    public static final ClickDebouncer INSTANCE = new ClickDebouncer();

    private ClickDebouncer() {

    }

    public final boolean isRapidClick(){
        // Only accepted clicks move the timestamp. For example, clicks at 1000, 1400 and 1600 ms:
        // 1400 is rapid, and 1600 is accepted because 1600 - 1000 = 600.
        if (SystemClock.elapsedRealtime() - lastClickTime < 500) {
            return true;
        } else {
            lastClickTime = SystemClock.elapsedRealtime();
            return false;
        }
    }
}

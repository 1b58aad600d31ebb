/*
 * Adapts the SDK's Logger interface to Android logcat. Each method forwards the tag and message to
 * the Log call of the same level. The error and warning overloads that take a Throwable also send
 * it to Crashlytics; the debug, info and verbose overloads only log locally.
 */
package app.bluetooth;

import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.pt.sdk.Logger;

import kotlin.jvm.internal.Intrinsics;

public final class LogcatLogger implements Logger {
    /**
     * Package-private, so instances can be created only from within app.bluetooth.
     */
    LogcatLogger() {
    }

    @Override
    public void d(String tag, String message) {
        // A null tag throws here; a null message is passed on unchecked.
        Intrinsics.checkParameterIsNotNull(tag, "tag");
        Log.d(tag, message);
    }

    @Override
    public void e(String tag, String message) {
        Intrinsics.checkParameterIsNotNull(tag, "tag");
        Log.e(tag, message);
    }

    @Override
    public void i(String tag, String message) {
        Intrinsics.checkParameterIsNotNull(tag, "tag");
        Log.i(tag, message);
    }

    @Override
    public void v(String tag, String message) {
        Intrinsics.checkParameterIsNotNull(tag, "tag");
        Log.v(tag, message);
    }

    @Override
    public void w(String tag, String message) {
        Intrinsics.checkParameterIsNotNull(tag, "tag");
        Log.w(tag, message);
    }

    @Override
    public void d(String tag, String message, Throwable throwable) {

        Intrinsics.checkParameterIsNotNull(tag, "tag");
        Intrinsics.checkParameterIsNotNull(throwable, "throwable");
        Log.d(tag, message, throwable);

    }

    @Override
    public void e(String tag, String message, Throwable throwable) {
        Intrinsics.checkParameterIsNotNull(tag, "tag");
        Intrinsics.checkParameterIsNotNull(throwable, "throwable");
        Log.e(tag, message, throwable);
        // An error with a throwable is also reported as a non-fatal exception.
        Crashlytics.logException(throwable);

    }

    @Override
    public void i(String tag, String message, Throwable throwable) {
        // This overload checks only the throwable, so a null tag reaches Log.i.
        Intrinsics.checkParameterIsNotNull(throwable, "throwable");
        Log.i(tag, message, throwable);

    }

    @Override
    public void v(String tag, String message, Throwable throwable) {
        Intrinsics.checkParameterIsNotNull(tag, "tag");
        Intrinsics.checkParameterIsNotNull(throwable, "throwable");
        Log.v(tag, message, throwable);

    }

    @Override
    public void w(String tag, String message, Throwable throwable) {

        Intrinsics.checkParameterIsNotNull(tag, "tag");
        Intrinsics.checkParameterIsNotNull(throwable, "throwable");
        Log.w(tag, message, throwable);
        // A warning with a throwable is reported the same way as an error.
        Crashlytics.logException(throwable);
    }
}

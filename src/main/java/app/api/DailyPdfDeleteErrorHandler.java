/*
 * Receives any error from the background certified-log request started by DriverDailySync. It
 * reports the error, prefixed with the owner's tag, to logcat, Crashlytics and ErrorLogger.
 */
package app.api;

import android.util.Log;

import app.crash.ErrorLogger;

import com.crashlytics.android.Crashlytics;
import com.solnonia.vtlib.exceptions.VtReportErrorException;

final class DailyPdfDeleteErrorHandler
    implements io.reactivex.functions.Consumer<Throwable>
{
    @Override
    public final void accept(Throwable error)
    {
        String tag = DriverDailySync.getTag(owner);
        // The original throwable is kept as the cause, so each report carries its stack trace.
        VtReportErrorException exception = new VtReportErrorException((new StringBuilder()).append(tag).append(".Failed to sent delete DriverDaily PDF request").toString(), error);
        Log.e(DriverDailySync.getTag(owner), exception.getMessage(), error);
        Crashlytics.logException(exception);
        ErrorLogger.INSTANCE.logThrowable(exception);
    }

    final DriverDailySync owner;

    DailyPdfDeleteErrorHandler(DriverDailySync driverDailySync)
    {
        super();
        owner = driverDailySync;
    }
}

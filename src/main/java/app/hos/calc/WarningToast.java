/*
 * Runnable that DriverDailyCache posts to the main looper to show a long toast naming the HOS
 * exceptions that a newly built daily disabled.
 */
package app.hos.calc;

import android.content.Context;
import android.widget.Toast;

import app.StringRes;

import kotlin.jvm.internal.Intrinsics;

import org.joda.time.LocalDate;

final class WarningToast implements Runnable {
	final String exceptionNames;
	final DriverDailyCache cache;
	final LocalDate day;

	@Override
	public final void run() {
		Context context = DriverDailyCache.getContext(cache);
		String format = DriverDailyCache.getContext(cache).getString(StringRes.warning_exception_disabled);
		Intrinsics.checkExpressionValueIsNotNull(format, "context.getString(R.stri…rning_exception_disabled)");
		// The localized warning text is a format string that receives the joined exception names
		// as its single argument.
		String message = String.format(format, exceptionNames);
		Intrinsics.checkExpressionValueIsNotNull(message, "java.lang.String.format(format, *args)");
		Toast.makeText(context, message, Toast.LENGTH_LONG).show();
	}

	WarningToast(String exceptionNames, DriverDailyCache cache, LocalDate day) {
		this.exceptionNames = exceptionNames;
		this.cache = cache;
		this.day = day;
	}
}

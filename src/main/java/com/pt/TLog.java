/*
 * Static logging helpers that forward each call to the logger held by the TrackerService singleton
 * and drop the message silently when that logger is null. The two-argument overloads pass the
 * message through unchanged. The overloads that take a Throwable first prepend a fixed literal and
 * a comma to the message.
 */
package com.pt;

import com.pt.sdk.TrackerService;

public class TLog {

	public static void d(String tag, String msg) {
		// The singleton is queried once for the null check and again for the call itself; a null
		// logger makes every helper a no-op instead of throwing.
		if (TrackerService.getInstance().getLogger() != null)
			TrackerService.getInstance().getLogger().d(tag, msg);

	}
	public static void e(String tag, String msg) {
		if (TrackerService.getInstance().getLogger() != null)
			TrackerService.getInstance().getLogger().e(tag, msg);

	}
	public static void i(String tag, String msg) {
		if (TrackerService.getInstance().getLogger() != null)
			TrackerService.getInstance().getLogger().i(tag, msg);

	}
	public static void v(String tag, String msg) {
		if (TrackerService.getInstance().getLogger() != null)
			TrackerService.getInstance().getLogger().v(tag, msg);
		
	}
	public static void w(String tag, String msg) {
		if (TrackerService.getInstance().getLogger() != null)
			TrackerService.getInstance().getLogger().w(tag, msg);

	}
	public static void d(String tag, String msg, Throwable tr) {
		if (TrackerService.getInstance().getLogger() != null) {
                       // Only the Throwable overloads build this prefix, so for msg "x" the logged
                       // text is the literal, a comma, then "x".
                       String tmpMsg = "5.6.5" + "," + msg;
			TrackerService.getInstance().getLogger().d(tag, tmpMsg, tr);
                }

	}

	public static void e(String tag, String msg, Throwable tr) {
		if (TrackerService.getInstance().getLogger() != null) {
                       String tmpMsg = "5.6.5" + "," + msg;
			TrackerService.getInstance().getLogger().e(tag, tmpMsg, tr);
                }

	}
	public static void i(String tag, String msg, Throwable tr) {
		if (TrackerService.getInstance().getLogger() != null) {
                       String tmpMsg = "5.6.5" + "," + msg;
			TrackerService.getInstance().getLogger().i(tag, tmpMsg, tr);
                }

	}
	public static void v(String tag, String msg, Throwable tr) {
		if (TrackerService.getInstance().getLogger() != null) {
                       String tmpMsg = "5.6.5" + "," + msg;
			TrackerService.getInstance().getLogger().v(tag, tmpMsg, tr);
                 }

	}
	public static void w(String tag, String msg, Throwable tr) {
		if (TrackerService.getInstance().getLogger() != null) {
                      String tmpMsg = "5.6.5" + "," + msg;
			TrackerService.getInstance().getLogger().w(tag, tmpMsg, tr);
               }

	}
}

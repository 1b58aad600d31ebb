/*
 * Ten log methods: five one-letter levels, each in a plain form and in one that also carries a
 * Throwable.
 */
package com.pt.sdk;

/**
 * Log sink the app installs with TrackerService.setLogger.
 */
public interface Logger {
	void d(String tag, String msg);
	void e(String tag, String msg);
	void i(String tag, String msg);
	void v(String tag, String msg);
	void w(String tag, String msg);
	void d(String tag, String msg, Throwable tr);
	void e(String tag, String msg, Throwable tr);
	void i(String tag, String msg, Throwable tr);
	void v(String tag, String msg, Throwable tr);
	void w(String tag, String msg, Throwable tr);
}

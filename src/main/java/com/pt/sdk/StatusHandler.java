package com.pt.sdk;

import android.content.Context;

/**
 * Receives the status that answers a request, or the error when none came in time.
 */
public interface StatusHandler {
	void onRecv(Context context, BaseStatus status);

	void onError(Context context);
}

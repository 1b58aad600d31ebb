package com.pt.sdk;

import android.content.Context;

/**
 * Receives the requests of one type that the tracker sends.
 */
public interface RequestHandler {
	void onRecv(Context context, BaseRequest request);
}

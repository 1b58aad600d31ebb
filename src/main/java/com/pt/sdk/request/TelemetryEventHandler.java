package com.pt.sdk.request;

import com.pt.sdk.BaseRequest;
import com.pt.sdk.TelemetryEvent;

/**
 * Parses an REV request into its telemetry event.
 */
public class TelemetryEventHandler {
	public final TelemetryEvent mTm;

	public TelemetryEventHandler(BaseRequest req) {
		if (!req.mType.equals(BaseRequest.Type.EVENT.value()))
			throw new IllegalArgumentException("Not an event: " + req.mType);
		mTm = new TelemetryEvent(req);
	}
}

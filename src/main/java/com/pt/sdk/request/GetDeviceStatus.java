package com.pt.sdk.request;

import com.pt.sdk.BaseRequest;

/**
 * Asks for the device status (answered by SGD).
 */
public class GetDeviceStatus extends BaseRequest {
	public GetDeviceStatus() {
		super(Type.GET_DEVICE);
	}
}

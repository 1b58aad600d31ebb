package com.pt.sdk.request;

import com.pt.sdk.BaseRequest;

/**
 * Asks for product, serial, VIN and versions (answered by SIF).
 */
public class GetDeviceInfo extends BaseRequest {
	public GetDeviceInfo() {
		super(Type.GET_DEV_INFO);
	}
}

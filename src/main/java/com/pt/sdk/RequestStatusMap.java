/*
 * A static table, filled once when the class loads, from a request type's wire value to the wire
 * value of the status type that answers it. Lookups take the string value, so a request type
 * absent here gets null from the map.
 */
package com.pt.sdk;

import java.util.HashMap;

/**
 * The status type that answers each request type.
 */
public class RequestStatusMap {
	public static final HashMap<String, String> REQ_STATUS_MAP = new HashMap<>();

	static {
		put(BaseRequest.Type.DIAGS_START, BaseStatus.Type.DIAGS_START);
		put(BaseRequest.Type.DIAGS_DUMP, BaseStatus.Type.DIAG_DUMP);
		put(BaseRequest.Type.GET_DEV_INFO, BaseStatus.Type.SIF);
		put(BaseRequest.Type.EVENT, BaseStatus.Type.SEV);
		put(BaseRequest.Type.GET_DEVICE, BaseStatus.Type.DEVICE_ANS);
		put(BaseRequest.Type.SET_SYS_VAR, BaseStatus.Type.SET_SYS_VAR);
		put(BaseRequest.Type.GET_SYS_VAR, BaseStatus.Type.GET_SYS_VAR);
		put(BaseRequest.Type.FT_END, BaseStatus.Type.FT_END);
		put(BaseRequest.Type.SET_SPN, BaseStatus.Type.SET_SPN);
		put(BaseRequest.Type.SPN_DATA_EVENT, BaseStatus.Type.SPN_DATA_EVENT);
		put(BaseRequest.Type.FT_START, BaseStatus.Type.FT_START);
		put(BaseRequest.Type.GET_DTC, BaseStatus.Type.GET_DTC);
		put(BaseRequest.Type.CLEAR_DTC, BaseStatus.Type.CLEAR_DTC);
	}

	/**
	 * Keys and values are the value() strings; putting the same request type twice keeps only the
	 * last status.
	 */
	private static void put(BaseRequest.Type req, BaseStatus.Type status) {
		REQ_STATUS_MAP.put(req.value(), status.value());
	}
}

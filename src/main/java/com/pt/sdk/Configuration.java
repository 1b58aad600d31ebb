package com.pt.sdk;

import java.util.HashMap;

/**
 * SDK-wide props set through TrackerService.setProp.
 */
public class Configuration {
	public static final HashMap<String, String> mStringProps = new HashMap<>();
	public static final HashMap<String, Boolean> mBoolProps = new HashMap<>();
	public static final HashMap<String, Integer> mIntProps = new HashMap<>();

	static {
		// delay in ms after every fourth firmware frame on the older BLE stacks
		mIntProps.put("uart.kk.throttle", 20);
		mIntProps.put("uart.lp.throttle", 20);
	}
}

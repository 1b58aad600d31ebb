/*
 * Holds a tracker's device info, a dev-mode flag, a sync flag and a logger; all start null or
 * false and are protected, so subclasses and package classes share them. The static builder lists
 * six UART connection and sync actions and six firmware-upload and diagnostic-dump outcome
 * actions.
 */
package com.pt.sdk;

import android.content.IntentFilter;

import com.pt.ws.DeviceInfo;

/**
 * State of the tracker held by TrackerService.
 */
public class TrackerModel {
	protected DeviceInfo mDevInfo = null;
	protected boolean mDevMode = false;
	protected boolean isSynched = false;
	protected Logger logger = null;

	/**
	 * Every action AbstractTrackerStateObserver handles.
	 */
	public static IntentFilter getTrackerEventsIntentFilter() {
		// A new filter is built on each call, so a caller can add actions without affecting anyone
		// else's filter.
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.pt.UART.ACTION_GATT_CONNECTED");
		filter.addAction("com.pt.UART.ACTION_GATT_DISCONNECTED");
		filter.addAction("com.pt.UART.ACTION_GATT_SERVICES_DISCOVERED");
		filter.addAction("com.pt.UART.DEVICE_DOES_NOT_SUPPORT_UART");
		filter.addAction("com.pt.UART.DEVICE_SYNC_OK");
		filter.addAction("com.pt.UART.DEVICE_SYNC_FAIL");
		filter.addAction("com.pt.FUP.ACTION_UPLOAD_PROGRESS");
		filter.addAction("com.pt.FUP.ACTION_UPLOAD_COMPLETED");
		filter.addAction("com.pt.FUP.ACTION_UPLOAD_FAILED");
		filter.addAction("com.pt.FUP.ACTION_UPGRADE_NOT_REQUIRED");
		filter.addAction("com.pt.FUP.ACTION_DIAG_DUMP_COMPLETED");
		filter.addAction("com.pt.FUP.ACTION_DIAG_DUMP_FAILED");
		return filter;
	}
}

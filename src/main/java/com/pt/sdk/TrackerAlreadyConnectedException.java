/*
 * A checked exception whose message names the connected device's address, or null.
 */
package com.pt.sdk;

import android.bluetooth.BluetoothDevice;

public class TrackerAlreadyConnectedException extends Exception {
	public TrackerAlreadyConnectedException(BluetoothDevice device) {
		super("Tracker already connected: " + (device != null ? device.getAddress() : null));
	}
}

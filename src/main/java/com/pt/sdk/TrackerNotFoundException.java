/*
 * A checked exception that only passes its message to Exception.
 */
package com.pt.sdk;

public class TrackerNotFoundException extends Exception {
	public TrackerNotFoundException(String message) {
		super(message);
	}
}

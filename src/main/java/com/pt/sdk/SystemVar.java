package com.pt.sdk;

/**
 * Tracker system variables, each with the tag it has on the wire.
 */
public enum SystemVar {
	EVENT("EV"),
	PERIODIC_EVENT_GAP("PEG");

	final String tag;

	SystemVar(String tag) {
		this.tag = tag;
	}

	public String toString() {
		return tag;
	}
}

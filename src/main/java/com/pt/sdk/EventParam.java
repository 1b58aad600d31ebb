/*
 * Device event codes. fromString matches them ignoring case and maps null or unknown text to
 * EV_UNKNOWN, and toString returns the code itself, such as "IG1".
 */
package com.pt.sdk;

public enum EventParam {

	EV_POWER_ON("PW1"),
	EV_POWER_OFF("PW0"),
	EV_IGNITION_ON("IG1"),
	EV_IGNITION_OFF("IG0"),
	EV_ENGINE_ON("EN1"),
	EV_ENGINE_OFF("EN0"),
	EV_TRIP_START("TR1"),
	EV_TRIP_END("TR0"),
	EV_PERIODIC("PER"),
	EV_BLE_ON("BL1"),
	EV_BLE_OFF("BL0"),
	EV_BUS_ON("BU1"),
	EV_BUS_OFF("BU0"),	
	EV_UNKNOWN("?");
	
	final String event;
	
	EventParam(String p) {this.event = p;}

	public static EventParam fromString(String x) { 

		 if (x != null) { 
			 for (EventParam b : EventParam.values()) { 
				 if (x.equalsIgnoreCase(b.event)) { 
					 return b;
				 }
			 }
		 }
		 return EV_UNKNOWN;
		
	}
	
	public String toString()  {
		return event;
	}
	
}

/*
 * Holds fifteen int constants for sounds, boundary and city data and a few other raw entries.
 * Names are listed in alphabetical order, and the values rise by one from each entry to the next.
 * The values therefore follow the names' sort order.
 */
package app;

public final class RawIds {
	public static final int alert_connect_sound = 2131689472;
	public static final int alert_disconnect_sound = 2131689473;
	public static final int boundaries_canada = 2131689474;
	public static final int boundaries_canada_revised = 2131689475;
	public static final int boundaries_usa = 2131689476;
	public static final int cities500_canada = 2131689477;
	public static final int cities500_mexico = 2131689478;
	public static final int cities500_usa = 2131689479;
	public static final int cities_canada = 2131689480;
	public static final int cities_mexico = 2131689481;
	public static final int cities_usa = 2131689482;
	public static final int eldusbtx = 2131689483;
	public static final int fmcsa_eld_3_year_certificate = 2131689484;
	public static final int hos_warning_sound = 2131689485;
	public static final int workorder_alert_sound = 2131689486;
};

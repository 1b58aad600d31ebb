/*
 * Holds twenty-eight int constants for inspection and PDF templates, preference screens and
 * headers, and a few other entries. The names run in alphabetical order and each value is one more
 * than the one before it. The first is accessory_filter and the last is syncadapter. No logic
 * lives here; the class only supplies these fixed numbers to code that looks them up by name.
 */
package app;

public final class StringIds {
	/**
	 * The first value is the base of the run. Every later constant adds one per line, down to the
	 * last entry.
	 */
	public static final int accessory_filter = 2131951616;
	public static final int authenticator = 2131951617;
	public static final int inspection_finish = 2131951618;
	public static final int inspection_hauler_tanker_template = 2131951619;
	public static final int inspection_pickup_template = 2131951620;
	public static final int inspection_readymix_truck_template = 2131951621;
	public static final int inspection_tractor_trailer_template = 2131951622;
	public static final int inspection_trailer_template = 2131951623;
	public static final int inspection_truck_template = 2131951624;
	public static final int pdf_dot_inspection_template = 2131951625;
	public static final int pdf_driver_log_extension_template = 2131951626;
	public static final int pdf_driver_log_template = 2131951627;
	public static final int pdf_inspection_template = 2131951628;
	public static final int preference_communications = 2131951629;
	public static final int preference_debugging = 2131951630;
	public static final int preference_device = 2131951631;
	/**
	 * Sorting puts preference_headers just before its suffixed forms, such as
	 * preference_headers_about.
	 */
	public static final int preference_headers = 2131951632;
	public static final int preference_headers_about = 2131951633;
	public static final int preference_headers_communications = 2131951634;
	public static final int preference_headers_debugging = 2131951635;
	public static final int preference_headers_device = 2131951636;
	public static final int preference_headers_hos = 2131951637;
	public static final int preference_headers_legal = 2131951638;
	public static final int preference_headers_privacy = 2131951639;
	public static final int preference_headers_user = 2131951640;
	public static final int preference_vbus = 2131951641;
	public static final int provider_paths = 2131951642;
	public static final int syncadapter = 2131951643;
};

/*
 * Holds five int menu constants whose values rise by one as their names run in alphabetical order.
 */
package app;

public final class MenuIds {
	public static final int actionbar_inspect_menu = 2131558400;
	public static final int actionbar_menu = 2131558401;
	public static final int camera_test_menu = 2131558402;
	public static final int event_overflow_menu = 2131558403;
	public static final int inspection_overflow_menu = 2131558404;
};

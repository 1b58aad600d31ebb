package app.library.core;

/**
 * Bool resources, taken from R.
 */
public final class BoolRes {
    public static final int settings_show_communications_header = app.R.bool.settings_show_communications_header;
}

package app.library.core;

/**
 * XML resources, taken from R.
 */
public final class XmlRes {
    public static final int preference_headers = app.R.xml.preference_headers;
}

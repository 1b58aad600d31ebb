/*
 * Attribute ids name entries to look up in the current theme, not values; resolve them through the
 * theme.
 */
package app;

/**
 * Theme attributes, taken from R.
 */
public final class Attr {
    public static final int colorPrimary = R.attr.colorPrimary;
    public static final int colorPrimaryDark = R.attr.colorPrimaryDark;
    public static final int toolbarNavigationButtonStyle = R.attr.toolbarNavigationButtonStyle;
}

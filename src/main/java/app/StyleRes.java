/*
 * Style ids under the R names, passed wherever Android takes a style or theme resource, such as a
 * dialog theme or a view's default style.
 */
package app;

/**
 * Styles and themes, taken from R.
 */
public final class StyleRes {
    public static final int AppBaseTheme_Dialog_HistoryChange = R.style.AppBaseTheme_Dialog_HistoryChange;
    public static final int AppBaseTheme_Dialog_HosRecap = R.style.AppBaseTheme_Dialog_HosRecap;
    public static final int DefaultColorScheme = R.style.DefaultColorScheme;
    public static final int FontStyleNormal = R.style.FontStyleNormal;
    public static final int ViolationCircle = R.style.ViolationCircle;
    public static final int Widget_MaterialComponents_Chip_Entry = R.style.Widget_MaterialComponents_Chip_Entry;
}

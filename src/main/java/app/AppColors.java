/*
 * Each field holds the matching R.color id under the same name, so code can refer to colours
 * through this class. The values are resource ids, not ARGB colours, and must be resolved through
 * the app's resources before they can be drawn.
 */
package app;

/**
 * Colours, taken from R.
 */
public final class AppColors {
    public static final int Black = R.color.Black;
    public static final int Blue = R.color.Blue;
    public static final int Orange = R.color.Orange;
    public static final int chartColor = R.color.chartColor;
    public static final int chartTextColor = R.color.chartTextColor;
    public static final int default_colorAccent = R.color.default_colorAccent;
    public static final int duty_status_stopped = R.color.duty_status_stopped;
    public static final int gray44 = R.color.gray44;
    public static final int green300 = R.color.green300;
    public static final int grey300 = R.color.grey300;
    public static final int odd_row = R.color.odd_row;
    public static final int red300 = R.color.red300;
    /**
     * Two parallel time-remaining sets: plain green, amber and red, and material ones that add a
     * stopped colour.
     */
    public static final int time_remaining_amber = R.color.time_remaining_amber;
    public static final int time_remaining_green = R.color.time_remaining_green;
    public static final int time_remaining_material_amber = R.color.time_remaining_material_amber;
    public static final int time_remaining_material_green = R.color.time_remaining_material_green;
    public static final int time_remaining_material_red = R.color.time_remaining_material_red;
    public static final int time_remaining_material_stopped = R.color.time_remaining_material_stopped;
    public static final int time_remaining_red = R.color.time_remaining_red;
    /**
     * One violation colour per country, Canada and USA.
     */
    public static final int violation_color_canada = R.color.violation_color_canada;
    public static final int violation_color_usa = R.color.violation_color_usa;
}

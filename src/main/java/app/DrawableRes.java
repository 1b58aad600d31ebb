/*
 * Each field holds the matching R.drawable id, so code can name drawables through this class. The
 * ids are plain ints, and a drawable comes only from resolving one through the resources. Each
 * line reads its R field by name, so renaming a drawable file means renaming the R reference here
 * too.
 */
package app;

/**
 * Drawables, taken from R.
 */
public final class DrawableRes {
    public static final int cmd_alkon_btn_current_state = R.drawable.cmd_alkon_btn_current_state;
    public static final int cmd_alkon_btn_selector = R.drawable.cmd_alkon_btn_selector;
    /**
     * driver_log_email and reset_icon each have a _blur twin that sits next to them by name.
     */
    public static final int driver_log_email = R.drawable.driver_log_email;
    public static final int driver_log_email_blur = R.drawable.driver_log_email_blur;
    public static final int driver_rule_warning = R.drawable.driver_rule_warning;
    public static final int edit_text_error_style = R.drawable.edit_text_error_style;
    public static final int ic_account_alert_white_24dp = R.drawable.ic_account_alert_white_24dp;
    public static final int ic_action_d_animated = R.drawable.ic_action_d_animated;
    public static final int ic_action_m = R.drawable.ic_action_m;
    public static final int ic_ca_flag = R.drawable.ic_ca_flag;
    public static final int ic_logo_large = R.drawable.ic_logo_large;
    public static final int ic_minus_white_24dp = R.drawable.ic_minus_white_24dp;
    public static final int ic_plus_white_24dp = R.drawable.ic_plus_white_24dp;
    /**
     * Five consecutive signal-bar ids numbered 0 to 4; code that picks one from a level must keep
     * the level within that range, since no bar 5 exists.
     */
    public static final int ic_signal_bar_0 = R.drawable.ic_signal_bar_0;
    public static final int ic_signal_bar_1 = R.drawable.ic_signal_bar_1;
    public static final int ic_signal_bar_2 = R.drawable.ic_signal_bar_2;
    public static final int ic_signal_bar_3 = R.drawable.ic_signal_bar_3;
    public static final int ic_signal_bar_4 = R.drawable.ic_signal_bar_4;
    public static final int ic_stat_action_workorder_white = R.drawable.ic_stat_action_workorder_white;
    public static final int ic_us_flag = R.drawable.ic_us_flag;
    public static final int ic_vbus_connected_white_36dp = R.drawable.ic_vbus_connected_white_36dp;
    public static final int ic_vbus_disconnected_white_36dp = R.drawable.ic_vbus_disconnected_white_36dp;
    public static final int ic_workorder_insp = R.drawable.ic_workorder_insp;
    /**
     * Inspection state icons: check and x each have a marked variant (checked, xmarked), alongside
     * na and neutral.
     */
    public static final int insp_check = R.drawable.insp_check;
    public static final int insp_checked = R.drawable.insp_checked;
    public static final int insp_na = R.drawable.insp_na;
    public static final int insp_neutral = R.drawable.insp_neutral;
    public static final int insp_x = R.drawable.insp_x;
    public static final int insp_xmarked = R.drawable.insp_xmarked;
    /**
     * Even and odd list row backgrounds, for alternating by row position.
     */
    public static final int list_view_even_row = R.drawable.list_view_even_row;
    public static final int list_view_odd_row = R.drawable.list_view_odd_row;
    public static final int mobile_login_background = R.drawable.mobile_login_background;
    public static final int reset_icon = R.drawable.reset_icon;
    public static final int reset_icon_blur = R.drawable.reset_icon_blur;
    /**
     * Stateful drawables for plus and minus and for four time-remaining colours, which match the
     * time_remaining colours in AppColors by name.
     */
    public static final int stateful_minus_icon = R.drawable.stateful_minus_icon;
    public static final int stateful_plus_icon = R.drawable.stateful_plus_icon;
    public static final int stateful_time_remaining_amber = R.drawable.stateful_time_remaining_amber;
    public static final int stateful_time_remaining_gray = R.drawable.stateful_time_remaining_gray;
    public static final int stateful_time_remaining_green = R.drawable.stateful_time_remaining_green;
    public static final int stateful_time_remaining_red = R.drawable.stateful_time_remaining_red;
    public static final int violation_circle_ca = R.drawable.violation_circle_ca;
    public static final int violation_circle_usa = R.drawable.violation_circle_usa;
    public static final int vt_alert = R.drawable.vt_alert;
}

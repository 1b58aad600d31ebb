/*
 * Holds an int id for each named bool resource as static final constants; a field holds the id
 * used to look the flag up, not the true or false value itself. The 56 values start at 2131034112
 * and rise by one in declaration order up to 2131034166, after which the last field takes
 * 2131034169, so no field here holds 2131034167 or 2131034168. Thirteen fields are set in their
 * declarations and are compile-time constants. The other forty-three are blank finals given their
 * value in the static initializer and are read from the class at run time.
 */
package app;

/**
 * Hard-coded bool resource id values.
 */
public final class BoolResourceIds {
    public static final int abc_action_bar_embed_tabs = 2131034112;
    public static final int abc_allow_stacked_button_bar = 2131034113;
    public static final int abc_config_actionMenuItemAllCaps = 2131034114;
    /**
     * Blank final: its one assignment is in the static block, and Java rejects the class if a
     * field like this is left unassigned there or is assigned twice.
     */
    public static final int activate_forgot_password;
    public static final int activate_save_password;
    public static final int allow_show_diag_malf_indicators;
    /**
     * Declared with its value, so it is a compile-time constant that a caller's code can hold as a
     * literal; a changed value reaches such callers only once they are compiled again.
     */
    public static final int break_notification_sounds = 2131034118;
    public static final int config_materialPreferenceIconSpaceReserved = 2131034119;
    public static final int enable_system_alarm_service_default = 2131034120;
    public static final int enable_system_job_service_default = 2131034121;
    public static final int hide_documents_and_fuel_receipts;
    public static final int hide_vehicle_field_from_switch;
    public static final int is_knox_enabled_app;
    public static final int mtrl_btn_textappearance_all_caps = 2131034125;
    public static final int preference_day_night_mode_auto_default;
    public static final int preference_debug_command_alkon;
    public static final int preference_debug_log_data_usage;
    public static final int preference_debug_log_uncaught_exceptions;
    public static final int preference_disable_lock_screen;
    public static final int preference_disable_notification_sound;
    public static final int preference_email_log_after_certify;
    public static final int preference_enable_edit_driving_time;
    public static final int preference_eula_accepted;
    public static final int preference_ifta_enabled_default;
    public static final int preference_is_debug_mode;
    public static final int preference_is_roadside_inspection_mode;
    public static final int preference_keep_screen_on;
    /**
     * Inline constants are interleaved with blank finals but still take the next id in sequence:
     * preference_eula_accepted through preference_keep_screen_on get 2131034134 to 2131034138 in
     * the static block, this field takes 2131034139, and
     * preference_should_perform_intrastate_check continues with 2131034140.
     */
    public static final int preference_server_password_changed = 2131034139;
    public static final int preference_should_perform_intrastate_check;
    public static final int preference_should_set_break_alarm = 2131034141;
    public static final int preference_show_all_events;
    public static final int preference_show_command_alkon_activity;
    public static final int preference_show_debugging_features;
    public static final int preference_show_debugging_preference;
    public static final int preference_show_driverlogs_activity;
    public static final int preference_show_insp_activity = 2131034147;
    public static final int preference_show_jobsite_activity;
    public static final int preference_show_personal_conveyance;
    public static final int preference_show_workorder_activity;
    public static final int preference_show_yard_moves;
    public static final int preference_stay_awake;
    public static final int preference_support_free_registration;
    public static final int preference_use_34hour_restart;
    public static final int preference_use_gridview_editing;
    public static final int preference_use_https_protocol;
    public static final int preference_vbus_data_sync_enabled;
    public static final int preference_workorder_display_all_days;
    public static final int preference_workorder_display_all_users;
    public static final int preference_workorder_display_closed_workorders;
    public static final int settings_show_communications_header;
    public static final int show_eula;
    public static final int show_privacy;
    public static final int support_partner_app_navigation;
    public static final int use_axis_toolbar;
    public static final int use_current_date = 2131034166;
    /**
     * Its value skips two places past use_current_date's 2131034166, so the next id cannot be
     * found by adding one to the previous field.
     */
    public static final int workmanager_test_configuration = 2131034169;

    static {
        // Runs once during class initialization and gives every blank final above its single
        // value, in declaration order; activate_forgot_password through
        // allow_show_diag_malf_indicators take 2131034115 to 2131034117, the slots between the
        // inline abc_ ids and break_notification_sounds.
        activate_forgot_password = 2131034115;
        activate_save_password = 2131034116;
        allow_show_diag_malf_indicators = 2131034117;
        hide_documents_and_fuel_receipts = 2131034122;
        hide_vehicle_field_from_switch = 2131034123;
        is_knox_enabled_app = 2131034124;
        preference_day_night_mode_auto_default = 2131034126;
        preference_debug_command_alkon = 2131034127;
        preference_debug_log_data_usage = 2131034128;
        preference_debug_log_uncaught_exceptions = 2131034129;
        preference_disable_lock_screen = 2131034130;
        preference_disable_notification_sound = 2131034131;
        preference_email_log_after_certify = 2131034132;
        preference_enable_edit_driving_time = 2131034133;
        preference_eula_accepted = 2131034134;
        preference_ifta_enabled_default = 2131034135;
        preference_is_debug_mode = 2131034136;
        preference_is_roadside_inspection_mode = 2131034137;
        preference_keep_screen_on = 2131034138;
        preference_should_perform_intrastate_check = 2131034140;
        preference_show_all_events = 2131034142;
        preference_show_command_alkon_activity = 2131034143;
        preference_show_debugging_features = 2131034144;
        preference_show_debugging_preference = 2131034145;
        preference_show_driverlogs_activity = 2131034146;
        preference_show_jobsite_activity = 2131034148;
        preference_show_personal_conveyance = 2131034149;
        preference_show_workorder_activity = 2131034150;
        preference_show_yard_moves = 2131034151;
        preference_stay_awake = 2131034152;
        preference_support_free_registration = 2131034153;
        preference_use_34hour_restart = 2131034154;
        preference_use_gridview_editing = 2131034155;
        preference_use_https_protocol = 2131034156;
        preference_vbus_data_sync_enabled = 2131034157;
        preference_workorder_display_all_days = 2131034158;
        preference_workorder_display_all_users = 2131034159;
        preference_workorder_display_closed_workorders = 2131034160;
        settings_show_communications_header = 2131034161;
        show_eula = 2131034162;
        show_privacy = 2131034163;
        support_partner_app_navigation = 2131034164;
        // Last assignment in the block; any added blank final needs its own line here to compile.
        use_axis_toolbar = 2131034165;

    }
}

/*
 * Holds one int id per named array resource as static final constants, with values running one
 * apart from 2130903040 to 2130903092 in the order the 53 fields are declared. Twenty-seven get
 * their value in the declaration, so they are compile-time constants that callers may use in
 * switch labels or have inlined. The other twenty-six are blank finals set once in the static
 * initializer, so reading one is an ordinary field read that first runs class initialization.
 */
package app;

/**
 * Hard-coded array resource id values.
 */
public final class ArrayResourceIds {
    /**
     * Blank final: Java requires exactly one assignment to it in the static block below, so adding
     * a field like this without that assignment, or assigning it twice, fails to compile.
     */
    public static final int appBasedDefaultInspectionForms_images;
    public static final int appBasedDefaultInspectionForms_names;
    /**
     * Initialized here, so this value is a compile-time constant and needs no entry in the static
     * block; also assigning it there would not compile.
     */
    public static final int area_names_add_from_list_veh = 2130903042;
    public static final int cmd_left_over_concrete_units = 2130903043;
    public static final int cmd_water_added_units = 2130903044;
    public static final int color_theme_display_values = 2130903045;
    public static final int color_themes;
    public static final int font_style_values;
    public static final int gridview_edit_increment_options;
    public static final int gridview_edit_increment_values;
    /**
     * Options and values arrays come in adjacent pairs, options first: hos_cargo_options is
     * 2130903050 and hos_cargo_values is 2130903051.
     */
    public static final int hos_cargo_options;
    public static final int hos_cargo_values;
    public static final int hos_cycle_canada_options;
    public static final int hos_cycle_canada_values;
    public static final int hos_cycle_usa_options;
    public static final int hos_cycle_usa_values;
    public static final int hos_rules_cycles = 2130903056;
    public static final int hos_special_cargo_option;
    public static final int hos_start_break_canada_options;
    public static final int hos_start_break_usa_options;
    public static final int hos_start_hour_options;
    public static final int hos_start_hour_options_24hours_format;
    public static final int hos_timezone_options;
    public static final int hos_timezone_values;
    public static final int inspection_hauler_tanker = 2130903064;
    public static final int inspection_pickup = 2130903065;
    public static final int inspection_readymix_truck = 2130903066;
    public static final int inspection_template_array_drivertraq = 2130903067;
    public static final int inspection_tractor = 2130903068;
    public static final int inspection_tractor_trailer = 2130903069;
    public static final int inspection_trailer = 2130903070;
    public static final int item_names_add_from_list = 2130903071;
    public static final int item_names_add_from_list_veh = 2130903072;
    public static final int nav_drawer_icons = 2130903073;
    public static final int nav_drawer_icons_grey;
    public static final int nav_drawer_items;
    public static final int qr_baud_rate_entries = 2130903076;
    public static final int qr_pairing_mode_options = 2130903077;
    public static final int vbus_bluetooth_connection_types;
    public static final int vbus_intermediate_event_frequency_options = 2130903079;
    public static final int vbus_intermediate_event_frequency_values = 2130903080;
    public static final int vbus_required_vars_default;
    public static final int vbus_required_vars_entries = 2130903082;
    public static final int vbus_required_vars_values = 2130903083;
    public static final int vbus_update_interval_options = 2130903084;
    public static final int vbus_update_interval_values = 2130903085;
    public static final int vbus_wifi_connection_types;
    public static final int vbus_wifi_direct_label_connection_types;
    public static final int vbus_wifi_direct_value_connection_types;
    public static final int vehicle_movement_speed_options = 2130903089;
    public static final int vehicle_movement_speed_values = 2130903090;
    public static final int vehicle_stationary_timeout_options = 2130903091;
    public static final int vehicle_stationary_timeout_values = 2130903092;

    static {
        // Runs once when the class is initialized; each blank final above receives its only value
        // here, before any read from outside the class.
        appBasedDefaultInspectionForms_images = 2130903040;
        appBasedDefaultInspectionForms_names = 2130903041;
        color_themes = 2130903046;
        hos_cargo_options = 2130903050;
        hos_cargo_values = 2130903051;
        hos_cycle_canada_options = 2130903052;
        hos_cycle_usa_options = 2130903054;
        hos_special_cargo_option = 2130903057;
        hos_start_break_canada_options = 2130903058;
        hos_start_break_usa_options = 2130903059;
        nav_drawer_icons_grey = 2130903074;
        nav_drawer_items = 2130903075;
        vbus_bluetooth_connection_types = 2130903078;
        vbus_required_vars_default = 2130903081;
        vbus_wifi_connection_types = 2130903086;
        // These assignments run in a different order from the declarations, which has no effect
        // because no assignment reads another field; the values still follow declaration order,
        // e.g. hos_timezone_options 2130903062 then hos_timezone_values 2130903063.
        hos_timezone_values = 2130903063;
        hos_timezone_options = 2130903062;
        hos_start_hour_options_24hours_format = 2130903061;
        hos_start_hour_options = 2130903060;
        hos_cycle_usa_values = 2130903055;
        hos_cycle_canada_values = 2130903053;
        gridview_edit_increment_values = 2130903049;
        gridview_edit_increment_options = 2130903048;
        font_style_values = 2130903047;
        vbus_wifi_direct_value_connection_types = 2130903088;
        vbus_wifi_direct_label_connection_types = 2130903087;
    }
}

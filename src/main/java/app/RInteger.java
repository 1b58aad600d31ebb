/*
 * Each field holds the id of an integer resource, not the number itself; the value comes from
 * Resources.getInteger(id). Comparing a field directly with a length, a port or a day count
 * compares against the id.
 */
package app;

/**
 * Integer resources, taken from R.
 */
public final class RInteger {
    public static final int account_prop_hos_driverstatus_cachesize_default = R.integer.account_prop_hos_driverstatus_cachesize_default;
    public static final int app_report_retention_days = R.integer.app_report_retention_days;
    public static final int cmd_msg_max_length = R.integer.cmd_msg_max_length;
    public static final int max_operations_per_batch = R.integer.max_operations_per_batch;
    public static final int preference_gridview_edit_increment_min = R.integer.preference_gridview_edit_increment_min;
    public static final int preference_server_http_port = R.integer.preference_server_http_port;
    public static final int preference_server_https_port = R.integer.preference_server_https_port;
    public static final int trailer_vin_max_length = R.integer.trailer_vin_max_length;
    public static final int vehicle_vin_max_length = R.integer.vehicle_vin_max_length;
}

package app.request

/**
 * Kinds of object the sync handles; servName is the name the server and the sync broadcasts
 * use for the kind.
 */
enum class SyncObjectType(val servName: String) {
    ALL("All"),
    ACCOUNT_PROPERTY("AccountProperty"),
    USER("User"),
    USER_PREFERENCE("UserPreference"),
    TERMINAL("Terminal"),
    ASSET("Asset"),
    DRIVER_HISTORY("DriverHistory"),
    DRIVER_DAILY("DriverDaily"),
    DRIVER_DAILY_DOCUMENT("DriverDailyDocument"),
    DRIVER_CALC("DriverCalc"),
    DRIVER_VIOLATION("DriverViolation"),
    DVIR("Dvir"),
    DVIR_FORM_TEMPLATE("DvirFormTemplate"),
    DVIR_FORM_RECORD("DvirFormRecord"),
    ELD_MALFUNCTION("EldMalfunction"),
    VBUS_DATA("VbusData"),
    WORK_ORDER("WorkOrder"),
    JOB_SITE("JobSite");

    companion object {
        /** Key of the intent extra that carries the servName. */
        val extraKey = "com.solnonia.vtlib.EXTRA_SYNC_OBJECT_TYPE"

        /** The kind whose servName matches, ignoring case; null for none. */
        fun fromString(value: String?): SyncObjectType? =
            values().firstOrNull { it.servName.equals(value, ignoreCase = true) }
    }
}

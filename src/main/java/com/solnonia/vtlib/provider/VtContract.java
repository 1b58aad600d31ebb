/*
 * Defines the provider contract: one authority string and, for each table, its content URIs and
 * the set of column names tied to it. The authority is resolved once, while VtContract itself is
 * initialized, by reading a constant from a generated class through reflection, with a built-in
 * default as fallback. Each table class builds its URIs in a static initializer from that
 * authority, so touching any table first forces VtContract's initialization and all URIs share one
 * authority. Every table exposes its URIs through static getters and through one accessor object
 * that forwards to them, and all tables inherit the BaseColumns constants and a shared default
 * sort order through TableColumns.
 */
package com.solnonia.vtlib.provider;

import android.net.Uri;
import android.provider.BaseColumns;

import java.util.Set;

import kotlin.collections.SetsKt;

/**
 * A singleton holder: the private constructor leaves INSTANCE as the only object, and its instance
 * getters read static fields, so every reference to it returns the same values.
 */
public final class VtContract {

    /**
     * Must stay above authority. Static initializers run in textual order and authority's
     * initializer calls a method on INSTANCE, so with the two swapped INSTANCE would still be null
     * there and class initialization would fail with an ExceptionInInitializerError.
     */
    public static final VtContract INSTANCE = new VtContract();
    /**
     * Computed exactly once, during VtContract's class initialization. Every table URI below is
     * built from this value, so a changed generated constant takes effect only when this class is
     * loaded again.
     */
    private static final String authority = INSTANCE.loadAuthority();
    /**
     * Reachable only through getDoNotNotify, and nothing in this class reassigns it, so callers
     * always read the literal shown.
     */
    private static String doNotNotify = "doNotNotify";

    /**
     * Private so that INSTANCE stays the only object; the table initializers reach the authority
     * through INSTANCE.getAuthority().
     */
    private VtContract() {
    }

    /**
     * Looks the authority up by reflection, so this class compiles and runs whether or not the
     * generated class exists. The class is loaded through VtProvider's class loader, so it is
     * found only if that loader can see it. It does not use any instance state, which is why
     * calling it while INSTANCE is freshly built is harmless.
     */
    private String loadAuthority() {
        String result = "com.solnonia.vtlib.provider.v1";
        try {
            // get(null) reads a static field, and toString turns any value type into the authority
            // text. Only the four exception types caught below fall back to the default; anything
            // else, such as an error thrown while the loaded class initializes or a null value
            // reaching toString, propagates out of VtContract's static initializer.
            result = VtProvider.class.getClassLoader()
                    .loadClass("com.solnonia.vtlib.provider.VtProviderAuthority")
                    .getDeclaredField("CONTENT_AUTHORITY")
                    .get(null)
                    .toString();
        } catch (NoSuchFieldException | ClassNotFoundException | IllegalArgumentException |
                IllegalAccessException e) {
            // Keep the default authority when the generated class is not available.
        }
        return result;
    }

    /**
     * An instance method over static state. Table initializers call it through INSTANCE, and that
     * reference also guarantees VtContract is fully initialized before any table URI is parsed.
     */
    public final String getAuthority() {
        return authority;
    }

    /**
     * Read-only access: no setter exists, so the key string cannot be changed from outside this
     * class.
     */
    public final String getDoNotNotify() {
        return doNotNotify;
    }

    /**
     * Every table class implements this, so each inherits BaseColumns' _ID and _COUNT constants
     * plus the defaultSortOrder field. _ID's value, _id, is also the first entry of every column
     * set below.
     */
    public interface TableColumns extends BaseColumns {

        /**
         * Nested in an interface, so it is implicitly public and static; it holds the one ordering
         * clause shared by all tables.
         */
        final class DefaultSortOrder {

            /**
             * Package-private; code outside this package reaches the same object through the
             * interface's defaultSortOrder field.
             */
            static final DefaultSortOrder INSTANCE = new DefaultSortOrder();
            /**
             * An SQL ORDER BY clause ordering rows by _id, smallest first; ids 3, 1, 2 come back
             * as 1, 2, 3. Only getSortOrder reads it.
             */
            private static String sortOrder = "_id ASC";

            private DefaultSortOrder() {
            }

            /**
             * Returns the same string for every table, since all of them share this one instance.
             */
            public final String getSortOrder() {
                return sortOrder;
            }

        }

        /**
         * Interface fields are implicitly public static final, so this is reachable from any
         * table, e.g. UserTable.defaultSortOrder.getSortOrder() returns "_id ASC".
         */
        TableColumns.DefaultSortOrder defaultSortOrder = TableColumns.DefaultSortOrder.INSTANCE;
    }

    // region Table classes
    public static abstract class DriverDailyTable implements TableColumns {

        /**
         * Initialized before the static block runs, but its forwarding getters read fields only
         * when called, so this order does no harm. This is the only call to the accessor's private
         * constructor, so this field holds the sole instance.
         */
        public static final DriverDailyTable.DriverDailyAccessor accessor
                = new DriverDailyTable.DriverDailyAccessor();
        /**
         * Static final fields without an initializer must be definitely assigned in the static
         * block; adding a URI means adding both a field and its assignment there.
         */
        private static final Uri driverDailyUri;
        private static final Uri dailyFieldUri;
        private static final Set<String> columns;

        /**
         * The table class is abstract and never instantiated, so these static getters and the
         * accessor are the only ways to reach its state.
         */
        public static final Uri getDriverDailyUri() {
            return driverDailyUri;
        }

        public static final Uri getDailyFieldUri() {
            return dailyFieldUri;
        }

        /**
         * Declared with the raw Set type. The accessor's getColumns returns this same object typed
         * as Set<String> through an unchecked conversion.
         */
        public static final Set getColumns() {
            return columns;
        }

        static {
            Uri parsedDriverDailyUri = Uri.parse("content://" + VtContract.INSTANCE.getAuthority()
                    + "/driver_daily");
            driverDailyUri = parsedDriverDailyUri;
            Uri parsedDailyFieldUri = Uri.parse("content://" + VtContract.INSTANCE.getAuthority()
                    + "/daily_field");
            dailyFieldUri = parsedDailyFieldUri;
            // Kotlin's setOf keeps the listed order when iterating and keeps a repeated name only
            // once. Lookups are exact, case-sensitive string matches, so an entry must be spelled
            // exactly as a caller will query it.
            columns = SetsKt.setOf(
                    "_id",
                    "last_mod_date",
                    "rest_state",
                    "server_id",
                    "user_id",
                    "version_num",
                    "android_os_version",
                    "android_software_version",
                    "cargo",
                    "carrier",
                    "carrier_us_dot_num",
                    "certified",
                    "co_drivers",
                    "co_driver_history",
                    "cycle_ca",
                    "cycle_usa",
                    "driver_name",
                    "exceptions",
                    "exception_remarks",
                    "time_zone",
                    "home_terminal_address",
                    "ios_os_version",
                    "ios_software_version",
                    "log_date",
                    "main_office_address",
                    "pdf_token",
                    "shipping_docs_manifest_no",
                    "shipping_docs_shipper_commodity",
                    "trailers_attached",
                    "trailer_history",
                    "vehicle_selected",
                    "vehicle_history",
                    "username",
                    "total_driving_hours",
                    "total_on_duty_nd_hours",
                    "total_off_duty_hours",
                    "total_sleeper_hours",
                    "total_waiting_well_site"
            );
        }

        /**
         * Holds no state and forwards each call to DriverDailyTable's static getters, giving an
         * object-style handle to the same two URIs and column set.
         */
        public static final class DriverDailyAccessor {

            public final Uri getDriverDailyUri() {
                return DriverDailyTable.getDriverDailyUri();
            }

            public final Uri getDailyFieldUri() {
                return DriverDailyTable.getDailyFieldUri();
            }

            /**
             * Returns the very set instance held by the table, not a copy, so every caller sees
             * one shared object.
             */
            public final Set<String> getColumns() {
                return DriverDailyTable.getColumns();
            }

            /**
             * Private, so the table's accessor field holds the only instance.
             */
            private DriverDailyAccessor() {
            }

        }
    }

    /**
     * Abstract so it can't be instantiated; it exists only for its static URI, its column set and
     * the inherited column constants.
     */
    public static abstract class DriverCalcTable implements TableColumns {

        public static final DriverCalcTable.DriverCalcAccessor accessor
                = new DriverCalcTable.DriverCalcAccessor();
        private static final Uri uri;
        private static final Set<String> columns;

        public static final Uri getUri() {
            return uri;
        }

        public static final Set getColumns() {
            return columns;
        }

        static {
            Uri parsedUri = Uri.parse("content://" + VtContract.INSTANCE.getAuthority()
                    + "/driver_calc");
            uri = parsedUri;
            // Unlike DriverDailyTable, this set has no version_num entry, so a lookup of
            // version_num here returns false.
            columns = SetsKt.setOf(
                    "_id",
                    "break_reset_timestamp",
                    "cycle_reset_timestamp",
                    "shift_reset_timestamp",
                    "last_mod_date",
                    "rest_state",
                    "driver_history_id",
                    "server_id",
                    "user_id",
                    "violations"
            );
        }

        /**
         * A typed counterpart of DriverCalcTable's static getters; its getColumns narrows the raw
         * Set to Set<String>.
         */
        public static final class DriverCalcAccessor {

            public final Uri getUri() {
                return DriverCalcTable.getUri();
            }

            public final Set<String> getColumns() {
                return DriverCalcTable.getColumns();
            }

            private DriverCalcAccessor() {
            }

        }
    }

    /**
     * Like the other tables it has one URI and one column set, both fixed once its static block
     * has run.
     */
    public static abstract class DriverDailyDocumentTable implements TableColumns {

        public static final DriverDailyDocumentTable.DriverDailyDocumentAccessor accessor
                = new DriverDailyDocumentTable.DriverDailyDocumentAccessor();
        private static final Uri uri;
        private static final Set<String> columns;

        public static final Uri getUri() {
            return uri;
        }

        public static final Set getColumns() {
            return columns;
        }

        static {
            Uri parsedUri = Uri.parse("content://" + VtContract.INSTANCE.getAuthority()
                    + "/driver_daily_document");
            uri = parsedUri;
            // Shares _id, last_mod_date, rest_state, server_id and user_id with DriverDailyTable.
            // Each table builds its own set instance, so editing one list never changes another.
            columns = SetsKt.setOf(
                    "_id",
                    "last_mod_date",
                    "rest_state",
                    "server_id",
                    "user_id",
                    "date_time",
                    "driver_daily_id",
                    "document_type",
                    "note",
                    "reference_number",
                    "version_num",
                    "address",
                    "asset_id",
                    "city",
                    "country",
                    "cost",
                    "fuel_type",
                    "liter",
                    "odometer_km",
                    "state"
            );
        }

        /**
         * Forwards to DriverDailyDocumentTable's getters and adds no behavior.
         */
        public static final class DriverDailyDocumentAccessor {

            public final Uri getUri() {
                return DriverDailyDocumentTable.getUri();
            }

            public final Set<String> getColumns() {
                return DriverDailyDocumentTable.getColumns();
            }

            private DriverDailyDocumentAccessor() {
            }

        }
    }

    /**
     * One of five tables with identical column lists: this one, DvirSignatureTable,
     * DvirFormMediaMapTable, DvirPointToMediaTable and MediaWorkorderTable all list the same seven
     * entries.
     */
    public static abstract class MediaDriverDailyDocumentTable implements TableColumns {

        public static final MediaDriverDailyDocumentTable.MediaDriverDailyDocumentAccessor accessor
                = new MediaDriverDailyDocumentTable.MediaDriverDailyDocumentAccessor();
        private static final Uri uri;
        private static final Set<String> columns;

        public static final Uri getUri() {
            return uri;
        }

        public static final Set getColumns() {
            return columns;
        }

        static {
            Uri parsedUri = Uri.parse("content://" + VtContract.INSTANCE.getAuthority()
                    + "/media_driver_daily_document");
            uri = parsedUri;
            // count(*) as count is an SQL aggregate expression with an alias, not a stored column.
            // Used in a projection it yields a result column named count, so this set holds
            // projection expressions as well as plain column names.
            columns = SetsKt.setOf(
                    "_id",
                    "last_mod_date",
                    "rest_state",
                    "server_id",
                    "absolute_path",
                    "model_reference_id",
                    "count(*) as count"
            );
        }

        /**
         * Forwards to MediaDriverDailyDocumentTable's static getters.
         */
        public static final class MediaDriverDailyDocumentAccessor {

            public final Uri getUri() {
                return MediaDriverDailyDocumentTable.getUri();
            }

            public final Set<String> getColumns() {
                return MediaDriverDailyDocumentTable.getColumns();
            }

            private MediaDriverDailyDocumentAccessor() {
            }

        }
    }

    /**
     * Holds the URI and column set for the driver_history path.
     */
    public static abstract class DriverHistoryTable implements TableColumns {

        public static final DriverHistoryTable.DriverHistoryAccessor accessor
                = new DriverHistoryTable.DriverHistoryAccessor();
        private static final Uri uri;
        private static final Set<String> columns;

        public static final Uri getUri() {
            return uri;
        }

        public static final Set getColumns() {
            return columns;
        }

        static {
            Uri parsedUri = Uri.parse("content://" + VtContract.INSTANCE.getAuthority()
                    + "/driver_history");
            uri = parsedUri;
            // Ends with count(*) as count. Code that needs only the stored column names has to
            // filter that entry out, because it is an aggregate expression, not a column.
            columns = SetsKt.setOf(
                    "_id",
                    "last_mod_date",
                    "rest_state",
                    "server_id",
                    "version_num",
                    "auto_event_end_timestamp",
                    "asset_id",
                    "certification_count",
                    "certification_date",
                    "data_check",
                    "diagnostic_indicator",
                    "distance_last_gps_km",
                    "edit_reason_code",
                    "engine_hours",
                    "event_sequence_identifier",
                    "event_time",
                    "event_type",
                    "state",
                    "location",
                    "latitude",
                    "longitude",
                    "malfunction_indicator",
                    "note",
                    "odometer_km",
                    "odometer_source",
                    "record_origin",
                    "record_status",
                    "regulation_mode",
                    "related_uuid",
                    "shipping_docs_manifest_no",
                    "speed_kph",
                    "trailer_numbers",
                    "user_id",
                    "username",
                    "vin",
                    "use_cycle_reset",
                    "change_requested_by",
                    "change_requested_by_name",
                    "deleted_at",
                    "driver_edit",
                    "uuid",
                    "valid_begin_time",
                    "valid_end_time",
                    "count(*) as count"
            );
        }

        /**
         * Forwards to DriverHistoryTable's static getters; getColumns returns the set typed as
         * Set<String>.
         */
        public static final class DriverHistoryAccessor {

            public final Uri getUri() {
                return DriverHistoryTable.getUri();
            }

            public final Set<String> getColumns() {
                return DriverHistoryTable.getColumns();
            }

            private DriverHistoryAccessor() {
            }

        }
    }

    /**
     * Holds the URI and column set for the driver_status path.
     */
    public static abstract class DriverStatusTable implements TableColumns {

        public static final DriverStatusTable.DriverStatusAccessor accessor
                = new DriverStatusTable.DriverStatusAccessor();
        private static final Uri uri;
        private static final Set<String> columns;

        public static final Uri getUri() {
            return uri;
        }

        public static final Set getColumns() {
            return columns;
        }

        static {
            Uri parsedUri = Uri.parse("content://" + VtContract.INSTANCE.getAuthority()
                    + "/driver_status");
            uri = parsedUri;
            // Unlike most tables, this set has no last_mod_date, rest_state, server_id or
            // version_num, and count(*) as count comes second instead of last; setOf keeps that
            // position when iterating.
            columns = SetsKt.setOf(
                    "_id",
                    "count(*) as count",
                    "user_id",
                    "account_server_id",
                    "asset_id",
                    "available_break",
                    "available_cycle",
                    "available_drive",
                    "available_shift",
                    "event_time",
                    "event_type",
                    "fuel_level",
                    "gain_time_how_much",
                    "gain_time_how_much_next_day",
                    "gain_time_when",
                    "gain_time_which",
                    "gps_source",
                    "heading",
                    "latitude",
                    "location",
                    "longitude",
                    "mobile_os_version",
                    "next_violation",
                    "next_violation_timestamp",
                    "odometer_km",
                    "software_version",
                    "speed_kph",
                    "vbus_connected",
                    "vehicle_power_on"
            );
        }

        /**
         * Forwards to DriverStatusTable's static getters.
         */
        public static final class DriverStatusAccessor {

            public final Uri getUri() {
                return DriverStatusTable.getUri();
            }

            public final Set<String> getColumns() {
                return DriverStatusTable.getColumns();
            }

            private DriverStatusAccessor() {
            }

        }
    }

    /**
     * Exposes two URIs, the plain dvir path and a join path nested under it, but only one column
     * set.
     */
    public static abstract class DvirTable implements TableColumns {

        public static final DvirTable.DvirAccessor accessor = new DvirTable.DvirAccessor();
        private static final Uri dvirUri;
        private static final Uri dvirJoinDvirFormsUri;
        private static final Set<String> columns;

        public static final Uri getDvirUri() {
            return dvirUri;
        }

        public static final Uri getDvirJoinDvirFormsUri() {
            return dvirJoinDvirFormsUri;
        }

        public static final Set getColumns() {
            return columns;
        }

        static {
            Uri parsedDvirUri = Uri.parse("content://" + VtContract.INSTANCE.getAuthority()
                    + "/dvir");
            dvirUri = parsedDvirUri;
            Uri parsedDvirJoinDvirFormsUri = Uri.parse("content://"
                    + VtContract.INSTANCE.getAuthority() + "/dvir/" + "dvir"
                    + "_join_" + "dvir_form" + 's');
            dvirJoinDvirFormsUri = parsedDvirJoinDvirFormsUri;
            // Describes the dvir table itself; the join URI has no column set of its own in this
            // contract.
            columns = SetsKt.setOf(
                    "_id",
                    "last_mod_date",
                    "rest_state",
                    "server_id",
                    "user_id",
                    "version_num",
                    "account_id",
                    "general_comments",
                    "condition",
                    "certify_message",
                    "end_time",
                    "inspection_type",
                    "inspector_type",
                    "location",
                    "odometer_km",
                    "signature_filename",
                    "start_time",
                    "status"
            );
        }

        /**
         * Mirrors both URI getters and the column set of DvirTable.
         */
        public static final class DvirAccessor {

            public final Uri getDvirUri() {
                return DvirTable.getDvirUri();
            }

            public final Uri getDvirJoinDvirFormsUri() {
                return DvirTable.getDvirJoinDvirFormsUri();
            }

            public final Set<String> getColumns() {
                return DvirTable.getColumns();
            }

            private DvirAccessor() {
            }

        }
    }

    /**
     * Holds the URI and column set for the dvir_signature path.
     */
    public static abstract class DvirSignatureTable implements TableColumns {

        public static final DvirSignatureTable.DvirSignatureAccessor accessor
                = new DvirSignatureTable.DvirSignatureAccessor();
        private static final Uri uri;
        private static final Set<String> columns;

        public static final Uri getUri() {
            return uri;
        }

        public static final Set getColumns() {
            return columns;
        }

        static {
            Uri parsedUri = Uri.parse("content://" + VtContract.INSTANCE.getAuthority()
                    + "/dvir_signature");
            uri = parsedUri;
            // Same seven entries as MediaDriverDailyDocumentTable, yet a separate set object, so
            // the two lists can change independently.
            columns = SetsKt.setOf(
                    "_id",
                    "last_mod_date",
                    "rest_state",
                    "server_id",
                    "absolute_path",
                    "model_reference_id",
                    "count(*) as count"
            );
        }

        /**
         * Forwards to DvirSignatureTable's static getters.
         */
        public static final class DvirSignatureAccessor {

            public final Uri getUri() {
                return DvirSignatureTable.getUri();
            }

            public final Set<String> getColumns() {
                return DvirSignatureTable.getColumns();
            }

            private DvirSignatureAccessor() {
            }

        }
    }

    /**
     * Holds the URI and column set for the dvir_form path.
     */
    public static abstract class DvirFormTable implements TableColumns {

        public static final DvirFormTable.DvirFormAccessor accessor = new DvirFormTable.DvirFormAccessor();
        private static final Uri uri;
        private static final Set<String> columns;

        public static final Uri getUri() {
            return uri;
        }

        public static final Set getColumns() {
            return columns;
        }

        static {
            Uri parsedUri = Uri.parse("content://" + VtContract.INSTANCE.getAuthority()
                    + "/dvir_form");
            uri = parsedUri;
            // Besides the common _id, last_mod_date, rest_state, server_id, user_id and
            // version_num, it lists equipment_id, deleted_at, description, is_template and name.
            columns = SetsKt.setOf(
                    "_id",
                    "last_mod_date",
                    "rest_state",
                    "server_id",
                    "user_id",
                    "version_num",
                    "equipment_id",
                    "deleted_at",
                    "description",
                    "is_template",
                    "name"
            );
        }

        /**
         * Forwards to DvirFormTable's static getters.
         */
        public static final class DvirFormAccessor {

            public final Uri getUri() {
                return DvirFormTable.getUri();
            }

            public final Set<String> getColumns() {
                return DvirFormTable.getColumns();
            }

            private DvirFormAccessor() {
            }

        }
    }

    /**
     * Exposes only its URI; its column set is private to this class and has no getter here or on
     * the accessor.
     */
    public static abstract class DvirToDvirFormTable implements TableColumns {

        public static final DvirToDvirFormTable.DvirToDvirFormAccessor accessor
                = new DvirToDvirFormTable.DvirToDvirFormAccessor();
        private static final Uri uri;
        private static final Set<String> columns;

        public static final Uri getUri() {
            return uri;
        }

        static {
            Uri parsedUri = Uri.parse("content://" + VtContract.INSTANCE.getAuthority()
                    + "/dvir_to_dvir_form");
            uri = parsedUri;
            columns = SetsKt.setOf(
                    "_id",
                    "last_mod_date",
                    "rest_state",
                    "server_id",
                    "version_num",
                    "dvir_id",
                    "dvir_form_id"
            );
        }

        /**
         * Forwards getUri only, matching the single static getter of DvirToDvirFormTable.
         */
        public static final class DvirToDvirFormAccessor {

            public final Uri getUri() {
                return DvirToDvirFormTable.getUri();
            }

            private DvirToDvirFormAccessor() {
            }

        }
    }

    /**
     * Holds the URI and column set for the dvir_form_media_map path.
     */
    public static abstract class DvirFormMediaMapTable implements TableColumns {

        public static final DvirFormMediaMapTable.DvirFormMediaMapAccessor accessor
                = new DvirFormMediaMapTable.DvirFormMediaMapAccessor();
        private static final Uri uri;
        private static final Set<String> columns;

        public static final Uri getUri() {
            return uri;
        }

        public static final Set getColumns() {
            return columns;
        }

        static {
            Uri parsedUri = Uri.parse("content://" + VtContract.INSTANCE.getAuthority()
                    + "/dvir_form_media_map");
            uri = parsedUri;
            // Identical in content to the other four media-style sets, including the count(*) as
            // count expression.
            columns = SetsKt.setOf(
                    "_id",
                    "last_mod_date",
                    "rest_state",
                    "server_id",
                    "absolute_path",
                    "model_reference_id",
                    "count(*) as count"
            );
        }

        /**
         * Forwards to DvirFormMediaMapTable's static getters.
         */
        public static final class DvirFormMediaMapAccessor {

            public final Uri getUri() {
                return DvirFormMediaMapTable.getUri();
            }

            public final Set<String> getColumns() {
                return DvirFormMediaMapTable.getColumns();
            }

            private DvirFormMediaMapAccessor() {
            }

        }
    }

    /**
     * Holds the URI and column set for the dvir_area path.
     */
    public static abstract class DvirAreaTable implements TableColumns {

        public static final DvirAreaTable.DvirAreaAccessor accessor = new DvirAreaTable.DvirAreaAccessor();
        private static final Uri uri;
        private static final Set<String> columns;

        public static final Uri getUri() {
            return uri;
        }

        public static final Set getColumns() {
            return columns;
        }

        static {
            Uri parsedUri = Uri.parse("content://" + VtContract.INSTANCE.getAuthority()
                    + "/dvir_area");
            uri = parsedUri;
            // Lists version_num and server_id before last_mod_date, unlike most tables; because
            // setOf preserves order, iteration yields this order too.
            columns = SetsKt.setOf(
                    "_id",
                    "version_num",
                    "server_id",
                    "last_mod_date",
                    "rest_state",
                    "dvir_form_id",
                    "order_index",
                    "media_id",
                    "name"
            );
        }

        /**
         * Forwards to DvirAreaTable's static getters.
         */
        public static final class DvirAreaAccessor {

            public final Uri getUri() {
                return DvirAreaTable.getUri();
            }

            public final Set<String> getColumns() {
                return DvirAreaTable.getColumns();
            }

            private DvirAreaAccessor() {
            }

        }
    }

    /**
     * Adds a join URI under its own path and publishes the area column name through a getter.
     */
    public static abstract class DvirPointTable implements TableColumns {

        /**
         * Must be initialized before the static block, because static initializers run top to
         * bottom and the columns set reads this field. Nothing in this class reassigns it.
         */
        private static String areaIdColumn = "area_id";
        public static final DvirPointTable.DvirPointAccessor accessor
                = new DvirPointTable.DvirPointAccessor();
        private static final Uri uri;
        private static final Uri joinsUri;
        private static final Set<String> columns;

        /**
         * Lets callers use the same string that is stored in the column set, so a selection built
         * with it always matches a set entry.
         */
        public static final String getAreaIdColumn() {
            return areaIdColumn;
        }

        public static final Uri getUri() {
            return uri;
        }

        public static final Uri getJoinsUri() {
            return joinsUri;
        }

        public static final Set getColumns() {
            return columns;
        }

        static {
            Uri parsedUri = Uri.parse("content://" + VtContract.INSTANCE.getAuthority()
                    + "/dvir_point");
            uri = parsedUri;
            Uri parsedJoinsUri = Uri.parse("content://"
                    + VtContract.INSTANCE.getAuthority() + "/dvir_point"
                    + '/' + "dvir_point" + "_joins");
            joinsUri = parsedJoinsUri;
            // Takes areaIdColumn's value, area_id, in place of a literal, so the set and
            // getAreaIdColumn stay in step.
            columns = SetsKt.setOf(
                    "_id",
                    "version_num",
                    "server_id",
                    "last_mod_date",
                    "rest_state",
                    areaIdColumn,
                    "comment",
                    "type",
                    "name",
                    "order_index",
                    "repair_comment",
                    "repair_order_number",
                    "repaired",
                    "severity",
                    "timestamp",
                    "value"
            );
        }

        /**
         * Mirrors all four static getters of DvirPointTable, including the area column name.
         */
        public static final class DvirPointAccessor {

            public final Uri getUri() {
                return DvirPointTable.getUri();
            }

            public final Uri getJoinsUri() {
                return DvirPointTable.getJoinsUri();
            }

            public final String getAreaIdColumn() {
                return DvirPointTable.getAreaIdColumn();
            }

            public final Set<String> getColumns() {
                return DvirPointTable.getColumns();
            }

            private DvirPointAccessor() {
            }

        }
    }

    /**
     * Holds the URI and column set for the dvir_point_to_media path.
     */
    public static abstract class DvirPointToMediaTable implements TableColumns {

        public static final DvirPointToMediaTable.DvirPointToMediaAccessor accessor
                = new DvirPointToMediaTable.DvirPointToMediaAccessor();
        private static final Uri uri;
        private static final Set<String> columns;

        public static final Uri getUri() {
            return uri;
        }

        public static final Set getColumns() {
            return columns;
        }

        static {
            Uri parsedUri = Uri.parse("content://" + VtContract.INSTANCE.getAuthority()
                    + "/dvir_point_to_media");
            uri = parsedUri;
            // Again the seven-entry media-style list; count(*) as count is an expression, not a
            // stored column.
            columns = SetsKt.setOf(
                    "_id",
                    "last_mod_date",
                    "rest_state",
                    "server_id",
                    "absolute_path",
                    "model_reference_id",
                    "count(*) as count"
            );
        }

        /**
         * Forwards to DvirPointToMediaTable's static getters.
         */
        public static final class DvirPointToMediaAccessor {

            public final Uri getUri() {
                return DvirPointToMediaTable.getUri();
            }

            public final Set<String> getColumns() {
                return DvirPointToMediaTable.getColumns();
            }

            private DvirPointToMediaAccessor() {
            }

        }
    }

    /**
     * Holds the URI and column set for the eld_malfunction path.
     */
    public static abstract class EldMalfunctionTable implements TableColumns {

        public static final EldMalfunctionTable.EldMalfunctionAccessor accessor
                = new EldMalfunctionTable.EldMalfunctionAccessor();
        private static final Uri uri;
        private static final Set<String> columns;

        public static final Uri getUri() {
            return uri;
        }

        public static final Set getColumns() {
            return columns;
        }

        static {
            Uri parsedUri = Uri.parse("content://" + VtContract.INSTANCE.getAuthority()
                    + "/eld_malfunction");
            uri = parsedUri;
            // Lists driver_history_uuid rather than an id; DriverHistoryTable has a uuid column,
            // but the names line up only by spelling and nothing here enforces a link.
            columns = SetsKt.setOf(
                    "_id",
                    "last_mod_date",
                    "rest_state",
                    "server_id",
                    "version_num",
                    "asset_id",
                    "begin_timestamp",
                    "description",
                    "driver_history_uuid",
                    "end_timestamp",
                    "event_type",
                    "user_id"
            );
        }

        /**
         * Forwards to EldMalfunctionTable's static getters.
         */
        public static final class EldMalfunctionAccessor {

            public final Uri getUri() {
                return EldMalfunctionTable.getUri();
            }

            public final Set<String> getColumns() {
                return EldMalfunctionTable.getColumns();
            }

            private EldMalfunctionAccessor() {
            }

        }
    }

    /**
     * Holds the URI and column set for the failed_resource_sync path.
     */
    public static abstract class FailedResourceSyncTable implements TableColumns {

        public static final FailedResourceSyncTable.FailedResourceSyncAccessor accessor
                = new FailedResourceSyncTable.FailedResourceSyncAccessor();
        private static final Uri uri;
        private static final Set<String> columns;

        public static final Uri getUri() {
            return uri;
        }

        public static final Set getColumns() {
            return columns;
        }

        static {
            Uri parsedUri = Uri.parse("content://" + VtContract.INSTANCE.getAuthority()
                    + "/failed_resource_sync");
            uri = parsedUri;
            // Has no last_mod_date, rest_state or server_id, so of the common bookkeeping columns
            // it shares only _id.
            columns = SetsKt.setOf(
                    "_id",
                    "absolute_path",
                    "num_non_io_failures",
                    "object_id",
                    "object_last_changed_date",
                    "object_type"
            );
        }

        /**
         * Forwards to FailedResourceSyncTable's static getters.
         */
        public static final class FailedResourceSyncAccessor {

            public final Uri getUri() {
                return FailedResourceSyncTable.getUri();
            }

            public final Set<String> getColumns() {
                return FailedResourceSyncTable.getColumns();
            }

            private FailedResourceSyncAccessor() {
            }

        }
    }

    /**
     * Exposes two sibling URIs and publishes the full-address column name through a getter.
     */
    public static abstract class JobsiteTable implements TableColumns {

        /**
         * Must be initialized before the static block, which copies it into the column set; a
         * later initializer would run too late for that set.
         */
        private static String fullAddressColumn = "full_address";
        public static final JobsiteTable.JobsiteAccessor accessor
                = new JobsiteTable.JobsiteAccessor();
        private static final Uri uri;
        private static final Uri fieldUri;
        private static final Set<String> columns;

        /**
         * Returns the exact string stored in the column set, so queries built from it match that
         * entry.
         */
        public static final String getFullAddressColumn() {
            return fullAddressColumn;
        }

        public static final Uri getUri() {
            return uri;
        }

        public static final Uri getFieldUri() {
            return fieldUri;
        }

        public static final Set getColumns() {
            return columns;
        }

        static {
            Uri parsedUri = Uri.parse("content://" + VtContract.INSTANCE.getAuthority()
                    + "/jobsite");
            uri = parsedUri;
            Uri parsedFieldUri = Uri.parse("content://" + VtContract.INSTANCE.getAuthority()
                    + "/jobsite_field");
            fieldUri = parsedFieldUri;
            // Uses fullAddressColumn's value, full_address, so the set and getFullAddressColumn
            // cannot drift apart.
            columns = SetsKt.setOf(
                    "_id",
                    "last_mod_date",
                    "rest_state",
                    "server_id",
                    "city",
                    "country",
                    fullAddressColumn,
                    "image",
                    "latitude",
                    "longitude",
                    "name",
                    "note",
                    "postal_code",
                    "state",
                    "street",
                    "version_num"
            );
        }

        /**
         * Mirrors all four static getters of JobsiteTable.
         */
        public static final class JobsiteAccessor {

            public final Uri getUri() {
                return JobsiteTable.getUri();
            }

            public final Uri getFieldUri() {
                return JobsiteTable.getFieldUri();
            }

            public final String getFullAddressColumn() {
                return JobsiteTable.getFullAddressColumn();
            }

            public final Set<String> getColumns() {
                return JobsiteTable.getColumns();
            }

            private JobsiteAccessor() {
            }

        }
    }

    /**
     * Holds the URI and column set for the logged_in_user path.
     */
    public static abstract class LoggedInUserTable implements TableColumns {

        public static final LoggedInUserTable.LoggedInUserAccessor accessor
                = new LoggedInUserTable.LoggedInUserAccessor();
        private static final Uri uri;
        private static final Set<String> columns;

        public static final Uri getUri() {
            return uri;
        }

        public static final Set getColumns() {
            return columns;
        }

        static {
            Uri parsedUri = Uri.parse("content://" + VtContract.INSTANCE.getAuthority()
                    + "/logged_in_user");
            uri = parsedUri;
            // A short set with no sync columns such as server_id or rest_state; it ends with the
            // count(*) as count expression.
            columns = SetsKt.setOf(
                    "_id",
                    "email",
                    "is_primary",
                    "is_background_service",
                    "count(*) as count"
            );
        }

        /**
         * Forwards to LoggedInUserTable's static getters.
         */
        public static final class LoggedInUserAccessor {

            public final Uri getUri() {
                return LoggedInUserTable.getUri();
            }

            public final Set<String> getColumns() {
                return LoggedInUserTable.getColumns();
            }

            private LoggedInUserAccessor() {
            }

        }
    }

    /**
     * Holds the URI and column set for the request_data_metric path.
     */
    public static abstract class RequestDataMetricTable implements TableColumns {

        public static final RequestDataMetricTable.RequestDataMetricAccessor accessor
                = new RequestDataMetricTable.RequestDataMetricAccessor();
        private static final Uri uri;
        private static final Set<String> columns;

        public static final Uri getUri() {
            return uri;
        }

        public static final Set getColumns() {
            return columns;
        }

        static {
            Uri parsedUri = Uri.parse("content://" + VtContract.INSTANCE.getAuthority()
                    + "/request_data_metric");
            uri = parsedUri;
            // Pairs raw and compressed lengths for both request and response, and names its user
            // column user, not user_id as RequestMetricTable does, so lookups need the exact
            // spelling.
            columns = SetsKt.setOf(
                    "_id",
                    "user",
                    "start_timestamp",
                    "end_timestamp",
                    "request_length",
                    "compressed_request_length",
                    "response_length",
                    "compressed_response_length",
                    "url"
            );
        }

        /**
         * Forwards to RequestDataMetricTable's static getters.
         */
        public static final class RequestDataMetricAccessor {

            public final Uri getUri() {
                return RequestDataMetricTable.getUri();
            }

            public final Set<String> getColumns() {
                return RequestDataMetricTable.getColumns();
            }

            private RequestDataMetricAccessor() {
            }

        }
    }

    /**
     * Holds the URI and column set for the request_metric path.
     */
    public static abstract class RequestMetricTable implements TableColumns {

        public static final RequestMetricTable.RequestMetricAccessor accessor
                = new RequestMetricTable.RequestMetricAccessor();
        private static final Uri uri;
        private static final Set<String> columns;

        public static final Uri getUri() {
            return uri;
        }

        public static final Set getColumns() {
            return columns;
        }

        static {
            Uri parsedUri = Uri.parse("content://" + VtContract.INSTANCE.getAuthority()
                    + "/request_metric");
            uri = parsedUri;
            // Five entries with no sync columns; user_id here, unlike RequestDataMetricTable's
            // user.
            columns = SetsKt.setOf(
                    "_id",
                    "timestamp",
                    "object_type",
                    "user_id",
                    "request_method"
            );
        }

        /**
         * Forwards to RequestMetricTable's static getters.
         */
        public static final class RequestMetricAccessor {

            public final Uri getUri() {
                return RequestMetricTable.getUri();
            }

            public final Set<String> getColumns() {
                return RequestMetricTable.getColumns();
            }

            private RequestMetricAccessor() {
            }

        }
    }

    /**
     * Holds the URI and column set for the terminal path.
     */
    public static abstract class TerminalTable implements TableColumns {

        public static final TerminalTable.TerminalAccessor accessor = new TerminalTable.TerminalAccessor();
        private static final Uri uri;
        private static final Set<String> columns;

        public static final Uri getUri() {
            return uri;
        }

        public static final Set getColumns() {
            return columns;
        }

        static {
            Uri parsedUri = Uri.parse("content://" + VtContract.INSTANCE.getAuthority()
                    + "/terminal");
            uri = parsedUri;
            // Includes time_zone and start_time_of_day next to the address columns; all entries
            // are stored column names, with no count expression.
            columns = SetsKt.setOf(
                    "_id",
                    "last_mod_date",
                    "rest_state",
                    "server_id",
                    "city",
                    "country",
                    "deleted_at",
                    "latitude",
                    "longitude",
                    "main_office",
                    "name",
                    "phone_number",
                    "postal_code",
                    "start_time_of_day",
                    "state",
                    "street",
                    "terminal_code",
                    "time_zone"
            );
        }

        /**
         * Forwards to TerminalTable's static getters.
         */
        public static final class TerminalAccessor {

            public final Uri getUri() {
                return TerminalTable.getUri();
            }

            public final Set<String> getColumns() {
                return TerminalTable.getColumns();
            }

            private TerminalAccessor() {
            }

        }
    }

    /**
     * Refers to its accessor by simple name; inside this class UserAccessor resolves to the nested
     * class, the same type the qualified form would name.
     */
    public static abstract class UserTable implements TableColumns {

        public static final UserAccessor accessor = new UserAccessor();
        private static final Uri uri;
        private static final Set<String> columns;

        public static final Uri getUri() {
            return uri;
        }

        public static final Set getColumns() {
            return columns;
        }

        static {
            Uri parsedUri = Uri.parse("content://" + VtContract.INSTANCE.getAuthority()
                    + "/user");
            uri = parsedUri;
            // Includes home_terminal_id and permissions with the common _id, last_mod_date,
            // rest_state and server_id, but no user_id or version_num.
            columns = SetsKt.setOf(
                    "_id",
                    "last_mod_date",
                    "rest_state",
                    "server_id",
                    "active",
                    "deleted_at",
                    "email",
                    "first_name",
                    "home_terminal_id",
                    "last_name",
                    "permissions",
                    "suffix"
            );
        }

        /**
         * Forwards to UserTable's static getters.
         */
        public static final class UserAccessor {

            public final Uri getUri() {
                return UserTable.getUri();
            }

            public final Set<String> getColumns() {
                return UserTable.getColumns();
            }

            private UserAccessor() {
            }

        }
    }

    /**
     * Holds the URI and column set for the user_preference path.
     */
    public static abstract class UserPreferenceTable implements TableColumns {

        public static final UserPreferenceTable.UserPreferenceAccessor accessor
                = new UserPreferenceTable.UserPreferenceAccessor();
        private static final Uri uri;
        private static final Set<String> columns;

        public static final Uri getUri() {
            return uri;
        }

        public static final Set getColumns() {
            return columns;
        }

        static {
            Uri parsedUri = Uri.parse("content://" + VtContract.INSTANCE.getAuthority()
                    + "/user_preference");
            uri = parsedUri;
            // Each row is described by key, pref_type, user_id and string_val; string_val is the
            // only value column listed.
            columns = SetsKt.setOf(
                    "_id",
                    "last_mod_date",
                    "rest_state",
                    "server_id",
                    "key",
                    "pref_type",
                    "user_id",
                    "string_val"
            );
        }

        /**
         * Forwards to UserPreferenceTable's static getters.
         */
        public static final class UserPreferenceAccessor {

            public final Uri getUri() {
                return UserPreferenceTable.getUri();
            }

            public final Set<String> getColumns() {
                return UserPreferenceTable.getColumns();
            }

            private UserPreferenceAccessor() {
            }

        }
    }

    /**
     * Holds the URI and column set for the vbus_data path.
     */
    public static abstract class VbusDataTable implements TableColumns {

        public static final VbusDataTable.VbusDataAccessor accessor
                = new VbusDataTable.VbusDataAccessor();
        private static final Uri uri;
        private static final Set<String> columns;

        public static final Uri getUri() {
            return uri;
        }

        public static final Set getColumns() {
            return columns;
        }

        static {
            Uri parsedUri = Uri.parse("content://" + VtContract.INSTANCE.getAuthority()
                    + "/vbus_data");
            uri = parsedUri;
            // last_mod_date, rest_state and server_id sit mid-list rather than first; the set
            // iterates in this listed order, not alphabetically.
            columns = SetsKt.setOf(
                    "_id",
                    "asset_id",
                    "driver_history_id",
                    "engine_coolant_temp",
                    "engine_oil_pressure",
                    "engine_speed_rpm",
                    "engine_total_hours",
                    "fuel_rate",
                    "fuel_economy",
                    "fuel_total_used",
                    "last_mod_date",
                    "high_res_odometer",
                    "ignition",
                    "latitude",
                    "longitude",
                    "rest_state",
                    "odometer",
                    "parking_brake",
                    "pto_status",
                    "seat_belt",
                    "server_id",
                    "throttle",
                    "timestamp",
                    "trip_odometer",
                    "trans_current_gear",
                    "user_id",
                    "vehicle_speed",
                    "vin"
            );
        }

        /**
         * Forwards to VbusDataTable's static getters.
         */
        public static final class VbusDataAccessor {

            public final Uri getUri() {
                return VbusDataTable.getUri();
            }

            public final Set<String> getColumns() {
                return VbusDataTable.getColumns();
            }

            private VbusDataAccessor() {
            }

        }
    }

    /**
     * Holds the URI and column set for the web_page_cache path.
     */
    public static abstract class WebPageCacheTable implements TableColumns {

        public static final WebPageCacheTable.WebPageCacheAccessor accessor
                = new WebPageCacheTable.WebPageCacheAccessor();
        private static final Uri uri;
        private static final Set<String> columns;

        public static final Uri getUri() {
            return uri;
        }

        public static final Set getColumns() {
            return columns;
        }

        static {
            Uri parsedUri = Uri.parse("content://" + VtContract.INSTANCE.getAuthority()
                    + "/web_page_cache");
            uri = parsedUri;
            // Only _id and three cache columns; no sync columns such as server_id or rest_state
            // are listed.
            columns = SetsKt.setOf(
                    "_id",
                    "cache_url",
                    "cache_timestamp",
                    "cache_expiration_timestamp"
            );
        }

        /**
         * Forwards to WebPageCacheTable's static getters.
         */
        public static final class WebPageCacheAccessor {

            public final Uri getUri() {
                return WebPageCacheTable.getUri();
            }

            public final Set<String> getColumns() {
                return WebPageCacheTable.getColumns();
            }

            private WebPageCacheAccessor() {
            }

        }
    }

    /**
     * Exposes two sibling URIs, one for workorders and one for workorder fields, with one column
     * set.
     */
    public static abstract class WorkorderTable implements TableColumns {

        public static final WorkorderTable.WorkorderAccessor accessor = new WorkorderTable.WorkorderAccessor();
        private static final Uri uri;
        private static final Uri fieldUri;
        private static final Set<String> columns;

        public static final Uri getUri() {
            return uri;
        }

        public static final Uri getFieldUri() {
            return fieldUri;
        }

        public static final Set getColumns() {
            return columns;
        }

        static {
            Uri parsedUri = Uri.parse("content://" + VtContract.INSTANCE.getAuthority()
                    + "/workorder");
            uri = parsedUri;
            Uri parsedFieldUri = Uri.parse("content://"
                    + VtContract.INSTANCE.getAuthority()
                    + "/workorder_field");
            fieldUri = parsedFieldUri;
            // Includes jobsite_id, which JobsiteTable's _id values are stored in by name only;
            // nothing here enforces the link.
            columns = SetsKt.setOf(
                    "_id",
                    "last_mod_date",
                    "rest_state",
                    "server_id",
                    "actual_start_time",
                    "actual_stop_time",
                    "complete_time",
                    "comment",
                    "description",
                    "jobsite_id",
                    "requested_start_time",
                    "signature_filename",
                    "total_time_worked",
                    "user_id",
                    "version_num",
                    "view_timestamp"
            );
        }

        /**
         * Mirrors all three static getters of WorkorderTable.
         */
        public static final class WorkorderAccessor {

            public final Uri getUri() {
                return WorkorderTable.getUri();
            }

            public final Uri getFieldUri() {
                return WorkorderTable.getFieldUri();
            }

            public final Set<String> getColumns() {
                return WorkorderTable.getColumns();
            }

            private WorkorderAccessor() {
            }

        }
    }

    /**
     * Holds the URI and column set for the workorder_check path.
     */
    public static abstract class WorkorderCheckTable implements TableColumns {

        public static final WorkorderCheckTable.WorkorderCheckAccessor accessor
                = new WorkorderCheckTable.WorkorderCheckAccessor();
        private static final Uri uri;
        private static final Set<String> columns;

        public static final Uri getUri() {
            return uri;
        }

        public static final Set getColumns() {
            return columns;
        }

        static {
            Uri parsedUri = Uri.parse("content://" + VtContract.INSTANCE.getAuthority()
                    + "/workorder_check");
            uri = parsedUri;
            // Identifies the workorder by workorder_id and the user by user_email rather than
            // user_id.
            columns = SetsKt.setOf(
                    "_id",
                    "check_in",
                    "check_out",
                    "user_email",
                    "workorder_id"
            );
        }

        /**
         * Forwards to WorkorderCheckTable's static getters.
         */
        public static final class WorkorderCheckAccessor {

            public final Uri getUri() {
                return WorkorderCheckTable.getUri();
            }

            public final Set<String> getColumns() {
                return WorkorderCheckTable.getColumns();
            }

            private WorkorderCheckAccessor() {
            }

        }
    }

    /**
     * Holds the URI and column set for the media_workorder path.
     */
    public static abstract class MediaWorkorderTable implements TableColumns {

        public static final MediaWorkorderTable.MediaWorkorderAccessor accessor
                = new MediaWorkorderTable.MediaWorkorderAccessor();
        private static final Uri uri;
        private static final Set<String> columns;

        public static final Uri getUri() {
            return uri;
        }

        public static final Set getColumns() {
            return columns;
        }

        static {
            Uri parsedUri = Uri.parse("content://" + VtContract.INSTANCE.getAuthority()
                    + "/media_workorder");
            uri = parsedUri;
            // The fifth copy of the seven-entry media-style list, held in its own set object.
            columns = SetsKt.setOf(
                    "_id",
                    "last_mod_date",
                    "rest_state",
                    "server_id",
                    "absolute_path",
                    "model_reference_id",
                    "count(*) as count"
            );
        }

        /**
         * Forwards to MediaWorkorderTable's static getters.
         */
        public static final class MediaWorkorderAccessor {

            public final Uri getUri() {
                return MediaWorkorderTable.getUri();
            }

            public final Set<String> getColumns() {
                return MediaWorkorderTable.getColumns();
            }

            private MediaWorkorderAccessor() {
            }

        }
    }

    /**
     * Spells types out as VtContract.AccountPropertyTable; these resolve to the same classes the
     * short names would, so behavior matches the earlier tables.
     */
    public static abstract class AccountPropertyTable implements TableColumns {

        public static final VtContract.AccountPropertyTable.AccountPropertyAccessor accessor
                = new VtContract.AccountPropertyTable.AccountPropertyAccessor();
        private static final Uri uri;
        private static final Set<String> columns;

        public static final Uri getUri() {
            return uri;
        }

        public static final Set getColumns() {
            return columns;
        }

        static {
            Uri parsedUri = Uri.parse("content://" + VtContract.INSTANCE.getAuthority() + "/account_property");
            uri = parsedUri;
            // Beyond the common sync columns it holds only name and value pairs.
            columns = SetsKt.setOf(
                    "_id",
                    "last_mod_date",
                    "rest_state",
                    "server_id",
                    "name",
                    "value"
            );
        }

        /**
         * Forwards to AccountPropertyTable's static getters.
         */
        public static final class AccountPropertyAccessor {

            public final Uri getUri() {
                return VtContract.AccountPropertyTable.getUri();
            }

            public final Set<String> getColumns() {
                return VtContract.AccountPropertyTable.getColumns();
            }

            private AccountPropertyAccessor() {
            }

        }
    }

    /**
     * Exposes four URIs, two of them sibling paths and one nested under /asset, all sharing a
     * single column set.
     */
    public static abstract class AssetTable implements TableColumns {

        public static final VtContract.AssetTable.AssetAccessor accessor
                = new VtContract.AssetTable.AssetAccessor();
        private static final Uri assetUri;
        private static final Uri assetToFormUri;
        private static final Uri assetVisibilitySetUri;
        private static final Uri assetJoinVisibilitySetsUri;
        private static final Set<String> columns;

        public static final Uri getAssetUri() {
            return assetUri;
        }

        public static final Uri getAssetToFormUri() {
            return assetToFormUri;
        }

        public static final Uri getAssetVisibilitySetUri() {
            return assetVisibilitySetUri;
        }

        public static final Uri getAssetJoinVisibilitySetsUri() {
            return assetJoinVisibilitySetsUri;
        }

        public static final Set getColumns() {
            return columns;
        }

        static {
            Uri parsedAssetUri = Uri.parse("content://" + VtContract.INSTANCE.getAuthority()
                    + "/asset");
            assetUri = parsedAssetUri;
            Uri parsedAssetToFormUri = Uri.parse("content://"
                    + VtContract.INSTANCE.getAuthority()
                    + "/asset_to_form");
            assetToFormUri = parsedAssetToFormUri;
            Uri parsedAssetVisibilitySetUri = Uri.parse("content://"
                    + VtContract.INSTANCE.getAuthority()
                    + "/asset_visibility_set");
            assetVisibilitySetUri = parsedAssetVisibilitySetUri;
            Uri parsedAssetJoinVisibilitySetsUri = Uri.parse("content://"
                    + VtContract.INSTANCE.getAuthority() + "/asset"
                    + "/asset_join_" + "visibility_set" + 's');
            assetJoinVisibilitySetsUri = parsedAssetJoinVisibilitySetsUri;
            // Ends with count(*) as count, so like the media-style sets it mixes stored names with
            // an aggregate expression.
            columns = SetsKt.setOf(
                    "_id",
                    "version_num",
                    "server_id",
                    "last_mod_date",
                    "rest_state",
                    "asset_type",
                    "deactivated_at",
                    "deleted_at",
                    "eld_connection_type",
                    "eld_device",
                    "eld_device_description",
                    "eld_device_manufacturer",
                    "eld_device_name",
                    "eld_mac_address",
                    "eld_password",
                    "eld_pin",
                    "eld_wifi_ap_password",
                    "eld_wifi_ap_ssid",
                    "eld_wifi_ssid",
                    "firmware_version",
                    "gps_source",
                    "home_terminal_id",
                    "license_plate",
                    "license_plate_state",
                    "name",
                    "odometer_offset_km",
                    "regulation_mode",
                    "vbus_connection_required",
                    "use_gps_odometer",
                    "use_manual_engine_hours",
                    "vin",
                    "count(*) as count"
            );
        }

        /**
         * Mirrors all five static getters of AssetTable.
         */
        public static final class AssetAccessor {

            public final Uri getAssetUri() {
                return VtContract.AssetTable.getAssetUri();
            }

            public final Uri getAssetToFormUri() {
                return VtContract.AssetTable.getAssetToFormUri();
            }

            public final Uri getAssetVisibilitySetUri() {
                return VtContract.AssetTable.getAssetVisibilitySetUri();
            }

            public final Uri getAssetJoinVisibilitySetsUri() {
                return VtContract.AssetTable.getAssetJoinVisibilitySetsUri();
            }

            public final Set<String> getColumns() {
                return VtContract.AssetTable.getColumns();
            }

            private AssetAccessor() {
            }

        }
    }

    /**
     * Holds the URI and column set for the asset_status path.
     */
    public static abstract class AssetStatusTable implements TableColumns {

        public static final VtContract.AssetStatusTable.AssetStatusAccessor accessor
                = new VtContract.AssetStatusTable.AssetStatusAccessor();
        private static final Uri uri;
        private static final Set<String> columns;

        public static final Uri getUri() {
            return uri;
        }

        public static final Set getColumns() {
            return columns;
        }

        static {
            Uri parsedUri = Uri.parse("content://" + VtContract.INSTANCE.getAuthority()
                    + "/asset_status");
            uri = parsedUri;
            // Tracks asset_id and user_id with event_time, position and running totals; no
            // version_num is listed.
            columns = SetsKt.setOf(
                    "_id",
                    "last_mod_date",
                    "rest_state",
                    "server_id",
                    "asset_id",
                    "event_time",
                    "latitude",
                    "longitude",
                    "total_engine_hours",
                    "total_odometer_km",
                    "user_id"
            );
        }

        /**
         * Forwards to AssetStatusTable's static getters.
         */
        public static final class AssetStatusAccessor {

            public final Uri getUri() {
                return VtContract.AssetStatusTable.getUri();
            }

            public final Set<String> getColumns() {
                return VtContract.AssetStatusTable.getColumns();
            }

            private AssetStatusAccessor() {
            }

        }
    }

    /**
     * Declares getColumns before getUri; the order of these getters has no effect, since both only
     * read fields set in the static block.
     */
    public static abstract class DeviceManagerConnectionStatusTable implements TableColumns {

        public static final VtContract.DeviceManagerConnectionStatusTable.DeviceManagerConnectionStatusAccessor accessor
                = new VtContract.DeviceManagerConnectionStatusTable.DeviceManagerConnectionStatusAccessor();
        private static final Uri uri;
        private static final Set<String> columns;

        public static final Set getColumns() {
            return columns;
        }

        public static final Uri getUri() {
            return uri;
        }

        static {
            Uri parsedUri = Uri.parse("content://"
                    + VtContract.INSTANCE.getAuthority()
                    + "/device_manager_connection_status");
            uri = parsedUri;
            // Five entries with no sync columns; begin_timestamp and end_timestamp frame each
            // connection_status row.
            columns = SetsKt.setOf(
                    "_id",
                    "user_id",
                    "begin_timestamp",
                    "end_timestamp",
                    "connection_status"
            );
        }

        /**
         * Forwards to DeviceManagerConnectionStatusTable's static getters, in the same order they
         * are declared there.
         */
        public static final class DeviceManagerConnectionStatusAccessor {

            public final Set<String> getColumns() {
                return VtContract.DeviceManagerConnectionStatusTable.getColumns();
            }

            public final Uri getUri() {
                return VtContract.DeviceManagerConnectionStatusTable.getUri();
            }

            private DeviceManagerConnectionStatusAccessor() {
            }

        }
    }
    // endregion
}

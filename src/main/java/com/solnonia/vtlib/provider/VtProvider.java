/*
 * Serves every table in SCHEMA through content Uris of the form table or table/id, the table name
 * being the text before the first space of its entry. Queries on the three raw paths run the
 * caller's selection as SQL; every other call maps the Uri to a table and, for an id Uri, adds an
 * _id condition. Each write reports its table Uri, and query cursors watch that same Uri, so lists
 * reload after inserts, updates and deletes. applyBatch and bulkInsert run in one transaction, and
 * applyBatch holds its notifications in a per-thread set until the transaction ends.
 */
package com.solnonia.vtlib.provider;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import app.R;

import com.solnonia.vtlib.exceptions.VtSqlException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * The app's data: one SQLite table per path of VtContract, plus the raw query paths
 * (dvir/dvir_join_dvir_forms, dvir_point/dvir_point_joins, asset/asset_join_visibility_sets) whose
 * selection is a whole SELECT statement.
 */
public class VtProvider extends ContentProvider {

    /**
     * Leading columns shared by most tables: local _id, the server's id, modification time and
     * rest_state. Entries that skip BASE, such as daily_field or request_metric, have only _id of
     * these.
     */
    private static final String BASE = "_id INTEGER PRIMARY KEY AUTOINCREMENT, server_id INTEGER, "
            + "last_mod_date INTEGER, rest_state TEXT";

    /**
     * Each entry is the text that follows CREATE TABLE: name, one space, then the column list;
     * TABLES finds the name by that first space, so a new entry must keep it. A UNIQUE clause
     * makes a second row with the same user_id and log_date, or user_id and key, fail in insert
     * with a VtSqlException.
     */
    private static final String[] SCHEMA = {
            "driver_daily (" + BASE + ", version_num INTEGER, user_id INTEGER, username TEXT, log_date TEXT,"
                    + " android_os_version TEXT, android_software_version TEXT, ios_os_version TEXT,"
                    + " ios_software_version TEXT, can_off_duty_deferral INTEGER, cargo TEXT, carrier TEXT,"
                    + " carrier_us_dot_num TEXT, certified INTEGER, certify_timestamp INTEGER, co_drivers TEXT,"
                    + " co_driver_history TEXT, co_driver_name TEXT, cycle_ca TEXT, cycle_usa TEXT, driver_name TEXT,"
                    + " exceptions TEXT, exception_remarks TEXT, time_zone TEXT, home_terminal_address TEXT,"
                    + " main_office_address TEXT, manual_log INTEGER, pdf_token TEXT, shipping_docs_manifest_no TEXT,"
                    + " shipping_docs_shipper_commodity TEXT, start_time_of_day INTEGER, trailers_attached TEXT,"
                    + " attached_trailers TEXT, trailer_history TEXT, trailer TEXT, truck TEXT, vehicle_selected INTEGER,"
                    + " vehicle_history TEXT, use_gps_odometer INTEGER, total_driving_hours INTEGER,"
                    + " total_on_duty_nd_hours INTEGER, total_off_duty_hours INTEGER, total_sleeper_hours INTEGER,"
                    + " total_waiting_well_site INTEGER, UNIQUE (user_id, log_date))",
            "daily_field (_id INTEGER PRIMARY KEY AUTOINCREMENT, daily_id INTEGER, name TEXT, value TEXT)",
            "driver_calc (" + BASE + ", user_id INTEGER, driver_history_id INTEGER, break_reset_timestamp INTEGER,"
                    + " cycle_reset_timestamp INTEGER, shift_reset_timestamp INTEGER, violations TEXT)",
            "driver_daily_document (" + BASE + ", version_num INTEGER, user_id INTEGER, date_time INTEGER,"
                    + " driver_daily_id INTEGER, document_type TEXT, note TEXT, reference_number TEXT, address TEXT,"
                    + " asset_id INTEGER, city TEXT, country TEXT, cost REAL, fuel_type TEXT, liter REAL,"
                    + " odometer_km REAL, state TEXT)",
            "media_driver_daily_document (" + BASE + ", absolute_path TEXT, model_reference_id INTEGER)",
            "driver_history (" + BASE + ", version_num INTEGER, user_id INTEGER, username TEXT, uuid TEXT,"
                    + " related_uuid TEXT, event_time INTEGER, event_type TEXT, event_sequence_identifier INTEGER,"
                    + " record_origin TEXT, record_status TEXT, regulation_mode TEXT, valid_begin_time INTEGER,"
                    + " valid_end_time INTEGER, deleted_at INTEGER, auto_event_end_timestamp INTEGER, asset_id INTEGER,"
                    + " vin TEXT, certification_count INTEGER, certification_date TEXT, co_driver_user_ids TEXT,"
                    + " co_driver_usernames TEXT, data_check INTEGER, diagnostic_indicator INTEGER,"
                    + " malfunction_indicator INTEGER, distance_last_gps_km REAL, edit_reason_code TEXT,"
                    + " engine_hours INTEGER, state TEXT, gps_source TEXT, location TEXT, latitude REAL,"
                    + " longitude REAL, note TEXT, odometer_km REAL, odometer_source TEXT,"
                    + " shipping_docs_manifest_no TEXT, speed_kph REAL, trailer_numbers TEXT, use_cycle_reset INTEGER,"
                    + " change_requested_by INTEGER, change_requested_by_name TEXT, driver_edit INTEGER,"
                    + " rejected_by_user_server_ids TEXT)",
            "driver_status (" + BASE + ", user_id INTEGER, account_server_id INTEGER, asset_id INTEGER,"
                    + " available_break INTEGER, available_cycle INTEGER, available_drive INTEGER,"
                    + " available_shift INTEGER, event_time INTEGER, event_type TEXT, fuel_level INTEGER,"
                    + " gain_time_how_much INTEGER, gain_time_how_much_next_day INTEGER, gain_time_when INTEGER,"
                    + " gain_time_which TEXT, gps_source TEXT, heading INTEGER, latitude REAL, longitude REAL,"
                    + " location TEXT, mobile_os_version TEXT, next_violation TEXT, next_violation_timestamp INTEGER,"
                    + " odometer_km REAL, software_version TEXT, speed_kph REAL, vbus_connected INTEGER,"
                    + " vehicle_power_on INTEGER)",
            "dvir (" + BASE + ", version_num INTEGER, user_id INTEGER, account_id INTEGER, general_comments TEXT,"
                    + " condition TEXT, certify_message TEXT, start_time INTEGER, end_time INTEGER,"
                    + " inspection_type TEXT, inspector_type TEXT, location TEXT, odometer_km REAL,"
                    + " signature_filename TEXT, status TEXT)",
            "dvir_signature (" + BASE + ", absolute_path TEXT, model_reference_id INTEGER)",
            "dvir_form (" + BASE + ", version_num INTEGER, user_id INTEGER, account_id INTEGER, equipment_id INTEGER,"
                    + " deleted_at INTEGER, description TEXT, is_template TEXT, name TEXT)",
            "dvir_to_dvir_form (" + BASE + ", version_num INTEGER, dvir_id INTEGER, dvir_form_id INTEGER)",
            "dvir_form_media_map (" + BASE + ", absolute_path TEXT, model_reference_id INTEGER)",
            "dvir_area (" + BASE + ", version_num INTEGER, dvir_form_id INTEGER, order_index INTEGER,"
                    + " media_id INTEGER, name TEXT)",
            "dvir_point (" + BASE + ", version_num INTEGER, area_id INTEGER, comment TEXT, type TEXT, name TEXT,"
                    + " order_index INTEGER, repair_comment TEXT, repair_order_number TEXT, repaired TEXT,"
                    + " severity TEXT, timestamp INTEGER, value TEXT)",
            "dvir_point_to_media (" + BASE + ", absolute_path TEXT, model_reference_id INTEGER)",
            "eld_malfunction (" + BASE + ", version_num INTEGER, user_id INTEGER, asset_id INTEGER,"
                    + " begin_timestamp INTEGER, end_timestamp INTEGER, description TEXT, driver_history_uuid TEXT,"
                    + " event_type TEXT)",
            "failed_resource_sync (" + BASE + ", absolute_path TEXT, num_non_io_failures INTEGER, object_id INTEGER,"
                    + " object_last_changed_date INTEGER, object_type TEXT,"
                    + " UNIQUE (object_type, object_id, absolute_path))",
            "jobsite (" + BASE + ", version_num INTEGER, name TEXT, note TEXT, image TEXT, full_address TEXT,"
                    + " street TEXT, city TEXT, state TEXT, postal_code TEXT, country TEXT, latitude REAL,"
                    + " longitude REAL)",
            "jobsite_field (_id INTEGER PRIMARY KEY AUTOINCREMENT, jobsite_id INTEGER, name TEXT, value TEXT)",
            "logged_in_user (" + BASE + ", email TEXT, is_primary INTEGER, is_background_service INTEGER)",
            "request_data_metric (_id INTEGER PRIMARY KEY AUTOINCREMENT, user TEXT, url TEXT,"
                    + " start_timestamp INTEGER, end_timestamp INTEGER, request_length INTEGER,"
                    + " compressed_request_length INTEGER, response_length INTEGER, compressed_response_length INTEGER)",
            "request_metric (_id INTEGER PRIMARY KEY AUTOINCREMENT, timestamp INTEGER, object_type TEXT,"
                    + " user_id INTEGER, request_method TEXT)",
            "terminal (" + BASE + ", name TEXT, terminal_code TEXT, main_office INTEGER, phone_number TEXT,"
                    + " street TEXT, city TEXT, state TEXT, postal_code TEXT, country TEXT, latitude REAL,"
                    + " longitude REAL, start_time_of_day INTEGER, time_zone TEXT, deleted_at INTEGER)",
            "user (" + BASE + ", email TEXT, first_name TEXT, last_name TEXT, suffix TEXT, active INTEGER,"
                    + " deleted_at INTEGER, home_terminal_id INTEGER, permissions TEXT)",
            "user_preference (" + BASE + ", user_id INTEGER, key TEXT, pref_type TEXT, string_val TEXT,"
                    + " UNIQUE (user_id, key))",
            "vbus_data (" + BASE + ", user_id INTEGER, asset_id INTEGER, driver_history_id INTEGER, vin TEXT,"
                    + " timestamp INTEGER, battery_voltage REAL, engine_coolant_temp REAL, engine_oil_pressure REAL,"
                    + " engine_speed_rpm REAL, engine_total_hours REAL, fuel_rate REAL, fuel_economy REAL,"
                    + " fuel_total_used REAL, high_res_odometer REAL, odometer REAL, trip_odometer REAL,"
                    + " ignition INTEGER, parking_brake INTEGER, pto_status INTEGER, seat_belt INTEGER, throttle REAL,"
                    + " trans_current_gear INTEGER, vehicle_speed REAL, latitude REAL, longitude REAL)",
            "web_page_cache (" + BASE + ", cache_url TEXT, cache_timestamp INTEGER,"
                    + " cache_expiration_timestamp INTEGER)",
            "workorder (" + BASE + ", version_num INTEGER, user_id INTEGER, jobsite_id INTEGER, description TEXT,"
                    + " comment TEXT, requested_start_time INTEGER, actual_start_time INTEGER,"
                    + " actual_stop_time INTEGER, complete_time INTEGER, total_time_worked INTEGER,"
                    + " signature_filename TEXT, view_timestamp INTEGER)",
            "workorder_field (_id INTEGER PRIMARY KEY AUTOINCREMENT, workorder_id INTEGER, name TEXT, value TEXT)",
            "workorder_check (_id INTEGER PRIMARY KEY AUTOINCREMENT, workorder_id INTEGER, user_email TEXT,"
                    + " check_in INTEGER, check_out INTEGER)",
            "media_workorder (" + BASE + ", absolute_path TEXT, model_reference_id INTEGER)",
            "account_property (" + BASE + ", name TEXT, value TEXT)",
            "asset (" + BASE + ", version_num INTEGER, name TEXT, asset_type TEXT, vin TEXT, license_plate TEXT,"
                    + " license_plate_state TEXT, home_terminal_id INTEGER, deactivated_at INTEGER,"
                    + " deleted_at INTEGER, regulation_mode TEXT, gps_source TEXT, odometer_offset_km REAL,"
                    + " vbus_connection_required INTEGER, use_gps_odometer INTEGER, use_manual_engine_hours INTEGER,"
                    + " firmware_version TEXT, eld_connection_type TEXT, eld_device TEXT, eld_device_description TEXT,"
                    + " eld_device_manufacturer TEXT, eld_device_name TEXT, eld_esn INTEGER, eld_mac_address TEXT,"
                    + " eld_password TEXT, eld_pin TEXT, eld_wifi_ap_password TEXT, eld_wifi_ap_ssid TEXT,"
                    + " eld_wifi_ssid TEXT)",
            "asset_to_form (_id INTEGER PRIMARY KEY AUTOINCREMENT, asset_id INTEGER, form_id INTEGER)",
            "asset_visibility_set (_id INTEGER PRIMARY KEY AUTOINCREMENT, asset_id INTEGER,"
                    + " visibility_set_id INTEGER)",
            "asset_status (" + BASE + ", user_id INTEGER, asset_id INTEGER UNIQUE, event_time INTEGER,"
                    + " latitude REAL, longitude REAL, total_engine_hours INTEGER, total_odometer_km REAL)",
            "device_manager_connection_status (" + BASE + ", user_id INTEGER, asset_id INTEGER,"
                    + " begin_timestamp INTEGER, end_timestamp INTEGER, connection_status TEXT)",
            "driver_history_asset (_id INTEGER PRIMARY KEY AUTOINCREMENT, driver_history_uuid TEXT, asset_id INTEGER)",
    };

    /**
     * Matched against the whole path after the leading slash, so dvir/dvir_join_dvir_forms/3 is
     * not raw, and table() then rejects it because its second segment is not a number.
     */
    private static final Set<String> RAW_PATHS = new LinkedHashSet<>(Arrays.asList(
            "dvir/dvir_join_dvir_forms", "dvir_point/dvir_point_joins", "asset/asset_join_visibility_sets"));

    /**
     * Insertion order is kept, so resetDatabase and onUpgrade walk the tables in SCHEMA order.
     */
    private static final Set<String> TABLES = new LinkedHashSet<>();

    static {
        for (String table : SCHEMA) {
            // An entry beginning "driver_daily (" gives "driver_daily".
            TABLES.add(table.substring(0, table.indexOf(' ')));
        }
    }

    /**
     * Non-null only while applyBatch runs on this thread; notifyChange then collects Uris instead
     * of sending them. Writes on other threads at the same time still notify at once.
     */
    private final ThreadLocal<Set<Uri>> batchChanges = new ThreadLocal<>();
    private DbHelper helper;

    @Override
    public boolean onCreate() {
        // Making the helper does not open the database; the file is opened, and DbHelper.onCreate
        // or onUpgrade run, on the first getReadableDatabase or getWritableDatabase call.
        helper = new DbHelper(getContext());
        return true;
    }

    /**
     * Empties every table, as when another account logs in on this device.
     */
    public void resetDatabase() {
        SQLiteDatabase db = helper.getWritableDatabase();
        // One transaction, so a failure part way leaves every table as it was rather than some of
        // them emptied.
        db.beginTransaction();
        try {
            for (String table : TABLES) {
                db.delete(table, null, null);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        // Notices go out only after the commit, one per table; if the delete threw, none are sent
        // because the exception leaves the method first.
        for (String table : TABLES) {
            notifyChange(tableUri(table));
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteDatabase db = helper.getReadableDatabase();
        Cursor cursor;
        try {
            if (isRawPath(uri)) {
                // For a raw path the selection is the whole statement and projection is ignored:
                // "SELECT * FROM dvir" with sortOrder "start_time DESC" runs "SELECT * FROM dvir
                // ORDER BY start_time DESC".
                String sql = sortOrder != null ? selection + " ORDER BY " + sortOrder : selection;
                cursor = db.rawQuery(sql, selectionArgs);
            } else {
                // For table/42 with selection "user_id=?" this runs "(user_id=?) AND _id=?" with
                // "42" as the last argument.
                cursor = db.query(table(uri), projection, where(uri, selection), whereArgs(uri, selectionArgs),
                        null, null, sortOrder);
            }
        } catch (SQLException e) {
            // Database errors are rethrown as VtSqlException naming the Uri; an unknown Uri leaves
            // table() as an IllegalArgumentException, which is not caught here.
            throw new VtSqlException("Error querying " + uri, e);
        }
        // The cursor watches the Uri of the first path segment, so both a
        // dvir/dvir_join_dvir_forms query and an asset/7 query reload on any change to the dvir or
        // asset table.
        cursor.setNotificationUri(getContext().getContentResolver(), tableUri(uri.getPathSegments().get(0)));
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        // Only table/id is one item; raw paths also have two segments but return rows, so they
        // count as a directory. asset/7 gives vnd.android.cursor.item/vnd.<authority>.asset.
        String kind = uri.getPathSegments().size() == 2 && !isRawPath(uri) ? "item" : "dir";
        return "vnd.android.cursor." + kind + "/vnd." + uri.getAuthority() + "." + uri.getPathSegments().get(0);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        String table = table(uri);
        long id;
        try {
            // insertOrThrow raises an exception on a failed insert, such as a UNIQUE clash,
            // instead of returning -1 as insert does.
            id = helper.getWritableDatabase().insertOrThrow(table, null, values);
        } catch (SQLException e) {
            throw new VtSqlException("Error inserting into " + table, e);
        }
        notifyChange(tableUri(table));
        // The returned Uri is the table Uri plus the new row id; an id in the given Uri passes
        // table() but takes no part in the insert.
        return ContentUris.withAppendedId(tableUri(table), id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        String table = table(uri);
        int count;
        try {
            count = helper.getWritableDatabase().update(table, values,
                    where(uri, selection), whereArgs(uri, selectionArgs));
        } catch (SQLException e) {
            throw new VtSqlException("Error updating " + table, e);
        }
        // Observers hear only of updates that changed at least one row; delete follows the same
        // rule.
        if (count > 0) {
            notifyChange(tableUri(table));
        }
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        String table = table(uri);
        int count;
        try {
            count = helper.getWritableDatabase().delete(table,
                    where(uri, selection), whereArgs(uri, selectionArgs));
        } catch (SQLException e) {
            throw new VtSqlException("Error deleting from " + table, e);
        }
        if (count > 0) {
            notifyChange(tableUri(table));
        }
        return count;
    }

    /**
     * All operations run in one transaction; observers hear of the changes once it is committed.
     */
    @Override
    public ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> operations)
            throws OperationApplicationException {
        SQLiteDatabase db = helper.getWritableDatabase();
        Set<Uri> changes = new LinkedHashSet<>();
        // Set before the operations run, so every notifyChange they cause lands here; the
        // LinkedHashSet sends each table Uri once, in the order it first changed.
        batchChanges.set(changes);
        db.beginTransaction();
        try {
            // Each operation's insert, update or delete takes the same database from the helper on
            // this thread, so its work nests inside this transaction and a throw from any
            // operation rolls back all of them.
            ContentProviderResult[] results = super.applyBatch(operations);
            db.setTransactionSuccessful();
            return results;
        } finally {
            // Commits if setTransactionSuccessful was reached, otherwise rolls back; the collected
            // Uris are sent in both cases.
            db.endTransaction();
            // Removed before sending so that these notifyChange calls reach the resolver instead
            // of being added back to the set being looped over.
            batchChanges.remove();
            for (Uri uri : changes) {
                notifyChange(uri);
            }
        }
    }

    @Override
    public int bulkInsert(Uri uri, ContentValues[] values) {
        SQLiteDatabase db = helper.getWritableDatabase();
        db.beginTransaction();
        try {
            // super.bulkInsert calls insert once per value, so each row sends its own notice at
            // once, unlike in applyBatch; the transaction here makes the rows commit together.
            int count = super.bulkInsert(uri, values);
            db.setTransactionSuccessful();
            return count;
        } finally {
            db.endTransaction();
        }
    }

    private void notifyChange(Uri uri) {
        Set<Uri> pending = batchChanges.get();
        if (pending != null) {
            pending.add(uri);
        } else {
            // false for syncToNetwork: the change is not passed on to sync adapters.
            getContext().getContentResolver().notifyChange(uri, null, false);
        }
    }

    private Uri tableUri(String table) {
        return Uri.parse("content://" + VtContract.INSTANCE.getAuthority() + "/" + table);
    }

    private static boolean isRawPath(Uri uri) {
        // getPath starts with "/", which is cut off before the lookup.
        return RAW_PATHS.contains(uri.getPath().substring(1));
    }

    private static String table(Uri uri) {
        List<String> segments = uri.getPathSegments();
        // Only table or table/number pass: "driver_history/15" does, while "driver_history/abc",
        // "driver_history/15/x", an unknown table or an empty path throw IllegalArgumentException.
        if (segments.isEmpty() || !TABLES.contains(segments.get(0)) || segments.size() > 2
                || (segments.size() == 2 && !segments.get(1).matches("\\d+"))) {
            throw new IllegalArgumentException("Unknown uri " + uri);
        }
        return segments.get(0);
    }

    /**
     * For content://authority/table/id, the id is added to the selection as a parameter.
     */
    private static String where(Uri uri, String selection) {
        if (uri.getPathSegments().size() != 2) {
            return selection;
        }
        // Parentheses keep an OR in the caller's selection from escaping the id test: "a=? OR b=?"
        // becomes "(a=? OR b=?) AND _id=?".
        return selection == null || selection.isEmpty() ? "_id=?" : "(" + selection + ") AND _id=?";
    }

    private static String[] whereArgs(Uri uri, String[] selectionArgs) {
        if (uri.getPathSegments().size() != 2) {
            return selectionArgs;
        }
        List<String> args = new ArrayList<>();
        if (selectionArgs != null) {
            args.addAll(Arrays.asList(selectionArgs));
        }
        // The id goes after the caller's arguments, matching the _id=? that where puts last.
        args.add(uri.getLastPathSegment());
        return args.toArray(new String[0]);
    }

    static final class DbHelper extends SQLiteOpenHelper {

        private final Context context;

        DbHelper(Context context) {
            // Version 1; raising it runs onUpgrade, which drops every table and builds them again,
            // so all rows stored on the device are lost.
            super(context, "vtlib.db", null, 1);
            this.context = context;
        }

        /** Creates the tables, and the rows of the help pages the app opens, expired so that CacheWebPagesWorker caches them. */
        @Override
        public void onCreate(SQLiteDatabase db) {
            for (String table : SCHEMA) {
                // Each SCHEMA entry completes the statement, as in CREATE TABLE driver_daily
                // (...).
                db.execSQL("CREATE TABLE " + table);
            }
            // Each URL comes from a string resource, which is why the helper keeps the Context;
            // both timestamps of each row are 0.
            for (int page : new int[]{R.string.uh_url, R.string.eld_data_transfer_url, R.string.aobrd_on_board_url}) {
                db.execSQL("INSERT INTO web_page_cache (cache_url, cache_timestamp, cache_expiration_timestamp) VALUES (?, ?, ?)",
                        new Object[]{context.getString(page), 0, 0});
            }
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Drops each table in TABLES and reruns onCreate, which also puts the help page rows
            // back.
            for (String table : TABLES) {
                db.execSQL("DROP TABLE IF EXISTS " + table);
            }
            onCreate(db);
        }
    }
}

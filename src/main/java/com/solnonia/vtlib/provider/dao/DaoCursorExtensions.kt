/*
 * Reads typed column values from a Cursor by column name, giving null where the column holds SQL
 * NULL, and writes values of mixed types into ContentValues. DateTime and Duration are stored as
 * milliseconds on the way in and rebuilt from milliseconds on the way out, so the readers and
 * putValue are used as pairs.
 */
package com.solnonia.vtlib.provider.dao

import android.content.ContentValues
import android.database.Cursor
import org.joda.time.DateTime
import org.joda.time.Duration

// The BaseDao column readers and putValue in the receiver form DriverStatusProvider calls them.

internal fun Cursor.getLong2(column: String): Long? =
    getColumnIndex(column).let { if (isNull(it)) null else getLong(it) }

internal fun Cursor.getInt2(column: String): Int? =
    getColumnIndex(column).let { if (isNull(it)) null else getInt(it) }

internal fun Cursor.getString2(column: String): String? =
    getColumnIndex(column).let { if (isNull(it)) null else getString(it) }

/**
 * The column holds milliseconds, so 90000 reads back as a 90-second Duration, and NULL stays null.
 */
internal fun Cursor.getDuration(column: String): Duration? = getLong2(column)?.let { Duration.millis(it) }

/**
 * Unlike getNullableDateTime this does not check for NULL, so the column must hold a value.
 */
internal fun Cursor.getDateTime(column: String): DateTime = DateTime(getLong(getColumnIndex(column)))

internal fun Cursor.getNullableDateTime(column: String): DateTime? = getLong2(column)?.let { DateTime(it) }

internal fun ContentValues.putValue(column: String, value: Any?) {
    // Boolean becomes 1 or 0, and DateTime and Duration become their millis. A type not listed,
    // such as a Float 1.5f, falls to the last branch and is stored as the string "1.5".
    when (value) {
        null -> putNull(column)
        is Boolean -> put(column, if (value) 1 else 0)
        is Int -> put(column, value)
        is Long -> put(column, value)
        is Double -> put(column, value)
        is String -> put(column, value)
        is DateTime -> put(column, value.millis)
        is Duration -> put(column, value.millis)
        else -> put(column, value.toString())
    }
}

/*
 * Maps DriverStatus objects to and from rows of the driver status table, and runs this table's
 * per-user queries and deletes through the doNotNotify resolver from BaseDao. fromCursor and
 * toContentValues are the two directions of the row mapping: durations and times are stored as
 * millisecond longs and enums as their names. insertAndTrim builds one batch from an insert and an
 * optional delete of the user's earliest row. It uses countForUser and findFirstIdForUser to
 * decide on that delete. The other methods read a user's newest rows, or delete rows by id or by
 * age.
 */
package com.solnonia.vtlib.provider.dao

import android.content.ContentProviderOperation
import android.content.ContentValues
import android.content.Context
import android.content.OperationApplicationException
import android.database.Cursor
import android.net.Uri
import android.os.RemoteException
import android.util.Log

import com.solnonia.hos.model.impl.EventType
import com.solnonia.hos.model.impl.GpsSource
import com.solnonia.vtlib.model.impl.DriverStatus
import com.solnonia.vtlib.provider.VtContract
import com.solnonia.vtlib.util.EnumParser

import org.joda.time.DateTime

/**
 * Passes the table's uri and column list to BaseDao, so uri and doNotNotify below refer to this
 * table.
 */
class DriverStatusProvider(context: Context) : BaseDao<DriverStatus>(context, VtContract.DriverStatusTable.accessor.uri, VtContract.DriverStatusTable.accessor.columns) {

    private val tag = DriverStatusProvider::class.java.simpleName

    /**
     * Reads a single count(*) column for the user and yields 0 when the query gives no cursor or
     * no row. The return inside use leaves countForUser because use is inline, and the cursor is
     * closed either way.
     */
    private fun countForUser(userServerId: Long): Int =
        doNotNotify.query(uri, arrayOf("count(*) as count"), "user_id = ?", arrayOf(userServerId.toString()), null)?.use { cursor ->
            if (cursor.moveToFirst()) {
                return cursor.getInt(0)
            }
            return 0
        } ?: 0

    /**
     * LIMIT 1 is appended to the sort clause, so the only row returned is the user's earliest by
     * event_time. The result is null when there is no cursor or no row.
     */
    private fun findFirstIdForUser(userServerId: Long): Int? =
        doNotNotify.query(uri, arrayOf("_id"), "user_id = ?", arrayOf(userServerId.toString()), "event_time ASC LIMIT 1")?.use { cursor ->
            if (cursor.moveToFirst()) {
                return cursor.getInt(0)
            }
            return null
        }

    /**
     * Columns are looked up by name for each row. Fields read with plain getLong, getInt or
     * getDouble turn a NULL into 0. A missing event type or any of the four gain-time fields
     * throws RuntimeException, so such a row cannot be read back.
     */
    override fun fromCursor(cursor: Cursor): DriverStatus =
        DriverStatus.Builder().apply {
            setId(cursor.getLong(cursor.getColumnIndex("_id")))
            setAccountServerId(cursor.getLong(cursor.getColumnIndex("account_server_id")))
            setAssetId(cursor.getLong2("asset_id"))
            setAvailableBreak(cursor.getDuration("available_break"))
            setAvailableCycle(cursor.getDuration("available_cycle"))
            setAvailableDrive(cursor.getDuration("available_drive"))
            setAvailableShift(cursor.getDuration("available_shift"))
            setEventTime(cursor.getDateTime("event_time"))
            val eventTypeIndex = cursor.getColumnIndex("event_type")
            // A NULL column, or a name that falls back to the null default passed here, leaves
            // eventType null, and the next line turns that into the exception.
            val eventType = if (!cursor.isNull(eventTypeIndex)) EnumParser.valueOfOrDefault(EventType::class.java, cursor.getString(eventTypeIndex), null) else null
            setEventType(eventType ?: throw RuntimeException("eventType must be non null"))
            setFuelLevel(cursor.getInt2("fuel_level"))
            setGainTimeHowMuch(cursor.getDuration("gain_time_how_much") ?: throw RuntimeException("gainTimeHowMuch must be non null"))
            setGainTimeHowMuchNextDay(cursor.getDuration("gain_time_how_much_next_day") ?: throw RuntimeException("gainTimeHowMuchNextDay must be non null"))
            setGainTimeWhen(cursor.getNullableDateTime("gain_time_when") ?: throw RuntimeException("gainTimeWhen must be non null"))
            setGainTimeWhich(cursor.getString2("gain_time_which") ?: throw RuntimeException("gainTimeWhich must be non null"))
            val gpsSourceIndex = cursor.getColumnIndex("gps_source")
            // gps_source is optional: a NULL column or a fallback to the null default both leave
            // the source null.
            setGpsSource(if (!cursor.isNull(gpsSourceIndex)) EnumParser.valueOfOrDefault(GpsSource::class.java, cursor.getString(gpsSourceIndex), null) else null)
            setHeading(cursor.getInt(cursor.getColumnIndex("heading")))
            setLatitude(cursor.getDouble(cursor.getColumnIndex("latitude")))
            setLongitude(cursor.getDouble(cursor.getColumnIndex("longitude")))
            setLocation(cursor.getString2("location"))
            setMobileOSVersion(cursor.getString2("mobile_os_version"))
            setNextViolation(cursor.getString2("next_violation"))
            setNextViolationTimestamp(cursor.getNullableDateTime("next_violation_timestamp"))
            setOdometerKm(cursor.getDouble(cursor.getColumnIndex("odometer_km")))
            setSoftwareVersion(cursor.getString2("software_version"))
            setSpeedKph(cursor.getDouble(cursor.getColumnIndex("speed_kph")))
            setUserServerId(cursor.getLong(cursor.getColumnIndex("user_id")))
            // Booleans are stored as integers and only 1 reads as true, so a NULL, which getInt
            // returns as 0, reads as false.
            setVbusConnected(cursor.getInt(cursor.getColumnIndex("vbus_connected")) == 1)
            setVehiclePowerOn(cursor.getInt(cursor.getColumnIndex("vehicle_power_on")) == 1)
        }.build()

    /**
     * Starts from getBaseContentValues and adds each column that fromCursor reads besides _id.
     * Durations and DateTimes are written as millis; for example, a 30 minute break is stored as
     * 1800000.
     */
    override fun toContentValues(obj: DriverStatus): ContentValues {
        return getBaseContentValues(obj).apply {
            put("account_server_id", obj.accountServerId)
            putValue("asset_id", obj.assetId)
            putValue("available_break", obj.availableBreak?.millis)
            putValue("available_cycle", obj.availableCycle?.millis)
            putValue("available_drive", obj.availableDrive?.millis)
            putValue("available_shift", obj.availableShift?.millis)
            put("event_time", obj.eventTime.millis)
            putValue("event_type", obj.eventType.name)
            putValue("fuel_level", obj.fuelLevel)
            put("gain_time_how_much", obj.gainTimeHowMuch.millis)
            put("gain_time_how_much_next_day", obj.gainTimeHowMuchNextDay.millis)
            put("gain_time_when", obj.gainTimeWhen.millis)
            put("gain_time_which", obj.gainTimeWhich)
            putValue("gps_source", obj.gpsSource?.name)
            put("heading", obj.heading)
            put("latitude", obj.latitude)
            put("longitude", obj.longitude)
            putValue("location", obj.location)
            putValue("mobile_os_version", obj.mobileOSVersion)
            putValue("next_violation", obj.nextViolation)
            putValue("next_violation_timestamp", obj.nextViolationTimestamp?.millis)
            put("odometer_km", obj.odometerKm)
            putValue("software_version", obj.softwareVersion)
            put("speed_kph", obj.speedKph)
            put("user_id", obj.userServerId)
            put("vbus_connected", obj.isVbusConnected)
            put("vehicle_power_on", obj.isVehiclePowerOn)
        }
    }

    /**
     * Inserts the status and, when the user has more than maxDriverStatuses, deletes the user's oldest status
     * in the same batch. Returns the Uri of the inserted row, or null if there was an error.
     */
    fun insertAndTrim(value: DriverStatus, maxDriverStatuses: Int): Uri? {
        // Operations run in list order, and the insert is added first, so results[0] is its
        // result, which the code after applyBatch relies on.
        val ops = arrayListOf<ContentProviderOperation>()

        addInsertOperation(ops, value)

        // The count is taken before the batch runs, so it excludes the row being inserted. For
        // example, with maxDriverStatuses 100 and 101 stored rows a delete is added. With exactly
        // 100 stored rows none is added, and the user then has 101.
        val currentCount = countForUser(value.userServerId)

        if (currentCount > maxDriverStatuses) {
            // If no earliest id is found, the batch holds only the insert.
            findFirstIdForUser(value.userServerId)?.let { id ->
                ops += ContentProviderOperation
                    .newDelete(uri)
                    .withSelection("_id = ?", arrayOf(id.toString()))
                    .build()
            }
        }

        try {
            val results = doNotNotify.applyBatch(VtContract.INSTANCE.authority, ops)
            val lastInsert = results.getOrNull(0)
            val lastInsertUri = lastInsert?.uri
            // The new row id is the last path segment of the insert Uri. If there is no result or
            // no Uri, value.id becomes 0.
            val id = lastInsertUri?.lastPathSegment?.toLong() ?: 0L
            value.id = id
            return lastInsertUri
        } catch (e: RemoteException) {
            Log.e(tag, "Error applying batch", e)
        } catch (e: OperationApplicationException) {
            Log.e(tag, "Error applying batch", e)
        }

        return null
    }

    fun listRecent(userServerId: Long, maxRecent: Int): List<DriverStatus> {
        // maxRecent is written into the sort clause as a LIMIT after newest-first ordering, so 5
        // returns the user's five latest statuses.
        val cursor = doNotNotify.query(uri, null, "user_id == ?", arrayOf(userServerId.toString()), "event_time DESC limit $maxRecent")

        return toList(cursor).toList()
    }

    /**
     * Delete multiple driver statuses from the database. Returns the number of deleted rows.
     */
    fun deleteBatch(statuses: List<DriverStatus>): Int {
        // Returns early so no "_id in (?)" statement is built without arguments.
        if (statuses.isEmpty()) return 0

        val batchSize = 500 // at most this many bound arguments per delete statement
        var numDeleted = 0

        // Each chunk gets its own delete and the counts are summed; for example, 1200 statuses run
        // deletes of 500, 500 and 200 ids.
        statuses.chunked(batchSize).forEach { chunk ->
            val placeholdersBuilder = StringBuilder("_id in (?")

            // The opening "?" plus one ",?" per remaining item gives exactly chunk.size
            // placeholders, matching selectionArgs; chunked never yields an empty chunk.
            for (i in 1 until chunk.size) {
                placeholdersBuilder.append(",?")
            }

            placeholdersBuilder.append(")")

            val selectionArgs = chunk.map { it.id.toString() }.toTypedArray()

            numDeleted += doNotNotify.delete(VtContract.DriverStatusTable.accessor.uri, placeholdersBuilder.toString(), selectionArgs)
        }

        return numDeleted
    }

    /**
     * A null date deletes nothing and returns 0. Otherwise only this user's rows with event_time
     * strictly before the date's millis are removed.
     */
    fun deleteOlderThan(date: DateTime?, userId: Long): Int {
        if (date == null) return 0

        return doNotNotify.delete(
            VtContract.DriverStatusTable.accessor.uri,
            "event_time < ? AND user_id = ?",
            arrayOf(date.millis.toString(), userId.toString())
        )
    }
}

/*
 * Reads and writes asset rows through the content resolver, turning cursor columns into Asset
 * models and models back into ContentValues with the BaseDao helpers. Each fromCursor call runs
 * two more queries, one for the asset's visibility set ids and one for its form ids. Every finder
 * skips rows that are deactivated, deleted or in the DELETING rest state. The visibility-set
 * finders also keep only Vehicle and Trailer rows, and they send hand-written join statements
 * through the join URI. The insert and update helpers add link-table operations after the base
 * operation, so one batch keeps the asset's visibility-set and form links in step with the model.
 */
package com.solnonia.vtlib.provider.dao

import android.content.ContentProviderOperation
import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.text.TextUtils
import com.solnonia.hos.model.IAsset
import com.solnonia.hos.model.impl.AssetType
import com.solnonia.hos.model.impl.GpsSource
import com.solnonia.hos.model.impl.RegulationMode
import com.solnonia.hos.model.impl.RestState
import com.solnonia.hos.model.impl.State
import com.solnonia.vtlib.model.impl.Asset
import com.solnonia.vtlib.provider.VtContract
import com.solnonia.vtlib.util.EquipmentUtil
import com.solnonia.vtlib.util.EnumParser

class AssetProvider(context: Context) : BaseDao<IAsset>(
        context,
        VtContract.AssetTable.getAssetUri(),
        VtContract.AssetTable.accessor.columns) {

    /**
     * Reads the asset's linked form ids from the asset-to-form link table in ascending order. A
     * null cursor or a cursor with no rows gives an empty list, because isAfterLast is already
     * true after moveToFirst on an empty cursor.
     */
    private fun getFormIds(assetId: Long): List<Long> {
        val formIdCursor = getContentResolver().query(
            VtContract.AssetTable.getAssetToFormUri(),
            arrayOf("form_id"),
            "asset_id=?",
            arrayOf(assetId.toString()),
            "form_id ASC")

        val formIds = ArrayList<Long>()

        if (formIdCursor != null) {
            formIdCursor.moveToFirst()
            while (!formIdCursor.isAfterLast) {
                formIds.add(formIdCursor.getLong(0))
                formIdCursor.moveToNext()
            }
            formIdCursor.close()
        }

        return formIds
    }

    /**
     * Works like getFormIds but fills a LongArray and asks for no sort order, so the ids come back
     * in whatever order the provider returns them.
     */
    private fun getVisibilitySetIds(assetId: Long): LongArray {
        val visibilitySetCursor = getContentResolver().query(
            VtContract.AssetTable.getAssetVisibilitySetUri(),
            arrayOf("visibility_set_id"),
            "asset_id=?",
            arrayOf(assetId.toString()),
            null)

        var visibilitySetIds = LongArray(0)

        if (visibilitySetCursor != null) {
            // The array is sized from the row count before the loop, so each row fills one slot;
            // with 3 rows, i runs from 0 to 2.
            visibilitySetIds = LongArray(visibilitySetCursor.count)
            visibilitySetCursor.moveToFirst()

            var i = 0
            while (!visibilitySetCursor.isAfterLast) {
                visibilitySetIds[i] = visibilitySetCursor.getLong(0)
                visibilitySetCursor.moveToNext()
                i++
            }

            visibilitySetCursor.close()
        }

        return visibilitySetIds
    }

    /**
     * The server ids go into the SQL text rather than being bound, so [5, 9] becomes "server_id in
     * (5,9)". Only the rest state is a bound argument.
     */
    fun findByServerIds(assetServerIds: List<Long>): List<IAsset> {
        val selection = arrayOf(
            "server_id in (" + TextUtils.join(",", assetServerIds) + ")",
            "deactivated_at IS NULL",
            "deleted_at IS NULL",
            "rest_state !=?")

        // The four conditions are joined with " and ", which leaves a single ? that lines up with
        // the one DELETING argument.
        return readListAndClose(
            getContentResolver().query(getContentUri(), null, TextUtils.join(" and ", selection), arrayOf(RestState.DELETING.name), null))
    }

    /**
     * fillModel sets the base fields first, and the rest are mapped column by column. Here
     * deleted_at goes to timestamp, firmware_version to plate, name to notes, license_plate to
     * description, use_manual_engine_hours to deleted, use_gps_odometer to active, and vin to
     * serialNumber.
     */
    override fun fromCursor(cursor: Cursor): IAsset {
        val model = Asset()
        fillModel(cursor, model)

        val assetType = cursor.getColumnIndex("asset_type")
        // A NULL column, or a null result from EnumParser with its null default, ends up as
        // Vehicle through the elvis operator.
        model.assetType = (if (cursor.isNull(assetType)) null
        else EnumParser.valueOfOrDefault<AssetType>(
            AssetType::class.java,
            cursor.getString(assetType),
            null)) ?: AssetType.Vehicle

        model.deactivatedAt = getNullableDateTime(cursor, "deactivated_at")
        model.timestamp = getNullableDateTime(cursor, "deleted_at")
        model.plate = getString(cursor, "firmware_version")

        val gpsSource = cursor.getColumnIndex("gps_source")
        model.gpsSource = (if (cursor.isNull(gpsSource)) null
        else EnumParser.valueOfOrDefault<GpsSource>(
            GpsSource::class.java,
            cursor.getString(gpsSource),
            null)) ?: GpsSource.EITHER_DEVICE

        // A null home terminal becomes 0, and a null odometer offset further down becomes 0.0.
        model.homeTerminalId = getLong(cursor, "home_terminal_id") ?: 0
        model.notes = cursor.getString(cursor.getColumnIndex("name"))
        model.description = getString(cursor, "license_plate")

        // An IllegalArgumentException thrown while reading the plate state is caught here, and the
        // state is left null instead of failing the whole row.
        model.state = try {
            val state = cursor.getColumnIndex("license_plate_state")
            if (cursor.isNull(state)) null
            else EnumParser.valueOfOrDefault<State>(State::class.java, cursor.getString(state), null)
        } catch (e: IllegalArgumentException) {
            null
        }

        model.odometer = getDouble(cursor, "odometer_offset_km") ?: 0.0

        val regulationMode = cursor.getColumnIndex("regulation_mode")
        model.regulationMode = (if (cursor.isNull(regulationMode)) null
        else EnumParser.valueOfOrDefault<RegulationMode>(
            RegulationMode::class.java,
            cursor.getString(regulationMode),
            null)) ?: RegulationMode.ELD

        // The last argument to getBoolean is used when there is no value. vbus_connection_required
        // uses true, and the other two flags use false.
        model.enabled = getBoolean(cursor, "vbus_connection_required", true)
        model.deleted = getBoolean(cursor, "use_manual_engine_hours",false)
        model.active = getBoolean(cursor, "use_gps_odometer",false)
        model.serialNumber = cursor.getString(cursor.getColumnIndex("vin"))
        // This must run after fillModel, because the link query is keyed on model.id.
        model.visibilitySetIds = getVisibilitySetIds(model.id)
        model.eldConnectionType = cursor.getString(cursor.getColumnIndex("eld_connection_type"))
        model.eldDevice = cursor.getString(cursor.getColumnIndex("eld_device"))
        model.eldDeviceDescription = cursor.getString(cursor.getColumnIndex("eld_device_description"))
        model.eldDeviceManufacturer = cursor.getString(cursor.getColumnIndex("eld_device_manufacturer"))
        model.eldDeviceName = cursor.getString(cursor.getColumnIndex("eld_device_name"))
        model.eldEsn = cursor.getLong(cursor.getColumnIndex("eld_esn"))
        model.eldMacAddress = cursor.getString(cursor.getColumnIndex("eld_mac_address"))
        model.eldPassword = cursor.getString(cursor.getColumnIndex("eld_password"))
        model.eldPin = cursor.getString(cursor.getColumnIndex("eld_pin"))
        model.eldWifiApPassword = cursor.getString(cursor.getColumnIndex("eld_wifi_ap_password"))
        model.eldWifiApSsid = cursor.getString(cursor.getColumnIndex("eld_wifi_ap_ssid"))
        model.eldWifiSsid = cursor.getString(cursor.getColumnIndex("eld_wifi_ssid"))
        // The new Asset gets the form ids in the ascending order that getFormIds returns them.
        model.historyIds.addAll(getFormIds(model.id))

        return model
    }

    /**
     * The whole SELECT is passed as the selection to the join URI. DISTINCT collapses an asset
     * linked to several matching sets into one row. The set ids are written into the text, while
     * the three ? bind Vehicle, Trailer and DELETING.
     */
    fun findByVisibilitySetIds(visibilitySetIds: LongArray): List<IAsset> {
        val idList = visibilitySetIds.toList()

        var selection = "SELECT DISTINCT a.* FROM asset a INNER JOIN asset_visibility_set v on a._id=v.asset_id"
        selection += " WHERE v.visibility_set_id in (" + TextUtils.join(",", idList) + ")"
        selection += " AND a.asset_type in (?,?) AND a.deactivated_at is null AND a.deleted_at is null AND a.rest_state!=?"

        // The order here must match the placeholders: the two asset_type values come first, then
        // the rest state.
        val arguments = ArrayList<String>()
        arguments.add(AssetType.Vehicle.name)
        arguments.add(AssetType.Trailer.name)
        arguments.add(RestState.DELETING.name)

        // The raw query URI takes a complete SQL statement as its selection
        return readListAndClose(
            getContentResolver().query(VtContract.AssetTable.getAssetJoinVisibilitySetsUri(), null, selection, arguments.toTypedArray<String>(), "name COLLATE NOCASE ASC")
        )
    }

    /**
     * Builds display summaries from a cursor. use closes the cursor even if mapping throws, and a
     * null cursor gives an empty list. The value stored as assetServerId is read from the _id
     * column.
     */
    private fun readSummaries(cursor: Cursor?): ArrayList<EquipmentUtil.AssetDisplayWrapper> {
        return cursor?.use {
            val summaries = ArrayList<EquipmentUtil.AssetDisplayWrapper>()

            it.moveToFirst()
            while (!it.isAfterLast) {
                val assetName = it.getString(it.getColumnIndex("name"))
                val assetServerId = it.getLong(it.getColumnIndex("_id"))
                val assetType = it.getColumnIndex("asset_type")

                val type =
                    (if (it.isNull(assetType)) null
                    else EnumParser.valueOfOrDefault<AssetType>(
                        AssetType::class.java,
                        it.getString(assetType),
                        null)) ?: AssetType.Vehicle

                summaries.add(EquipmentUtil.AssetDisplayWrapper(assetName, assetServerId, type))
                it.moveToNext()
            }
            summaries
        } ?: ArrayList()
    }

    /**
     * Pages through the same filtered join by adding LIMIT and OFFSET to the sort order. For
     * example, limit 20 and offset 40 gives "name COLLATE NOCASE ASC LIMIT 20 OFFSET 40", which is
     * rows 41 to 60. Only _id, name and asset_type are selected, and these are the columns
     * readSummaries reads.
     */
    fun findSummariesPage(limit: Int, offset: Int, visibilitySetIds: LongArray): List<EquipmentUtil.AssetDisplayWrapper> {
        val idList = visibilitySetIds.toList()
        var selection = "SELECT DISTINCT a._id, name, asset_type FROM asset a INNER JOIN asset_visibility_set v on a._id=v.asset_id"
        selection += " WHERE v.visibility_set_id in (" + TextUtils.join(",", idList) + ")"
        selection += " AND a.asset_type in (?,?) AND a.deactivated_at is null AND a.deleted_at is null AND a.rest_state!=?"

        val arguments = arrayOf(AssetType.Vehicle.name, AssetType.Trailer.name, RestState.DELETING.name)

        return readSummaries(getContentResolver().query(
            VtContract.AssetTable.getAssetJoinVisibilitySetsUri(),
            null,
            selection,
            arguments,
            "name COLLATE NOCASE ASC LIMIT $limit OFFSET $offset"))
    }

    /**
     * Counts distinct asset ids with the same filter as findSummariesPage, so the total agrees
     * with the rows that paging can reach.
     */
    fun countByVisibilitySetIds(visibilitySetIds: LongArray): Int {
        val idList = visibilitySetIds.toList()

        var selection = "SELECT count(DISTINCT a._id) as count FROM asset a INNER JOIN asset_visibility_set v on a._id=v.asset_id"
        selection += " WHERE v.visibility_set_id in (" + TextUtils.join(",", idList) + ")"
        selection += " AND a.asset_type in (?,?) AND a.deactivated_at is null AND a.deleted_at is null AND a.rest_state!=?"

        val arguments = arrayOf(AssetType.Vehicle.name, AssetType.Trailer.name, RestState.DELETING.name)

        val cursor =
            getContentResolver().query(VtContract.AssetTable.getAssetJoinVisibilitySetsUri(), null, selection, arguments, null)

        if (cursor != null && cursor.moveToFirst()) {
            val count = cursor.getInt(0)
            cursor.close()
            return count
        }

        // Reached when there is no cursor or no row, so the count is then 0.
        return 0
    }

    /**
     * Returns the single row that readSingle takes from an exact name match among live assets.
     */
    fun findByName(assetName: String): IAsset? {
        return readSingle(getContentResolver().query(
            getContentUri(),
            null,
            "rest_state!=? AND deactivated_at is null AND deleted_at is null AND name==?",
            arrayOf(RestState.DELETING.name, assetName),
            null))
    }

    /**
     * The enum fields are stored by name so that fromCursor can parse them back. deactivated_at
     * comes from lastUpdate, deleted_at from created, home_terminal_id from deviceId,
     * license_plate from macAddress, and odometer_offset_km from distance. The three flag columns
     * take isMoving, isSynced and isPowered. license_plate_state is passed asset.state without
     * .name.
     */
    override fun toContentValues(asset: IAsset): ContentValues {
        val values = createContentValues(asset)

        putValue(values, "asset_type", asset.assetType.name)
        putValue(values, "deactivated_at", asset.lastUpdate)
        putValue(values, "deleted_at", asset.created)
        putValue(values, "eld_connection_type", asset.eldConnectionType)
        putValue(values, "eld_device", asset.eldDevice)
        putValue(values, "eld_device_description", asset.eldDeviceDescription)
        putValue(values, "eld_esn", asset.eldEsn)
        putValue(values, "eld_device_manufacturer", asset.eldDeviceManufacturer)
        putValue(values, "eld_device_name", asset.eldDeviceName)
        putValue(values, "eld_mac_address", asset.eldMacAddress)
        putValue(values, "eld_password", asset.eldPassword)
        putValue(values, "eld_pin", asset.eldPin)
        putValue(values, "eld_wifi_ap_ssid", asset.eldWifiApSsid)
        putValue(values, "eld_wifi_ap_password", asset.eldWifiApPassword)
        putValue(values, "eld_wifi_ssid", asset.eldWifiSsid)
        putValue(values, "firmware_version", asset.firmwareVersion)
        putValue(values, "gps_source", asset.gpsSource.name)
        putValue(values, "home_terminal_id", asset.deviceId)
        putValue(values, "license_plate", asset.macAddress)
        putValue(values, "license_plate_state", asset.state)
        putValue(values, "name", asset.name)
        putValue(values, "odometer_offset_km", asset.distance)
        putValue(values, "regulation_mode", asset.regulationMode.name)
        putValue(values, "vbus_connection_required", asset.isMoving)
        putValue(values, "use_gps_odometer", asset.isSynced)
        putValue(values, "use_manual_engine_hours", asset.isPowered)
        putValue(values, "vin", asset.serialNumber)

        return values
    }

    /**
     * The row already exists, so model.id is used directly. For each link table, a delete of all
     * the asset's links is queued before the inserts, so the batch replaces the links; an id
     * dropped from the model loses its row.
     */
    public override fun addUpdateOperation(operations: MutableList<ContentProviderOperation>,
                                           model: IAsset,
                                           onConflictUpdateHistory: Boolean,
                                           clientUpdated: Boolean) {
        super.addUpdateOperation(operations, model, onConflictUpdateHistory, clientUpdated)

        var op = ContentProviderOperation.newDelete(VtContract.AssetTable.getAssetVisibilitySetUri())
            .withSelection("asset_id=?", arrayOf(model.id.toString()))
            .build()

        operations.add(op)

        // Adds one visibility-set link per entry in model.ids.
        for (id in model.ids) {
            op = ContentProviderOperation.newInsert(VtContract.AssetTable.getAssetVisibilitySetUri())
                .withValue("asset_id", model.id)
                .withValue("visibility_set_id", id)
                .build()
            operations.add(op)
        }

        op = ContentProviderOperation.newDelete(VtContract.AssetTable.getAssetToFormUri())
            .withSelection("asset_id=?", arrayOf(model.id.toString()))
            .build()
        operations.add(op)

        // Adds one form link per entry in historyIds, after the form links were cleared just
        // above.
        for (id in model.historyIds) {
            op = ContentProviderOperation.newInsert(VtContract.AssetTable.getAssetToFormUri())
                .withValue("asset_id", model.id)
                .withValue("form_id", id)
                .build()
            operations.add(op)
        }
    }

    /**
     * The new asset's id does not exist until the batch runs, so the link rows take it from the
     * insert result through back references.
     */
    public override fun addInsertOperation(operations: MutableList<ContentProviderOperation>, model: IAsset) {
        super.addInsertOperation(operations, model)

        // The asset insert is the last operation; its result supplies the new asset id
        val newAssetIdIndex = operations.size - 1

        // The index is read before any link is appended, so every link refers back to the asset
        // insert and not to an earlier link.
        for (visibilitySetId in model.ids) {
            val op = ContentProviderOperation.newInsert(VtContract.AssetTable.getAssetVisibilitySetUri())
                .withValueBackReference("asset_id", newAssetIdIndex)
                .withValue("visibility_set_id", visibilitySetId)
                .build()
            operations.add(op)
        }

        for (id in model.historyIds) {
            val op = ContentProviderOperation.newInsert(VtContract.AssetTable.getAssetToFormUri())
                .withValueBackReference("asset_id", newAssetIdIndex)
                .withValue("form_id", id)
                .build()
            operations.add(op)
        }
    }

    /**
     * The argument is upper-cased before matching, so only rows whose stored eld_mac_address is
     * upper case can be found.
     */
    fun findByEldMacAddress(macAddress: String): IAsset? {
        return readSingle(getContentResolver().query(getContentUri(), null,
                "eld_mac_address=? AND deactivated_at is null AND deleted_at is null AND rest_state!=?",
                arrayOf(macAddress.toUpperCase(), RestState.DELETING.name), null))
    }

    /**
     * Same as findByServerIds, but filtering on the local _id, which is likewise written into the
     * SQL text.
     */
    fun findByIds(assetIds: List<Long>): List<IAsset> {
        val selection = arrayOf(
            "_id in (" + TextUtils.join(",", assetIds) + ")",
            "deactivated_at IS NULL",
            "deleted_at IS NULL",
            "rest_state !=?")

        return readListAndClose(
                getContentResolver().query(getContentUri(), null, TextUtils.join(" and ", selection), arrayOf(RestState.DELETING.name), null))
    }
}

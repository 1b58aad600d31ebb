/*
 * Converts DriverHistory to and from named JSON values and translates the vehicle asset between
 * its local id and the server's id through AssetProvider. Co-driver lists travel as single
 * comma-joined strings. buildFieldMap leaves out fields that have no value, and applyMap only
 * changes the fields whose keys are present in the map.
 */
package app.api.adapter

import app.gson.FieldSelectingTypeAdapterFactory
import com.google.gson.JsonElement
import com.google.gson.JsonPrimitive
import com.solnonia.vtlib.model.impl.DriverHistory
import com.solnonia.vtlib.provider.dao.AssetProvider

class DriverHistoryAdapter(private val assetDbHelper: AssetProvider) : FieldSelectingTypeAdapterFactory<Any>(DriverHistory::class.java) {

    init {
        addFields(
            "assetId",
            "changeRequestedBy",
            "coDriverUserIds",
            "coDriverUsernames"
        )
    }

    override fun collectFields(o: Any, customFields: List<String>): Map<String, JsonElement> {
        return buildFieldMap(o as DriverHistory, customFields)
    }

    override fun applyFields(o: Any, map: Map<String, JsonElement>): Any {
        return applyMap(o as DriverHistory, map)
    }

    protected fun applyMap(h: DriverHistory, map: Map<String, JsonElement>): DriverHistory {
        for ((key, value) in map) {
            // Co-driver strings are split on commas, blank pieces are dropped and the rest are
            // trimmed. For example, " ann, ,bob" gives [ann, bob] and "12, 34" gives ids [12, 34].
            // An id piece that is not a number makes toLong throw NumberFormatException.
            when (key) {
                "changeRequestedBy" -> h.changeRequestedBy = value.asLong
                // The server sends its own asset id; store the local one
                "assetId" -> assetDbHelper.findByServerId(value.asLong)?.let {
                    // If no local asset has that server id, vehicleAssetId keeps its previous
                    // value.
                    h.vehicleAssetId = it.id
                }
                "coDriverUsernames" -> h.coDriverUsernames =
                    value.asString.split(",".toRegex())
                        .filter { it.isNotBlank() }
                        .map { it.trim() }
                "coDriverUserIds" -> h.coDriverUserIds =
                    value.asString.split(",".toRegex())
                        .filter { it.isNotBlank() }
                        .map { it.trim().toLong() }
            }
        }
        return h
    }

    protected fun buildFieldMap(
        h: DriverHistory,
        customFields: List<String>
    ): Map<String, JsonElement> {
        val r = HashMap<String, JsonElement>()

        for (field in customFields) {
            // Each field is written only when it is set: changeRequestedBy above zero, a non-zero
            // asset id that resolves to a stored asset, and non-empty lists.
            when (field) {
                "changeRequestedBy" -> if (h.changeRequestedBy > 0) {
                    r[field] = JsonPrimitive(h.changeRequestedBy)
                }

                "assetId" -> if (h.vehicleAssetId != 0L) {
                    assetDbHelper.findById(h.vehicleAssetId)?.let {
                        r[field] = JsonPrimitive(it.serverId)
                    }
                }

                "coDriverUsernames" -> if (h.coDriverUsernames.isNotEmpty()) {
                    // Joined with a bare comma, the form applyMap splits back, so [ann, bob]
                    // becomes "ann,bob".
                    r[field] = JsonPrimitive(h.coDriverUsernames.joinToString(","))
                }

                "coDriverUserIds" -> if (h.coDriverUserIds.isNotEmpty()) {
                    r[field] = JsonPrimitive(h.coDriverUserIds.joinToString(","))
                }
            }
        }

        return r
    }
}

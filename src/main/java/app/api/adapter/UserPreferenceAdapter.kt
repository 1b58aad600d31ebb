/*
 * Sends and receives UserPreference only through its stringVal field. When writing, preferences
 * whose key matches the vehicle, trailer or attached-trailer resource strings have their local
 * asset ids replaced by server ids through AssetProvider. Reading stores the string as received.
 */
package app.api.adapter

import android.content.Context
import app.StringRes
import app.gson.FieldSelectingTypeAdapterFactory
import com.google.gson.JsonElement
import com.google.gson.JsonPrimitive
import com.solnonia.vtlib.model.impl.PrefType
import com.solnonia.vtlib.model.impl.UserPreference
import com.solnonia.vtlib.provider.dao.AssetProvider

class UserPreferenceAdapter(private val context:Context, private val assetDbHelper: AssetProvider) : FieldSelectingTypeAdapterFactory<Any>(UserPreference::class.java) {

    init {
        addFields("stringVal")
    }

    override fun collectFields(o: Any, customFields: List<String>): Map<String, JsonElement> {
        return buildFieldMap(o as UserPreference, customFields)
    }

    override fun applyFields(o: Any, map: Map<String, JsonElement>): Any {
        return applyMap(o as UserPreference, map)
    }

    /**
     * No id mapping happens here: stringVal is stored exactly as it arrives.
     */
    protected fun applyMap(userPref: UserPreference, map: Map<String, JsonElement>): UserPreference {
        for (entry in map.entries) {
            when (entry.key) {
                "stringVal" -> userPref.stringVal = entry.value.asString
            }
        }

        return userPref
    }

    protected fun buildFieldMap(userPref: UserPreference, customFields: List<String>): Map<String, JsonElement> {
        val r = HashMap<String, JsonElement>()

        for (field in customFields) {
            when (field) {
                "stringVal" -> {
                    // Starts from the stored string, so a preference that matches no branch, or an
                    // asset id with no local asset, is sent unchanged.
                    var value = userPref.stringVal
                    // Asset references are sent with the server's ids instead of the local ones
                    if ((userPref.key == context.getString(StringRes.key_prefs_vehicle_asset_id)
                                || userPref.key == context.getString(StringRes.key_prefs_trailer_asset_id))
                            && userPref.prefType == PrefType.LONG_PREF) {

                        // longVal holds the local asset id. The LONG_PREF check above makes sure
                        // the id is read from a long-typed preference.
                        val vehicle = assetDbHelper.findById(userPref.longVal)
                        if (vehicle != null) {
                            value = vehicle.serverId.toString()
                        }
                    } else if (userPref.key == context.getString(StringRes.key_prefs_attached_trailer_ids)) {
                        // For "3,7,x," the trailing empty piece is dropped, "x" fails the
                        // digits-only match, and ids [3, 7] are looked up. The string sent lists
                        // the server ids of whatever assets findByIds returns, so its content and
                        // order depend on that lookup.
                        value = userPref.stringVal.split(",")
                            .dropLastWhile { it.isEmpty() }
                            .toTypedArray()
                            .filter { it.matches(Regex("^[0-9]+$")) }
                            .map { it.toLong() }
                            .let { assetDbHelper.findByIds(it).joinToString(",", transform = { asset -> asset.serverId.toString() }) }
                    }
                    r[field] = JsonPrimitive(value)
                }
            }
        }

        return r
    }
}

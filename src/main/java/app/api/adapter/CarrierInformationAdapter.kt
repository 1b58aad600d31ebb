/*
 * Maps CarrierInformation to and from named JSON values for the three fields registered in init,
 * through the collectFields and applyFields overrides. Writing goes through buildFieldMap and
 * reading through applyMap, and both match on the same field names.
 */
package app.api.adapter

import app.gson.FieldSelectingTypeAdapterFactory
import com.google.gson.JsonElement
import com.google.gson.JsonPrimitive
import com.solnonia.hos.model.impl.Country
import com.solnonia.hos.model.impl.State
import com.solnonia.vtlib.model.impl.CarrierInformation

class CarrierInformationAdapter : FieldSelectingTypeAdapterFactory<Any>(CarrierInformation::class.java) {

    init {
        // Both buildFieldMap and applyMap match on these names, so a name added here also needs a
        // branch in each when.
        addFields("carrierDotNumber", "state", "country")
    }

    override fun collectFields(o: Any, customFields: List<String>): Map<String, JsonElement> {
        return buildFieldMap(o as CarrierInformation, customFields)
    }

    override fun applyFields(o: Any, map: Map<String, JsonElement>): Any {
        return applyMap(o as CarrierInformation, map)
    }

    /**
     * Updates the given object in place and returns it. Keys other than the three registered names
     * are ignored.
     */
    protected fun applyMap(carrierInformation: CarrierInformation, map: Map<String, JsonElement>): CarrierInformation {
        for (entry in map.entries) {
            when (entry.key) {
                "carrierDotNumber" -> carrierInformation.carrierDotNumber = entry.value.asString.trim()
                "state" -> carrierInformation.state = State.valueOf(entry.value.asString)
                "country" -> carrierInformation.country = Country.valueOf(entry.value.asString)
            }
        }

        // Without an explicit country, fall back to the country of the state
        if (carrierInformation.country == null) {
            // The fallback runs after the loop, so it sees the final state whatever order the
            // entries came in. A country already on the object is kept when the map has none.
            carrierInformation.country = carrierInformation.state.country
        }

        return carrierInformation
    }

    /**
     * Emits only the requested names. State and country are written as their toString text, which
     * is the form applyMap passes back to valueOf.
     */
    protected fun buildFieldMap(carrierInformation: CarrierInformation, customFields: List<String>): Map<String, JsonElement> {
        val r = HashMap<String, JsonElement>()

        for (field in customFields) {
            when (field) {
                "carrierDotNumber" -> r[field] = JsonPrimitive(carrierInformation.carrierDotNumber)
                "state" -> r[field] = JsonPrimitive(carrierInformation.state.toString())
                "country" -> r[field] = JsonPrimitive(carrierInformation.country.toString())
            }
        }

        return r
    }

}

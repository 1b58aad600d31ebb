/*
 * Converts the custom assetId JSON field of an ELD malfunction through the base factory's
 * applyFields and collectFields hooks. Parsing copies the model into a builder, sets the vehicle
 * asset id straight from the JSON number, and returns a newly built object. Building looks the
 * vehicle asset id up as a local asset id and writes that asset's server id.
 */
package app.api.adapter;

import app.gson.FieldSelectingTypeAdapterFactory;

import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.solnonia.hos.model.IAsset;
import com.solnonia.vtlib.model.impl.EldMalfunction;
import com.solnonia.vtlib.provider.dao.AssetProvider;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Parse EldMalfunction custom fields.
 *
 * @property assetDbHelper Asset database helper.
 */
public final class EldMalfunctionParser extends FieldSelectingTypeAdapterFactory {

	/**
	 * Used only when building, to find the asset by local id.
	 */
	private final AssetProvider assetDbHelper;

	public EldMalfunctionParser(AssetProvider assetDbHelper) {
		super(EldMalfunction.class);
		this.assetDbHelper = assetDbHelper;
		// Registers assetId as the only name this factory maps itself.
		addFields("assetId");
	}

	@Override
	public Object applyFields(Object target, Map fields) {
		return parseCustomFields((EldMalfunction) target, fields);
	}

	@Override
	public Map collectFields(Object target, List fieldNames) {
		return buildCustomFields((EldMalfunction) target, fieldNames);
	}

    /**
     * Parse custom EldMalfunction fields.
     *
     * @param eldMalfunction - Model to parse
     * @param map            - Map of fields to parse
     */
    protected EldMalfunction parseCustomFields(EldMalfunction eldMalfunction, Map<String, ? extends JsonElement> map) {
        // The builder starts from the given malfunction, so fields not in the map keep their
        // values.
        EldMalfunction.Builder builder = new EldMalfunction.Builder(eldMalfunction);
        Iterator it = map.entrySet().iterator();

        while (true) {
            while (true) {
                while (true) {
                    // Visits every entry; keys other than assetId are ignored.
                    while (it.hasNext()) {
                        Map.Entry entry = (Map.Entry) it.next();
                        String key = (String) entry.getKey();
                        JsonElement value = (JsonElement) entry.getValue();

                        switch (key.hashCode()) {
                            case -704776149:
                                if (!key.equals("assetId")) {
                                    break;
                                }
                                long assetId = value.getAsLong();
                                // The number is stored as is, with no asset lookup, so 42 in the
                                // JSON becomes vehicle asset id 42.
                                builder.vehicleAssetId(assetId);
                        }
                    }

                    // Returns a new object built from the builder, so callers must use the return
                    // value rather than the malfunction passed in.
                    return builder.build();
                }
            }
        }
    }

    /**
     * Build custom EldMalfunction fields.  Use given field names as control structure.
     *
     * @param eldMalfunction - Model providing values
     * @param customFields - json names to build
     *
     * @return Map of json names to JSON elements representing those field names.
     */
    protected Map<String, JsonElement> buildCustomFields(EldMalfunction eldMalfunction, List<String> customFields) {
        // Stays empty when assetId is not requested or its asset is not found.
        Map result = (Map) (new HashMap());
        Iterator it = customFields.iterator();

        while (true) {
            while (true) {
                String fieldName;
                do {
                    if (!it.hasNext()) {
                        return result;
                    }

                    fieldName = (String) it.next();
                } while (fieldName.hashCode() != -704776149 || !fieldName.equals("assetId"));

                // Treats the stored vehicle asset id as a local id, so a stored 7 is written as
                // the server id of asset 7.
                IAsset asset = assetDbHelper.findById(eldMalfunction.getVehicleAssetId());
                if (asset != null) {
                    // A missing asset leaves assetId out of the result.
                    result.put(fieldName, new JsonPrimitive(asset.getServerId()));
                }
            }
        }
    }
}

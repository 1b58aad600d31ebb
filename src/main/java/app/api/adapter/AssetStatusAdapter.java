/*
 * Translates an AssetStatus's asset reference between the server's asset id in JSON and the local
 * asset id, using the asset provider in both directions. Reading replaces the id only when an
 * asset with that server id is stored. Writing sends the asset's server id and leaves the key out
 * when the local id is zero or no asset is found. applyFields and collectFields forward the base
 * factory's hooks to these two methods.
 */
package app.api.adapter;

import app.gson.FieldSelectingTypeAdapterFactory;

import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.solnonia.hos.model.IModel;
import com.solnonia.vtlib.model.impl.AssetStatus;
import com.solnonia.vtlib.provider.dao.AssetProvider;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class AssetStatusAdapter extends FieldSelectingTypeAdapterFactory {
    private final AssetProvider assetDbHelper;

    public AssetStatusAdapter(AssetProvider assetDbHelper) {
        super(AssetStatus.class);
        this.assetDbHelper = assetDbHelper;
        this.addFields("assetId");
    }

    protected AssetStatus applyMap(AssetStatus assetStatus, Map<String, ? extends JsonElement> map) {
        for (Map.Entry<String, ? extends JsonElement> entry : map.entrySet()) {
            String key = entry.getKey();
            JsonElement value = entry.getValue();
            // For example, assetId 120 in JSON, matching a stored asset with local id 5, sets
            // assetId to 5; with no match the status keeps its current asset id.
            if (key.equals("assetId")) {
                long assetId = value.getAsLong();
                IModel asset = this.assetDbHelper.getByServerId(Long.valueOf(assetId));
                if (asset != null) {
                    assetStatus.setAssetId(asset.getId());
                }
            }
        }

        return assetStatus;
    }

    /**
     * Only the assetId field is recognised; every other requested name is ignored.
     */
    protected Map<String, JsonElement> extractFields(AssetStatus assetStatus, List<String> customFields) {
        Map<String, JsonElement> jsonMap = new HashMap<>();

        for (String field : customFields) {
            // A local asset id of zero is treated as no asset, so nothing is looked up or sent.
            if (field.equals("assetId") && assetStatus.getAssetId() != 0L) {
                IModel asset = this.assetDbHelper.getById(Long.valueOf(assetStatus.getAssetId()));
                if (asset != null) {
                    jsonMap.put(field, new JsonPrimitive(Long.valueOf(asset.getServerId())));
                }
            }
        }

        return jsonMap;
    }

    @Override
    public Object applyFields(Object model, Map json) {
        AssetStatus assetStatus = (AssetStatus) model;
        applyMap(assetStatus, json);
        return assetStatus;
    }

    @Override
    public Map collectFields(Object model, List customFields) {
        return this.extractFields((AssetStatus) model, customFields);
    }
}

/*
 * Maps Asset fields between JSON and local storage for the keys it selects. For formIds and
 * homeTerminalId it uses the form and terminal providers; keys without a case, such as assetGroup
 * and fields, are left unchanged. applyFields and collectFields are the base factory's hooks and
 * forward to applyMap and extractFields.
 */
package app.api.adapter;

import app.gson.FieldSelectingTypeAdapterFactory;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.solnonia.vtlib.model.impl.Asset;
import com.solnonia.vtlib.model.impl.DvirForm;
import com.solnonia.vtlib.model.impl.Terminal;
import com.solnonia.vtlib.provider.dao.TerminalProvider;
import com.solnonia.vtlib.provider.dvir.DvirFormProvider;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class AssetAdapter extends FieldSelectingTypeAdapterFactory {
    private final DvirFormProvider dvirFormDbHelper;
    private final TerminalProvider terminalDbHelper;

    public AssetAdapter(DvirFormProvider dvirFormDbHelper, TerminalProvider terminalDbHelper) {
        super(Asset.class);
        this.dvirFormDbHelper = dvirFormDbHelper;
        this.terminalDbHelper = terminalDbHelper;
        this.addFields("assetGroup", "fields", "formIds", "homeTerminalId");
    }

    /**
     * Takes values from the selected JSON entries and writes them onto the given asset, which is
     * then returned.
     */
    protected Asset applyMap(Asset asset, Map<String, ? extends JsonElement> map) {
        for (Map.Entry<String, ? extends JsonElement> entry : map.entrySet()) {
            String key = entry.getKey();
            JsonElement value = entry.getValue();
            switch (key) {
            case "formIds":
                JsonArray jsonArray = value.getAsJsonArray();
                if (jsonArray == null) {
                    jsonArray = new JsonArray();
                }

                // Each server value is appended as read to the asset's existing formIds list, so
                // ids already present stay and repeats are kept.
                for (JsonElement jsonFormServerId : jsonArray) {
                    List<Long> formIds = asset.getFormIds();
                    formIds.add(Long.valueOf(jsonFormServerId.getAsLong()));
                }
                break;
            case "homeTerminalId":
                long homeTerminalId = value.getAsLong();
                // The JSON holds a server id; the terminal found with it supplies the local id.
                // For example homeTerminalId 42 matching a terminal with local id 7 sets 7. With
                // no match the asset keeps its current value.
                Terminal terminal = this.terminalDbHelper.getByServerId(Long.valueOf(homeTerminalId));
                if (terminal != null) {
                    asset.setHomeTerminalId(terminal.getId());
                }
                break;
            default:
                break;
            }
        }

        return asset;
    }

    /**
     * Builds the JSON values for the requested custom fields; any name other than formIds or
     * homeTerminalId adds nothing.
     */
    protected Map<String, JsonElement> extractFields(Asset asset, List<String> customFields) {
        Map<String, JsonElement> jsonMap = new HashMap<>();

        for (String field : customFields) {
            switch (field) {
            case "formIds":
                JsonArray formIdsArray = new JsonArray();
                for (Number formIdNumber : asset.getFormIds()) {
                    long formId = formIdNumber.longValue();
                    // Each local form id is looked up and replaced by that form's server id; ids
                    // with no stored form are left out of the array.
                    DvirForm dvirForm = this.dvirFormDbHelper.getById(Long.valueOf(formId));
                    if (dvirForm != null) {
                        formIdsArray.add(Long.valueOf(dvirForm.getServerId()));
                    }
                }

                jsonMap.put(field, formIdsArray);
                break;
            case "homeTerminalId":
                asset.getHomeTerminalId();
                // Only positive local terminal ids are sent, and only when the terminal exists;
                // otherwise the key is absent from the map.
                if (asset.getHomeTerminalId() > 0L) {
                    Terminal terminal = this.terminalDbHelper.getById(Long.valueOf(asset.getHomeTerminalId()));
                    if (terminal != null) {
                        jsonMap.put(field, new JsonPrimitive(Long.valueOf(terminal.getServerId())));
                    }
                }
                break;
            default:
                break;
            }
        }

        return jsonMap;
    }

    @Override
    public Object applyFields(Object model, Map json) {
        Asset asset = (Asset) model;
        applyMap(asset, json);
        return asset;
    }

    @Override
    public Map collectFields(Object model, List customFields) {
        return this.extractFields((Asset) model, customFields);
    }
}

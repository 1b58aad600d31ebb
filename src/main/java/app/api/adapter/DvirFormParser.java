/*
 * Converts the custom JSON fields of a DVIR form to and from the model, which the base factory
 * routes through applyFields and collectFields. On parse, a media object becomes a one-item
 * picture media list, and an equipment server id becomes the local asset id. On build, only
 * equipmentId is written, turning the local asset id back into the server id through the same
 * asset provider. Other names are ignored both ways.
 */
package app.api.adapter;

import app.gson.FieldSelectingTypeAdapterFactory;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.solnonia.hos.model.IAsset;
import com.solnonia.vtlib.model.impl.DvirForm;
import com.solnonia.vtlib.provider.dao.AssetProvider;
import com.solnonia.vtlib.provider.dao.BaseDao;
import com.solnonia.vtlib.provider.dvir.DvirFormMediaDbHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Parse DvirForm custom fields.
 *
 * @property assetDbHelper        Asset database helper.
 * @property dvirFormMediaDbHelper Dvir form media database helper.
 * @property parserUtils          Media utils.
 */
public final class DvirFormParser extends FieldSelectingTypeAdapterFactory {

    /**
     * Used in both directions: by server id when parsing, by local id when building.
     */
    private final AssetProvider assetDbHelper;
    private final DvirFormMediaDbHelper dvirFormMediaDbHelper;
    private final MediaFileManager parserUtils;
    /**
     * Prefixes the messages of the exceptions thrown for missing media.
     */
    private final String logTag;

    public DvirFormParser(AssetProvider assetDbHelper, DvirFormMediaDbHelper dvirFormMediaDbHelper, MediaFileManager parserUtils) {
        super(DvirForm.class);
        this.assetDbHelper = assetDbHelper;
        this.dvirFormMediaDbHelper = dvirFormMediaDbHelper;
        this.parserUtils = parserUtils;

        logTag = DvirFormParser.class.getSimpleName();
        // Registers the JSON names this factory handles itself instead of leaving them to default
        // mapping.
        addFields("media", "equipmentId");
    }

    @Override
    public Object applyFields(Object target, Map fields) {
        return parseCustomFields((DvirForm) target, fields);
    }

    @Override
    public Map collectFields(Object target, List fieldNames) {
        return buildCustomFields((DvirForm) target, fieldNames);
    }

    /**
     * Parse custom DvirForm fields
     *
     * @param dvirForm - Model to parse
     * @param map      - Map of fields to parse
     */
    protected DvirForm parseCustomFields(DvirForm dvirForm, Map<String, ? extends JsonElement> map) {
        // Every entry is visited, and keys with no matching case are skipped without error.
        Iterator it = map.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry entry = (Map.Entry) it.next();
            String key = (String) entry.getKey();
            JsonElement value = (JsonElement) entry.getValue();

            // The case value is compared first, then equals confirms the key, since different
            // strings can share a hash code.
            switch (key.hashCode()) {
                case 103772132:
                    if (!key.equals("media")) {
                        break;
                    }
                    List mediaList = (List) (new ArrayList());
                    // Reads the same entry as value, which must be a JSON object, not an array.
                    JsonElement mediaValue = (JsonElement) map.get("media");
                    if (mediaValue == null) {
                        throw new RuntimeException(logTag + " mediaObject");
                    }
                    JsonObject mediaObject = mediaValue.getAsJsonObject();
                    if (mediaObject == null) {
                        throw new RuntimeException(logTag + " mediaObject");
                    }
                    // Both id and filename must be present; a missing member throws when it is
                    // read.
                    long mediaId = mediaObject.get("id").getAsLong();
                    String fileName = mediaObject.get("filename").getAsString();
                    MediaFileManager mediaFileManager = parserUtils;
                    DvirFormMediaDbHelper mediaDbHelper = dvirFormMediaDbHelper;
                    // The file is placed in the public pictures folder, and its local id is filled
                    // in when the media server id is already stored.
                    mediaList.add(mediaFileManager.findPictureMedia(mediaDbHelper, mediaId, fileName));
                    // Replaces any earlier media list with this single-item list.
                    dvirForm.setMedia(mediaList);
                    continue;

                case -708525239:
                    if (!key.equals("equipmentId")) {
                        break;
                    }
                    // For example, 42 here finds the asset whose server id is 42, and its local
                    // id, say 7, is stored on the form.
                    long equipmentId = value.getAsLong();
                    IAsset asset = assetDbHelper.findByServerId(equipmentId);
                    if (asset == null) {
                        // An unknown asset leaves the form's equipment id unchanged.
                        continue;
                    }

                    dvirForm.setEquipmentId(asset.getId());
            }
        }

        return dvirForm;
    }

    /**
     * Build custom DvirForm fields.  Use provided field name as control structure.
     * @param dvirForm - Model that provides values
     * @param customFields - json names to build
     *
     * @return Map of json names to values.
     */
    protected Map<String, JsonElement> buildCustomFields(DvirForm dvirForm, List<String> customFields) {
        // Holds only names that produced a value, so a requested name can be missing from it.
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
                } while (fieldName.hashCode() != -708525239 || !fieldName.equals("equipmentId") || dvirForm.getEquipmentId() == null);

                BaseDao assetDao = assetDbHelper;
                Long equipmentId = dvirForm.getEquipmentId();

                // Looks the asset up by local id, so a stored 7 becomes server id 42 in the
                // output.
                IAsset asset = (IAsset) assetDao.findById(equipmentId);
                if (asset != null) {
                    // No entry is written when the asset is no longer stored.
                    result.put(fieldName, new JsonPrimitive(asset.getServerId()));
                }
            }
        }
    }
}

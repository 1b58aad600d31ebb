/*
 * Converts the custom JSON fields of a DVIR point to and from the model through the base factory's
 * applyFields and collectFields hooks. Parsing turns a repaired flag into a repair status, a media
 * array into picture media, and an area server id into the local area id, then hands the same map
 * to the base class. Building reverses each of these, writing a name only when it has a value to
 * write. A repair status other than REPAIRS_MADE is written as false.
 */
package app.api.adapter;

import app.gson.FieldSelectingTypeAdapterFactory;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.solnonia.vtlib.media.Media;
import com.solnonia.vtlib.model.impl.DvirArea;
import com.solnonia.vtlib.model.impl.DvirPoint;
import com.solnonia.vtlib.provider.dvir.DvirAreaProvider;
import com.solnonia.vtlib.provider.dvir.DvirPointMediaDbHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Parse DvirPoint custom fields.
 *
 * @property dvirAreaDbHelper      Dvir area database helper.
 * @property dvirPointMediaDbHelper DvirPoint media database helper.
 * @property parserUtils           Media utils.
 */
public final class DvirPointParser extends FieldSelectingTypeAdapterFactory {

    /**
     * Used by server id when parsing and by local id when building.
     */
    private final DvirAreaProvider dvirAreaDbHelper;
    /**
     * Supplies the local id of point media already stored.
     */
    private final DvirPointMediaDbHelper dvirPointMediaDbHelper;
    /**
     * Builds media objects placed in the public pictures folder.
     */
    private final MediaFileManager parserUtils;

    public DvirPointParser(DvirAreaProvider dvirAreaDbHelper, DvirPointMediaDbHelper dvirPointMediaDbHelper, MediaFileManager parserUtils) {
        super(DvirPoint.class);
        this.dvirAreaDbHelper = dvirAreaDbHelper;
        this.dvirPointMediaDbHelper = dvirPointMediaDbHelper;
        this.parserUtils = parserUtils;
        // Registers the three JSON names this factory maps itself.
        addFields("dvirAreaId", "repaired", "media");
    }

    @Override
    public Object applyFields(Object target, Map fields) {
        return parseCustomFields((DvirPoint) target, fields);
    }

    @Override
    public Map collectFields(Object target, List fieldNames) {
        return buildCustomFields((DvirPoint) target, fieldNames);
    }

    /**
     * Parse DvirPoint custom fields.
     *
     * @param dvirPoint - Model to parse
     * @param map       - Map of fields to parse
     */
    protected DvirPoint parseCustomFields(DvirPoint dvirPoint, Map<String, ? extends JsonElement> map) {
        // Each entry is handled by key; unknown keys pass through untouched.
        Iterator it = map.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry entry = (Map.Entry) it.next();
            String key = (String) entry.getKey();
            JsonElement value = (JsonElement) entry.getValue();

            switch (key.hashCode()) {
                case -440238868:
                    if (!key.equals("repaired")) {
                        break;
                    }
                    // The value must be a JSON boolean.
                    boolean isRepair = value.getAsBoolean();
                    // true becomes REPAIRS_MADE and false becomes REPAIRS_NOT_NEEDED.
                    dvirPoint.setRepairedStatus(isRepair ? DvirPoint.RepairedStatus.REPAIRS_MADE : DvirPoint.RepairedStatus.REPAIRS_NOT_NEEDED);
                case 103772132:
                    // A repaired key also reaches this check, which is false for it, so control
                    // leaves the switch without touching media.
                    if (!key.equals("media")) {
                        break;
                    }
                    List mediaList = (List) (new ArrayList());
                    // Reads the same entry being handled; a null value yields an empty array.
                    JsonElement mediaElement = (JsonElement) map.get("media");
                    JsonArray mediaArray = mediaElement != null ? mediaElement.getAsJsonArray() : null;
                    if (mediaArray == null) {
                        mediaArray = new JsonArray();
                    }
                    // For three items three media are built, in array order.
                    int mediaCount = mediaArray.size();

                    for (int i = 0; i < mediaCount; ++i) {
                        JsonElement mediaItem = mediaArray.get(i);
                        JsonObject mediaObject = mediaItem.getAsJsonObject();
                        long mediaId = mediaObject.get("id").getAsLong();
                        String fileName = mediaObject.get("filename").getAsString();
                        MediaFileManager mediaFileManager = parserUtils;
                        DvirPointMediaDbHelper mediaDbHelper = dvirPointMediaDbHelper;
                        // Each item must hold id and filename; the media gets a local id only when
                        // its server id is already stored.
                        mediaList.add(mediaFileManager.findPictureMedia(mediaDbHelper, mediaId, fileName));
                    }

                    // Replaces the whole media list, so an empty array clears it.
                    dvirPoint.setMedia(mediaList);
                    break;

                case 1669200803:
                    if (!key.equals("dvirAreaId")) {
                        break;
                    }
                    // The area's server id is turned into the local area id. An area not stored
                    // locally leaves the point's area id as it was.
                    long serverId = value.getAsLong();
                    DvirArea dvirArea = dvirAreaDbHelper.findByServerId(serverId);
                    if (dvirArea != null) {
                        dvirPoint.setDvirAreaId(dvirArea.getId());
                    }

            } // end switch
        }

        // Passes the same map to the base class's applyFields after the custom fields are set; its
        // result is not used, and this point is returned.
        super.applyFields(dvirPoint, map);
        return dvirPoint;
    }

    /**
     * Build custom DvirPoint fields.  Uses provided fieldnames as control structure.
     *
     * @param dvirPoint - Model that provides values
     * @param customFields   - json names to build
     *
     * @return Map of json names to JSON elements representing those field names.
     */
    protected Map<String, JsonElement> buildCustomFields(DvirPoint dvirPoint, List<String> customFields) {
        // Only names that produced a value are put in the map.
        Map result = (Map) (new HashMap());
        Iterator it = customFields.iterator();

        while (true) {
            while (true) {
                while (true) {
                    String fieldName;
                    if (!it.hasNext()) {
                        return result;
                    }

                    fieldName = (String) it.next();

                    switch (fieldName.hashCode()) {
                        case -440238868:
                            // A point with no repair status writes no repaired entry.
                            if (!fieldName.equals("repaired") || dvirPoint.getRepairedStatus() == null) {
                                break;
                            }

                            // Only REPAIRS_MADE gives true; REPAIRS_NOT_NEEDED and any other
                            // status give false.
                            boolean isRepaired = dvirPoint.getRepairedStatus() == DvirPoint.RepairedStatus.REPAIRS_MADE;
                            result.put(fieldName, new JsonPrimitive(isRepaired));
                            break;
                        case 103772132:
                            if (!fieldName.equals("media")) {
                                break;
                            }
                            JsonArray mediaArray = new JsonArray();
                            // Expects the media list to be present; an empty list writes an empty
                            // array.
                            Iterator mediaIterator = dvirPoint.getMedia().iterator();
                            while (mediaIterator.hasNext()) {
                                Media media = (Media) mediaIterator.next();
                                JsonObject mediaObject = new JsonObject();
                                // Carries the server id, the value parsing reads back as id.
                                mediaObject.addProperty("id", (Number) media.getServerId());
                                mediaObject.addProperty("name", media.getName());
                                // Both name and filename carry the media's name, so parsing reads
                                // that name back as the file name.
                                mediaObject.addProperty("filename", media.getName());
                                mediaArray.add((JsonElement) mediaObject);
                            }

                            result.put(fieldName, mediaArray);
                            break;
                        case 1669200803:
                            if (!fieldName.equals("dvirAreaId")) {
                                break;
                            }

                            // Looks the area up by the point's local area id.
                            DvirArea dvirArea = dvirAreaDbHelper.findById(dvirPoint.getDvirAreaId());
                            // Writes nothing when the area is gone or has no positive server id,
                            // so local area 4 with server id 0 gives no entry.
                            if (dvirArea != null && dvirArea.getServerId() > 0L) {
                                result.put(fieldName, new JsonPrimitive(dvirArea.getServerId()));
                            }
                    }
                }
            }
        }
    }
}

package app.api.adapter;

import app.gson.FieldSelectingTypeAdapterFactory;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.solnonia.vtlib.util.EnumParser;
import com.solnonia.hos.model.IAsset;
import com.solnonia.hos.model.IDriverDaily;
import com.solnonia.hos.model.IModel;
import com.solnonia.vtlib.media.Media;
import com.solnonia.vtlib.model.impl.DocumentType;
import com.solnonia.vtlib.model.impl.DriverDailyDocument;
import com.solnonia.vtlib.provider.dao.AssetProvider;
import com.solnonia.vtlib.provider.dao.DriverDailyProvider;
import com.solnonia.vtlib.provider.dvir.DailyDocumentMediaDbHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Handles JSON (de)serialization of DriverDailyDocument model objects.
 *
 * @property driverDailyDbHelper the DriverDaily DB helper
 * @property dailyDocumentMediaDbHelper the DriverDailyDocumentMedia DB helper
 * @property assetDbHelper the Asset DB helper
 * @property parserUtils the parser utilities
 */
public final class DriverDailyDocumentAdapter extends FieldSelectingTypeAdapterFactory {
    private final DriverDailyProvider driverDailyDbHelper;
    private final DailyDocumentMediaDbHelper dailyDocumentMediaDbHelper;
    private final AssetProvider assetDbHelper;
    private final MediaFileManager parserUtils;

    // Used json fields init.
    {
        // Each name listed here needs a case in both updateFromJson and toJsonFields. Both
        // switches skip names they don't know without any error.
        addFields(
                "assetId",
                "documentType",
                "driverDailyId",
                "media"
        );
    }

    /**
     * Constructs a new instance.
     *
     * @param driverDailyDbHelper the DriverDaily DB helper
     * @param dailyDocumentMediaDbHelper the DriverDailyDocumentMedia DB helper
     * @param assetDbHelper the Asset DB helper
     * @param parserUtils the parser utilities
     */
    public DriverDailyDocumentAdapter(DriverDailyProvider driverDailyDbHelper,
                                      DailyDocumentMediaDbHelper dailyDocumentMediaDbHelper,
                                      AssetProvider assetDbHelper,
                                      MediaFileManager parserUtils) {
        super(DriverDailyDocument.class);
        this.driverDailyDbHelper = driverDailyDbHelper;
        this.dailyDocumentMediaDbHelper = dailyDocumentMediaDbHelper;
        this.assetDbHelper = assetDbHelper;
        this.parserUtils = parserUtils;
    }

    @Override
    public Map collectFields(Object t, List fields) {
        return toJsonFields((DriverDailyDocument) t, fields);
    }

    @Override
    public Object applyFields(Object t1, Map b) {
        // The result comes from a builder, so callers must use the return value rather than expect
        // the argument to change.
        return updateFromJson((DriverDailyDocument) t1, b);
    }

    /**
     * Parse JSON data fields into a DriverDailyDocument.
     *
     * @param driverDailyDocument the model object to initialize with the JSON data
     * @param map the map of JSON data
     * @return the DriverDailyDocument
     */
    protected DriverDailyDocument updateFromJson(DriverDailyDocument driverDailyDocument, Map<String, ? extends JsonElement> map) {
        DriverDailyDocument.Builder builder = new DriverDailyDocument.Builder(driverDailyDocument);

        for (Map.Entry<String, ? extends JsonElement> entry : map.entrySet()) {
            String key = entry.getKey();
            JsonElement value = entry.getValue();
            switch (key) {
                case "driverDailyId": {
                    // Set first so the server ID remains when no local daily matches it. Otherwise
                    // the lookup below replaces it.
                    builder.driverDailyId(value.getAsLong());

                    // Replace the server ID with the local ID when the daily is stored locally
                    IDriverDaily daily = driverDailyDbHelper.findByServerId(value.getAsLong());
                    if (daily != null) builder.driverDailyId(daily.getId());
                    break;
                }
                case "assetId": {
                    // Unlike driverDailyId, an asset server ID with no local match leaves the
                    // builder's current asset ID in place.
                    IAsset vehicle = assetDbHelper.findByServerId(value.getAsLong());
                    if (vehicle != null) builder.assetId(vehicle.getId());
                    break;
                }
                case "documentType": {
                    // Names (as written below) with no match fall back to OTHER, so an unrecognised document type
                    // does not fail the parse.
                    DocumentType type = EnumParser.valueOfOrDefault(DocumentType.class, value.getAsString(), DocumentType.OTHER);
                    if (type != null) builder.documentType(type);
                    break;
                }
                case "media": {
                    List<Media> mediaList = new ArrayList<>();
                    JsonElement mediaElement = map.get("media");
                    JsonArray mediaArray = mediaElement != null ? mediaElement.getAsJsonArray() : null;
                    if (mediaArray == null) {
                        mediaArray = new JsonArray();
                    }
                    int sizeArray = mediaArray.size();
                    for (int i = 0; i < sizeArray; i++) {
                        JsonElement item = mediaArray.get(i);
                        JsonObject mediaObject = item.getAsJsonObject();
                        // Each item must be an object with "id" and "filename" keys. If a key is
                        // missing, get returns null and this line throws.
                        long id = mediaObject.get("id").getAsLong();
                        String name = mediaObject.get("filename").getAsString();
                        Media addedMedia = parserUtils.findPictureMedia(dailyDocumentMediaDbHelper, id, name);
                        mediaList.add(addedMedia);
                    }
                    builder.media(mediaList);
                    break;
                }
                default:
                    break;
            }
        }

        return builder.build();
    }

    /**
     * Convert the given type to JSON data for the specified fields.
     *
     * @param driverDailyDocument the model object to convert to JSON data
     * @param customFields the fields required in the JSON data
     * @return a map of JSON elements by field name
     */
    protected Map<String, JsonElement> toJsonFields(DriverDailyDocument driverDailyDocument, List<String> customFields) {
        Map<String, JsonElement> map = new HashMap<>();
        for (String field : customFields) {
            switch (field) {
                case "driverDailyId": {
                    // Local IDs are turned back into server IDs. If the local daily or asset can't
                    // be found, the field is left out of the map.
                    IModel daily = driverDailyDbHelper.findById(driverDailyDocument.getDriverDailyId());
                    if (daily != null) map.put(field, new JsonPrimitive(daily.getServerId()));
                    break;
                }
                case "assetId": {
                    IModel vehicle = assetDbHelper.findById(driverDailyDocument.getVehicleAssetId());
                    if (vehicle != null) map.put(field, new JsonPrimitive(vehicle.getServerId()));
                    break;
                }
                case "documentType": {
                    // Unlike the lookups above, this field is always written, so a document must
                    // carry a document type.
                    map.put(field, new JsonPrimitive(driverDailyDocument.getDocumentType().name()));
                    break;
                }
                case "media":
                    map.put(field, toJsonMediaArray(driverDailyDocument.getMedia()));
                    break;

                default:
                    break;
            }
        }

        return map;
    }

    /**
     * Convert a list of Media objects into a JSON data array.
     *
     * @param mediaArray the list of media objects
     * @return a JSON array of media items
     */
    private JsonArray toJsonMediaArray(List<Media> mediaArray) {
        JsonArray jsonArray = new JsonArray();
        for (Media media : mediaArray) {
            JsonObject mediaItem = new JsonObject();
            mediaItem.addProperty("id", media.getId());
            // The media name goes under both "name" and "filename". updateFromJson reads back only
            // "id" and "filename".
            mediaItem.addProperty("name", media.getName());
            mediaItem.addProperty("filename", media.getName());
            jsonArray.add(mediaItem);
        }
        return jsonArray;
    }
}

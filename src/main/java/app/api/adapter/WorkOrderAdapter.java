/*
 * Maps WorkOrder fields between JSON and the model for the keys it selects: the free-form "fields"
 * object, "media", "signature" and "jobSiteId". Reading fills the work order from JSON, using the
 * media helper and providers to resolve media and the stored signature filename. Writing builds
 * JSON values from the model and replaces the local job site id with the server id. applyFields
 * and collectFields forward the base factory's hooks to applyMap and extractFields, which share no
 * state beyond the injected providers.
 */
package app.api.adapter;

import android.graphics.Bitmap;

import app.gson.FieldSelectingTypeAdapterFactory;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.solnonia.vtlib.media.Media;
import com.solnonia.vtlib.model.impl.JobSite;
import com.solnonia.vtlib.model.impl.WorkOrder;
import com.solnonia.vtlib.provider.dao.JobSiteProvider;
import com.solnonia.vtlib.provider.dao.WorkOrderMediaDbHelper;
import com.solnonia.vtlib.provider.dao.WorkOrderProvider;
import com.solnonia.vtlib.util.VehicleBusHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class WorkOrderAdapter extends FieldSelectingTypeAdapterFactory {
    private final JobSiteProvider jobSiteDbHelper;
    /**
     * Finds or creates the Media for each server id and filename read from JSON.
     */
    private final MediaFileManager parserUtils;
    private final WorkOrderProvider workOrderDbHelper;
    private final WorkOrderMediaDbHelper workOrderMediaDbHelper;
    
    public WorkOrderAdapter(JobSiteProvider jobSiteDbHelper, WorkOrderProvider workOrderDbHelper, WorkOrderMediaDbHelper workOrderMediaDbHelper, MediaFileManager parserUtils) {
        super(WorkOrder.class);
        this.jobSiteDbHelper = jobSiteDbHelper;
        this.workOrderDbHelper = workOrderDbHelper;
        this.workOrderMediaDbHelper = workOrderMediaDbHelper;
        this.parserUtils = parserUtils;
        this.addFields("fields", "jobSiteId", "media", "signature");
    }
    
    /**
     * Applies each selected JSON entry to the given work order in the map's iteration order and
     * returns the same object.
     */
    protected WorkOrder applyMap(WorkOrder workOrder, Map<String, ? extends JsonElement> map) {
        for (Map.Entry<String, ? extends JsonElement> entry : map.entrySet()) {
            String key = entry.getKey();
            JsonElement value = entry.getValue();
            switch (key) {
                case "fields":
                    // Each property of the "fields" object becomes one named field on the work
                    // order, read as a string.
                    for (Map.Entry<String, JsonElement> fieldEntry : value.getAsJsonObject().entrySet()) {
                        String fieldName = fieldEntry.getKey();
                        JsonElement fieldValue = fieldEntry.getValue();
                        String fieldText;
                        // Missing or JSON-null values are stored as empty strings. For example
                        // {"color":null,"size":"L"} sets color to "" and size to "L".
                        if (fieldValue != null && !fieldValue.isJsonNull()) {
                            fieldText = fieldValue.getAsString();
                        } else {
                            fieldText = null;
                        }
                        if (fieldText == null) {
                            fieldText = "";
                        }
                        workOrder.setField(fieldName, fieldText);
                    }
                    break;
                case "media":
                    // Builds media from each array entry's server id and filename. An empty array
                    // clears the media the work order already had.
                    ArrayList<Media> mediaList = new ArrayList<>();
                    // Reads the same "media" entry again from the map; a missing entry is treated
                    // like an empty array.
                    JsonElement mediaArrayObject = map.get("media");
                    JsonArray mediaArray = mediaArrayObject != null ? mediaArrayObject.getAsJsonArray() : null;
                    if (mediaArray == null) {
                        mediaArray = new JsonArray();
                    }
                    int size = mediaArray.size();
                    for (int i = 0; i < size; i++) {
                        JsonElement mediaElement = mediaArray.get(i);
                        // Each entry must be an object with an id readable as a long and a
                        // filename readable as a string, or the Gson accessors throw.
                        JsonObject mediaObject = mediaElement.getAsJsonObject();
                        JsonElement idElement = mediaObject.get("id");
                        long id = idElement.getAsLong();
                        JsonElement filenameElement = mediaObject.get("filename");
                        String filename = filenameElement.getAsString();
                        Media media = this.parserUtils.findPictureMedia(this.workOrderMediaDbHelper, id, filename);
                        mediaList.add(media);
                    }
                    workOrder.setMedia(mediaList);
                    break;
                case "signature":
                    // The stored signature filename for this work order's server id is set before
                    // the new image is saved.
                    workOrder.setSignatureFilename(this.workOrderDbHelper.getSignatureFilenameByServerId(workOrder.getServerId()));
                    VehicleBusHelper.Companion helper = VehicleBusHelper.Companion;
                    String signature = value.getAsString();
                    // The JSON string is Base64 image data, decoded to a bitmap and then saved on
                    // the work order.
                    workOrder.saveSignature(helper.decodeBase64ToBitmap(signature));
                    break;
                case "jobSiteId":
                    // The value read from JSON is stored as is, with no provider lookup.
                    workOrder.setJobSiteId(value.getAsLong());
                    break;
                default:
                    break;
            }
        }
        return workOrder;
    }
    
    /**
     * Builds JSON values only for the requested names that have a case; other names add nothing to
     * the map.
     */
    protected Map<String, JsonElement> extractFields(WorkOrder workOrder, List<String> customFields) {
        Map<String, JsonElement> jsonMap = new HashMap<>();
        for (String field : customFields) {
            switch (field) {
                case "fields":
                    JsonObject fieldsJson = new JsonObject();
                    for (Map.Entry<String, String> fieldEntry : workOrder.getFields().entrySet()) {
                        // Each field is written as a string property keyed by its name.
                        fieldsJson.addProperty(fieldEntry.getKey(), fieldEntry.getValue());
                    }
                    jsonMap.put(field, fieldsJson);
                    break;
                case "media":
                    jsonMap.put(field, this.toMediaJson(workOrder.getMedia()));
                    break;
                case "signature":
                    // A signature is sent only when a signature path is set, and its bitmap must
                    // then load, or a NullPointerException is thrown.
                    if (workOrder.getSignaturePath() != null) {
                        VehicleBusHelper.Companion helper = VehicleBusHelper.Companion;
                        Bitmap bitmap = workOrder.getSignatureBitmap();
                        if (bitmap == null) {
                            throw new NullPointerException();
                        }
                        // Encoded to Base64, the same form applyMap decodes when reading.
                        String signatureStr = helper.encodeBitmapToBase64(bitmap);
                        jsonMap.put(field, new JsonPrimitive(signatureStr));
                    }
                    break;
                case "jobSiteId":
                    // The local job site id is looked up and its server id sent; if no job site is
                    // found the key is left out.
                    JobSite jobSite = this.jobSiteDbHelper.getById(Long.valueOf(workOrder.getJobSiteId()));
                    if (jobSite != null) {
                        jsonMap.put(field, new JsonPrimitive(Long.valueOf(jobSite.getServerId())));
                    }
                    break;
                default:
                    break;
            }
        }
        return jsonMap;
    }
    
    /**
     * Builds an array of {id, name, filename} objects, where name and filename both carry the
     * media name. For example serverId 15 named "a.jpg" gives
     * {"id":15,"name":"a.jpg","filename":"a.jpg"}, while media with serverId 0 adds nothing.
     */
    private final JsonArray toMediaJson(List<Media> mediaList) {
        JsonArray mediaJsonArray = new JsonArray();
        for (Media media : mediaList) {
            // Only media already known to the server is sent
            if (media.getServerId() > 0L) {
                JsonObject mediaJson = new JsonObject();
                mediaJson.addProperty("id", Long.valueOf(media.getServerId()));
                mediaJson.addProperty("name", media.getName());
                mediaJson.addProperty("filename", media.getName());
                mediaJsonArray.add(mediaJson);
            }
        }
        return mediaJsonArray;
    }
    
    @Override
    public Object applyFields(Object model, Map json) {
        WorkOrder workOrder = (WorkOrder) model;
        applyMap(workOrder, json);
        return workOrder;
    }

    @Override
    public Map collectFields(Object model, List customFields) {
        return this.extractFields((WorkOrder) model, customFields);
    }
}

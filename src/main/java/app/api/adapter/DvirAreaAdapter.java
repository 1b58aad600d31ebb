package app.api.adapter;

import app.gson.FieldSelectingTypeAdapterFactory;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.solnonia.vtlib.model.impl.DvirArea;
import com.solnonia.vtlib.model.impl.DvirForm;
import com.solnonia.vtlib.provider.dvir.DvirFormProvider;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Handles JSON (de)serialization of DvirArea entities.
 *
 * @property dvirFormDbHelper the DVIR Form DB Helper
 */
public final class DvirAreaAdapter extends FieldSelectingTypeAdapterFactory {
    private final DvirFormProvider dvirFormDbHelper;

    // Supported json fields init.
    {
        // Only dvirFormId is handled. Any name added here needs a case in both updateFromJson and
        // toJsonFields.
        addFields(
                "dvirFormId"
        );
    }

    public DvirAreaAdapter(DvirFormProvider dvirFormDbHelper) {
        super(DvirArea.class);
        this.dvirFormDbHelper = dvirFormDbHelper;
    }

    @Override
    public Map collectFields(Object t, List fields) {
        return toJsonFields((DvirArea) t, fields);
    }

    @Override
    public Object applyFields(Object t1, Map b) {
        // The passed instance is changed in place and returned.
        DvirArea area = (DvirArea) t1;
        updateFromJson(area, b);
        return area;
    }

    /**
     * Parse JSON data fields into a DvirArea.
     *
     * @param obj the model object to initialize with the JSON data
     * @param map the map of JSON data
     * @return a DvirArea
     */
    protected DvirArea updateFromJson(DvirArea obj, Map<String, ? extends JsonElement> map) {
        DvirArea dvirArea = obj;
        for (Map.Entry<String, ? extends JsonElement> entry : map.entrySet()) {
            String key = entry.getKey();
            JsonElement value = entry.getValue();
            switch (key) {
                case "dvirFormId":
                    // The form's server ID is turned into the local form ID, the reverse of
                    // toJsonFields. A form not stored locally leaves the area's form ID as it was.
                    DvirForm form = dvirFormDbHelper.findByServerId(value.getAsLong());
                    if (form != null) dvirArea.setDvirFormId(form.getId());
                    break;
            }
        }
        return dvirArea;
    }

    /**
     * Convert the given type to JSON data for the specified fields.
     *
     * @param obj          the model object to convert to JSON data
     * @param customFields the fields required in the JSON data
     * @return a map of JSON elements by field name
     */
    protected Map<String, JsonElement> toJsonFields(DvirArea obj, List<String> customFields) {
        Map<String, JsonElement> map = new HashMap<>();
        DvirArea dvirArea = obj;
        for (String field : customFields) {
            switch (field.hashCode()) {
                case 1809974810:
                    if (field.equals("dvirFormId")) {
                        DvirForm model = dvirFormDbHelper.findById(dvirArea.getDvirFormId());
                        // The field is left out when the form is missing or its server ID is not
                        // positive. A form without a server ID is therefore never written as zero
                        // or a negative number.
                        if (model != null && model.getServerId() > 0) {
                            map.put(field, new JsonPrimitive(model.getServerId()));
                        }
                    }
                    break;
            }
        }

        return map;
    }
}

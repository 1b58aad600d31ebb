package app.api.adapter;

import app.gson.FieldSelectingTypeAdapterFactory;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.solnonia.vtlib.model.impl.JobSite;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Parse JobSite custom fields.
 */
public final class JobSiteParser extends FieldSelectingTypeAdapterFactory {

  public JobSiteParser() {
    super(JobSite.class);
    // One JSON name, "fields", holding an object of name to text pairs.
    addFields("fields");
  }

  @Override
  public Object applyFields(Object target, Map fields) {
    return parseCustomFields((JobSite) target, fields);
  }

  @Override
  public Map collectFields(Object target, List fieldNames) {
    return buildCustomFields((JobSite) target, fieldNames);
  }

  /**
   * Parse custom JobSite fields.
   *
   * @param jobSite JobSite to parse.
   * @param map     Map of fields to parse.
   */
  protected JobSite parseCustomFields(JobSite jobSite, Map<String, ? extends JsonElement> map) {
    Iterator it = map.entrySet().iterator();

    while (it.hasNext()) {
      Map.Entry entry = (Map.Entry) it.next();
      String key = (String) entry.getKey();
      JsonElement value = (JsonElement) entry.getValue();

      // A matching hash is confirmed with equals because different strings can share a hash code.
      switch (key.hashCode()) {
        case -1274708295:
          if (!key.equals("fields")) {
            break;
          }

          // The value must be a JSON object. Its entries are put onto the job site; fields already
          // there but absent from the object are not removed here.
          Iterator fieldIterator = value.getAsJsonObject().entrySet().iterator();

          while (fieldIterator.hasNext()) {
            Map.Entry fieldEntry = (Map.Entry) fieldIterator.next();
            String fieldName = (String) fieldEntry.getKey();
            JsonElement fieldValue = (JsonElement) fieldEntry.getValue();
            // JSON null becomes an empty string. Other values go through getAsString, so numbers
            // and booleans are stored as their text.
            String fieldValueStr = fieldValue == null || fieldValue.isJsonNull() ? "" : fieldValue.getAsString();
            jobSite.putField(fieldName, fieldValueStr);
          }
      }
    }

    return jobSite;
  }

  /**
   * Build custom JobSite fields.  Uses provided json names as control structure.
   *
   * @param jobSite      JobSite to build.
   * @param customFields Json names used to build fields.
   *
   * @return Map of json field names and their values extracted from the object.
   */
  protected Map<String, JsonElement> buildCustomFields(JobSite jobSite, List<String> customFields) {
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
        } while (fieldName.hashCode() != -1274708295 || !fieldName.equals("fields"));

        // Always written, as an empty object when the job site has no fields; getFields must not
        // return null.
        JsonObject fieldsObj = new JsonObject();

        for (Map.Entry<String, String> stringStringEntry : jobSite.getFields().entrySet()) {
          fieldsObj.addProperty(stringStringEntry.getKey(), stringStringEntry.getValue());
        }

        result.put(fieldName, fieldsObj);
      }
    }
  }
}

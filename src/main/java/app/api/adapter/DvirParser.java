/*
 * Converts the custom JSON fields of a DVIR to and from the model through the base factory's
 * applyFields and collectFields hooks. Parsing maps form server ids to stored forms and a
 * signature media id to a PNG in the signatures folder. Building writes form server ids and a
 * signature object with id, name and filename. Parsing reads signatureMediaId while building
 * writes signature, so the two directions use different names for the signature.
 */
package app.api.adapter;

import app.gson.FieldSelectingTypeAdapterFactory;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.solnonia.vtlib.media.Media;
import com.solnonia.vtlib.model.impl.Dvir;
import com.solnonia.vtlib.model.impl.DvirForm;
import com.solnonia.vtlib.provider.dvir.DvirAreaMediaDbHelper;
import com.solnonia.vtlib.provider.dvir.DvirFormProvider;
import com.solnonia.vtlib.util.DvirManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Parse Dvir custom fields.
 *
 * @property dvirUtil               Dvir util.
 * @property dvirFormDbHelper       Dvir form database helper.
 * @property dvirSignatureMediaDbHelper    Dvir signature media database helper.
 * @property parserUtils            Media utils.
 */
public final class DvirParser extends FieldSelectingTypeAdapterFactory {

	/**
	 * Gives the base file name the signature PNG is named after.
	 */
	private final DvirManager dvirUtil;
    /**
     * Resolves form server ids to stored forms while parsing.
     */
    private final DvirFormProvider dvirFormDbHelper;
    /**
     * Supplies the local id of a signature media already stored.
     */
    private final DvirAreaMediaDbHelper dvirSignatureMediaDbHelper;
    /**
     * Builds media objects placed in the signatures folder.
     */
    private final MediaFileManager parserUtils;

    public DvirParser(DvirManager dvirUtil, DvirFormProvider dvirFormDbHelper, DvirAreaMediaDbHelper dvirSignatureMediaDbHelper, MediaFileManager parserUtils) {
		super(Dvir.class);

		this.dvirUtil = dvirUtil;
        this.dvirFormDbHelper = dvirFormDbHelper;
        this.dvirSignatureMediaDbHelper = dvirSignatureMediaDbHelper;
        this.parserUtils = parserUtils;
		// Registers all three names, though parsing acts on dvirFormIds and signatureMediaId only
		// and building on dvirFormIds and signature only.
		addFields("dvirFormIds", "signatureMediaId", "signature");
	}

	@Override
	public Object applyFields(Object target, Map fields) {
		return parseCustomFields((Dvir) target, fields);
	}

	@Override
	public Map collectFields(Object target, List fieldNames) {
		return buildCustomFields((Dvir) target, fieldNames);
	}

    /**
     * Parse custom Dvir fields.
     *
     * @param dvir - Model to parse
     * @param map  - Map of fields to parse
     */
    protected Dvir parseCustomFields(Dvir dvir, Map<String, ? extends JsonElement> map) {
        // Keys without a matching case fall out of the switch and are ignored.
        Iterator it = map.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry entry = (Map.Entry) it.next();
            String key = (String) entry.getKey();
            JsonElement value = (JsonElement) entry.getValue();

            switch (key.hashCode()) {
                case 274644377:
                    if (!key.equals("dvirFormIds")) {
                        break;
                    }
                    // The value must be a JSON array of numbers; each one is read as a long server
                    // id.
                    JsonArray dvirFormIdArray = value.getAsJsonArray();
                    List dvirForms = (List) (new ArrayList());
                    Iterator formIdIterator = dvirFormIdArray.iterator();

                    while (formIdIterator.hasNext()) {
                        JsonElement dvirFormId = (JsonElement) formIdIterator.next();
                        long serverId = dvirFormId.getAsLong();
                        // Forms not stored locally are dropped, so ids [3, 9] with only 3 known
                        // give a one-form list.
                        DvirForm dvirForm = dvirFormDbHelper.findByServerId(serverId);
                        if (dvirForm != null) {
                            dvirForms.add(dvirForm);
                        }
                    }

                    // Replaces the whole form list, so an empty array clears it.
                    dvir.setDvirForms(dvirForms);
                    break;

                case 824922183:
                    if (!key.equals("signatureMediaId")) {
                        break;
                    }
                    long mediaId = value.getAsLong();
                    // For a base name "dvir_5" the signature file becomes "dvir_5.png".
                    String fileName = dvirUtil.getBaseFileName(dvir) + ".png";
                    // The media gets the given server id, a path in the signatures folder and,
                    // when already stored, its local id.
                    dvir.setSignature(parserUtils.findCachedMedia(dvirSignatureMediaDbHelper, mediaId, fileName));

            } // end switch
        }

        return dvir;
    }

    /**
     * Build custom Dvir fields.  Use given field names as control structure.
     *
     * @param dvir - Model providing values
     * @param customFields - json names to build
     *
     * @return Map of json names to JSON elements representing those field names.
     */
    protected Map<String, JsonElement> buildCustomFields(Dvir dvir, List<String> customFields) {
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

                    // The hash is matched first and equals confirms the name, since hashes can
                    // collide.
                    switch (fieldName.hashCode()) {
                        case 274644377:
                            if (!fieldName.equals("dvirFormIds")) {
                                break;
                            }

                            JsonArray dvirFormIdArray = new JsonArray();
                            // Expects the DVIR's form list to be present; an empty list writes an
                            // empty array.
                            Iterator formIterator = dvir.getDvirForms().iterator();

                            while (formIterator.hasNext()) {
                                DvirForm dvirForm = (DvirForm) formIterator.next();
                                // Forms with no positive server id are left out, so ids 0, 12 and
                                // -1 give [12].
                                if (dvirForm.getServerId() > 0L) {
                                    dvirFormIdArray.add((Number) dvirForm.getServerId());
                                }
                            }

                            result.put(fieldName, dvirFormIdArray);
                            break;
                        case 1073584312:
                            if (!fieldName.equals("signature")) {
                                break;
                            }

                            // With no signature the name is left out of the result.
                            Media signature = dvir.getSignature();
                            if (signature != null) {
                                JsonObject signatureObject = new JsonObject();
                                signatureObject.addProperty("id", (Number) signature.getServerId());
                                // Both name and filename carry the media's name.
                                signatureObject.addProperty("name", signature.getName());
                                signatureObject.addProperty("filename", signature.getName());
                                result.put(fieldName, signatureObject);
                            }
                    }
                }
            }
        }
    }
}

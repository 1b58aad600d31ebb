/*
 * Gson factory base that lets a subclass control a chosen set of top-level JSON fields of one
 * class, while Gson's next adapter for that class handles the rest. On write, MappedTypeAdapter
 * serializes with that delegate, asks collectFields for the chosen fields and swaps them into the
 * tree. On read, it pulls those fields out before the delegate sees the tree and passes them to
 * applyFields. Subclasses name the fields with addFields and override both hooks.
 */
package app.gson;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class FieldSelectingTypeAdapterFactory<C> implements TypeAdapterFactory {
    private final Class<? extends C> clazz;
    /**
     * Field names in the order added, duplicates allowed; MappedTypeAdapter passes this list to
     * collectFields.
     */
    final List<String> retainedFields = new ArrayList();

    public FieldSelectingTypeAdapterFactory(Class<? extends C> clazz) {
        this.clazz = clazz;
    }

    private TypeAdapter<C> createFieldAdapter(Gson gson, TypeToken<C> type) {
        // getDelegateAdapter skips this factory, so the delegate does not loop back into the same
        // adapter.
        TypeAdapter<C> delegate = gson.getDelegateAdapter(this, type);
        TypeAdapter<JsonElement> elementAdapter = gson.getAdapter(JsonElement.class);

        return new MappedTypeAdapter(this, delegate, elementAdapter);
    }

    @Override
    @SuppressWarnings("unchecked")
    public final <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {
        // Only the exact class matches; a subclass gets null, which tells Gson to try other
        // factories.
        return type.getRawType() == clazz ? (TypeAdapter<T>) createFieldAdapter(gson, (TypeToken<C>) type) : null;
    }

    protected final void addFields(String... fields) {
        java.util.Collections.addAll(this.retainedFields, fields);
    }

    protected Map<String, JsonElement> collectFields(C value, List<String> retainedFields) {
        // With this default no values are supplied, so injectFields removes every retained field
        // from the written JSON.
        return Collections.emptyMap();
    }

    protected C applyFields(C value, Map<String, JsonElement> fields) {
        return value;
    }

    // Removes the retained fields from the tree and returns the values they had
    @SuppressWarnings("unchecked")
    Map<String, JsonElement> extractFields(JsonElement tree) {
        JsonObject json = tree.getAsJsonObject();
        Map<String, JsonElement> fields = new HashMap();

        for (String fieldName : this.retainedFields) {
            // A field present as JSON null is still stored, because get returns a JsonNull element
            // for it; only a missing field is skipped.
            if (json.get(fieldName) != null) {
                fields.put(fieldName, json.get(fieldName));
            }
            // Removal happens in both cases, so the delegate never sees a retained field.
            json.remove(fieldName);
        }
        return fields;
    }

    // Replaces the retained fields of the tree with the given values
    @SuppressWarnings("unchecked")
    void injectFields(JsonElement originalTree, Map<String, JsonElement> nativeFields) {
        JsonObject json = originalTree.getAsJsonObject();

        for (String fieldName : this.retainedFields) {
            json.remove(fieldName);
            JsonElement value = nativeFields.get(fieldName);
            if (value != null) {
                json.add(fieldName, value);
            }
        }
    }
}

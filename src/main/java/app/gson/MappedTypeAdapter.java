/*
 * Gson adapter that runs a FieldSelectingTypeAdapterFactory's hooks around a delegate adapter. It
 * goes through a JsonElement tree in both directions, so the retained fields can be edited before
 * writing or after reading.
 */
package app.gson;

import com.google.gson.JsonElement;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.util.Map;

class MappedTypeAdapter<T> extends TypeAdapter<T> {
    final TypeAdapter<T> delegate;
    final TypeAdapter<JsonElement> elementAdapter;
    final FieldSelectingTypeAdapterFactory factory;

    MappedTypeAdapter(FieldSelectingTypeAdapterFactory factory, TypeAdapter<T> delegate, TypeAdapter<JsonElement> elementAdapter) {
        this.factory = factory;
        this.delegate = delegate;
        this.elementAdapter = elementAdapter;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void write(JsonWriter out, T value) throws IOException {
        if (value == null) {
            out.nullValue();
            return;
        }
        // The delegate's tree is built first so that injectFields can overwrite what it produced
        // for the retained fields.
        JsonElement tree = delegate.toJsonTree(value);
        FieldSelectingTypeAdapterFactory factory = this.factory;
        Map fields = factory.collectFields(value, factory.retainedFields);
        factory.injectFields(tree, fields);
        elementAdapter.write(out, tree);
    }

    @Override
    @SuppressWarnings("unchecked")
    public T read(JsonReader in) throws IOException {
        JsonElement tree = elementAdapter.read(in);
        // A JSON null returns null without calling the hooks.
        if (tree.isJsonNull()) {
            return null;
        }
        // Extraction has to run before fromJsonTree because it removes the retained fields from
        // the tree the delegate reads.
        Map<String, JsonElement> nativeValues = factory.extractFields(tree);
        T realObject = delegate.fromJsonTree(tree);
        return (T) factory.applyFields(realObject, nativeValues);
    }

}

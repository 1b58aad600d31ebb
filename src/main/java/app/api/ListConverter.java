/*
 * Converts JSON arrays in OkHttp responses into lists of one model class, and lists back into JSON
 * request bodies, all through Gson. A ListType describing List of the item class supplies the
 * element type that generic erasure hides from Gson, in both directions. parseResponse delegates
 * to parseBody, which owns and closes the response and wraps JSON syntax errors in
 * VtParseException.
 */
package app.api;

import app.network.ApiClient;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.solnonia.hos.model.IModel;
import com.solnonia.vtlib.exceptions.VtParseException;

import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.Collections;
import java.util.List;

public class ListConverter<T extends IModel> implements BodyConverter<List<T>> {
    
    private final Gson gson;
    /**
     * Element class given to ListType; Gson builds instances of this class for each array entry.
     */
    private final Class<? extends T> itemClass;
    
    public ListConverter(Class<? extends T> clazz, Gson gson) {
        this.itemClass = clazz;
        this.gson = gson;
    }
    
    @Override
    public List<T> parseResponse(Response response) {
        // The try-with-resources also closes the response; parseBody closes it as well.
        try (Response closeable = response) {
            return this.parseBody(closeable);
        }
    }
    
    @Override
    public List<T> parseBody(Response response) {
        List<T> emptyList;
        try {
            ResponseBody responseBody = response.body();
            if (responseBody != null) {
                // Gson reads the stream as List of itemClass, so {"id":1} entries become itemClass
                // instances rather than maps.
                List<T> list = this.gson.fromJson(responseBody.charStream(), new ListType<>(this.itemClass));
                return list;
            }
            // A response with no body yields an empty, immutable list instead of null.
            emptyList = Collections.emptyList();
        } catch (JsonSyntaxException exception) {
            throw new VtParseException("Error parsing JSON.", exception);
        } finally {
            // The response is closed on every path: after a parsed list, on the empty case, and
            // when parsing throws.
            response.close();
        }
        return emptyList;
    }
    
    /**
     * Uses the same ListType so serialisation follows the item class's fields, not only those of
     * the static element type.
     */
    public final String toJson(List<T> data) {
        String json = this.gson.toJson(data, new ListType<>(this.itemClass));
        return json;
    }
    
    @Override
    public RequestBody toRequestBody(List<T> data) {
        String json = this.toJson(data);
        // Encoded with ApiClient's JSON media type.
        RequestBody requestBody = RequestBody.create(ApiClient.Companion.getJsonMediaType(), json);
        return requestBody;
    }

    /** Type of a List whose elements are of the wrapped class, for Gson. */
    private static final class ListType<X> implements ParameterizedType {
        private final Class<X> elementClass;
        
        public ListType(Class<X> wrapped) {
            this.elementClass = wrapped;
        }

        @Override
        public Type[] getActualTypeArguments() {
            return new Type[]{this.elementClass};
        }

        @Override
        public Type getOwnerType() {
            // List is a top-level type, so it has no owner type.
            return null;
        }

        @Override
        public Type getRawType() {
            return List.class;
        }
    }
}

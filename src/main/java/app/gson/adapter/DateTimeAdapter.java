/*
 * Writes a Joda DateTime as its toString text and reads it back by passing that string to the
 * DateTime constructor.
 */
package app.gson.adapter;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

import org.joda.time.DateTime;

public class DateTimeAdapter implements JsonSerializer<DateTime>,JsonDeserializer<DateTime> {
    @Override
    public JsonElement serialize(DateTime src, Type typeOfSrc, JsonSerializationContext c) {
        return new JsonPrimitive(src.toString());
    }

    @Override
    public DateTime deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext c) {
        // The constructor parses ISO 8601 text; a non-primitive element or unparseable text
        // throws.
        return new DateTime(json.getAsJsonPrimitive().getAsString());
    }
}

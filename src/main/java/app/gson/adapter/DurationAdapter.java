/*
 * Writes a Joda Duration as its toString text, an ISO 8601 seconds-only period such as PT90.5S,
 * and reads it back through the String constructor.
 */
package app.gson.adapter;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

import org.joda.time.Duration;

public class DurationAdapter implements JsonSerializer<Duration>,JsonDeserializer<Duration> {
    @Override
    public JsonElement serialize(Duration src, Type typeOfSrc, JsonSerializationContext c) {
        return new JsonPrimitive(src.toString());
    }

    @Override
    public Duration deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext c) {
        // The constructor expects the same PT...S form that toString produces; other text is
        // rejected with an exception.
        return new Duration(json.getAsJsonPrimitive().getAsString());
    }
}

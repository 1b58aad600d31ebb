/*
 * Writes a Joda LocalTime as its ISO hour-minute-second-millisecond text and reads it back with
 * LocalTime.parse.
 */
package app.gson.adapter;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

import org.joda.time.LocalTime;

public class LocalTimeAdapter implements JsonSerializer<LocalTime>, JsonDeserializer<LocalTime> {
    @Override
    public JsonElement serialize(LocalTime time, Type typeOfSrc, JsonSerializationContext c) {
        return new JsonPrimitive(time.toString());
    }

    @Override
    public LocalTime deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext c) {
        // parse takes ISO time text, so values written by serialize read back unchanged; any other
        // text throws.
        return LocalTime.parse(json.getAsJsonPrimitive().getAsString());
    }
}

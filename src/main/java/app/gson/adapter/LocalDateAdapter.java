/*
 * Writes a Joda LocalDate as its ISO year-month-day text and reads it back with LocalDate.parse.
 */
package app.gson.adapter;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

import org.joda.time.LocalDate;

public class LocalDateAdapter implements JsonSerializer<LocalDate>,JsonDeserializer<LocalDate> {
    @Override
    public JsonElement serialize(LocalDate src, Type typeOfSrc, JsonSerializationContext c) {
        return new JsonPrimitive(src.toString());
    }

    @Override
    public LocalDate deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext c) {
        // parse takes ISO date text, so values written by serialize read back unchanged; any other
        // text throws.
        return LocalDate.parse(json.getAsJsonPrimitive().getAsString());
    }
}

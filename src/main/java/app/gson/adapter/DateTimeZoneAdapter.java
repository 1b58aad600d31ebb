/*
 * Writes a Joda DateTimeZone as its toString text, which is the zone ID, and reads it back with
 * DateTimeZone.forID.
 */
package app.gson.adapter;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

import org.joda.time.DateTimeZone;

public class DateTimeZoneAdapter implements JsonSerializer<DateTimeZone>,JsonDeserializer<DateTimeZone> {
    @Override
    public JsonElement serialize(DateTimeZone src, Type typeOfSrc, JsonSerializationContext c) {
        return new JsonPrimitive(src.toString());
    }

    @Override
    public DateTimeZone deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext c) {
        // An ID that forID does not recognise makes it throw IllegalArgumentException.
        return DateTimeZone.forID(json.getAsJsonPrimitive().getAsString());
    }
}

/*
 * Writes a JTS geometry as well-known text (WKT) and reads it back with a fresh WKTReader on each
 * call.
 */
package app.gson.adapter;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.io.ParseException;
import com.vividsolutions.jts.io.WKTReader;

import java.lang.reflect.Type;

public class GeometryAdapter implements JsonSerializer<Geometry>,JsonDeserializer<Geometry> {
    @Override
    public Geometry deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext c) {
        Geometry geometry = null;

        // Unparseable text only prints a stack trace, and the method returns null instead of
        // throwing, so callers can receive a null geometry.
        try {
            geometry = new WKTReader().read(json.getAsJsonPrimitive().getAsString());
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return geometry;
    }

    @Override
    public JsonElement serialize(Geometry src, Type typeOfSrc, JsonSerializationContext c) {
        // Geometry.toString gives the WKT form, so written values are ones deserialize can read.
        return new JsonPrimitive(src.toString());
    }
}

/*
 * Converts a driver calculation to and from a flat JSON object in which the calc's fields sit
 * beside the driver calc's own. Reading walks the object's keys into a Calc.Builder, wraps the
 * built calc in a DriverCalc, then sets the server id and the last-changed date. Writing
 * serializes the driver calc and its calc with a private Gson that honours @Expose flags, then
 * merges the calc fields in. It also swaps the local driver history id for its server id and wraps
 * violations under a DriverViolations key.
 */
package app.gson.adapter;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.solnonia.hos.model.ICalc;
import com.solnonia.hos.model.IDriverHistory;
import com.solnonia.hos.model.IDriverViolation;
import com.solnonia.hos.model.impl.DrivingRuleType;
import com.solnonia.vtlib.model.IDriverCalc;
import com.solnonia.vtlib.model.impl.Calc;
import com.solnonia.vtlib.model.impl.DriverCalc;
import com.solnonia.vtlib.model.impl.DriverViolation;
import com.solnonia.vtlib.provider.dao.DriverHistoryDao;
import com.solnonia.vtlib.util.EnumParser;

import java.lang.reflect.Type;
import java.util.Iterator;
import java.util.Map;
import java.util.SortedSet;
import java.util.TreeSet;

import org.joda.time.DateTime;

public class DriverCalcAdapter implements JsonSerializer<IDriverCalc>, JsonDeserializer<IDriverCalc> {
    private static final String TAG = "e";
    private final DriverHistoryDao driverHistoryDao;
    private final Gson gson;

    public DriverCalcAdapter(DriverHistoryDao driverHistoryDao) {
        this.driverHistoryDao = driverHistoryDao;

        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.registerTypeAdapter(DateTime.class, new DateTimeAdapter());
        gsonBuilder.addSerializationExclusionStrategy(new SerializeExclusion(this));
        gsonBuilder.addDeserializationExclusionStrategy(new DeserializeExclusion(this));

        this.gson = gsonBuilder.create();
    }

    @Override
    public IDriverCalc deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext c) {
        // Defaults kept when the JSON lacks those keys: time zero for the last-changed date and -1
        // for the server id.
        DateTime lastChangedDate = new DateTime(0);
        long serverId = -1;

        Calc.Builder builder = new Calc.Builder();

        for (Map.Entry<String, JsonElement> entry : json.getAsJsonObject().entrySet()) {
            switch (entry.getKey()) {
                case "breakResetTimestamp":
                    builder.withBreakResetTimestamp(new DateTime(entry.getValue().getAsString()));
                    break;
                case "cycleResetTimestamp":
                    builder.withCycleResetTimestamp(new DateTime(entry.getValue().getAsString()));
                    break;
                case "id":
                    serverId = entry.getValue().getAsLong();
                    break;
                case "shiftResetTimestamp":
                    builder.withShiftResetTimestamp(new DateTime(entry.getValue().getAsString()));
                    break;
                // accountId is read past and dropped, so it does not reach the unknown-field
                // warning.
                case "accountId":
                    break;
                case "userId":
                    builder.withUserServerId(entry.getValue().getAsLong());
                    break;
                case "driverHistoryId":
                    builder.withDriverHistoryId(entry.getValue().getAsLong());
                    break;
                case "lastChangedDate":
                    lastChangedDate = new DateTime(entry.getValue().getAsString());
                    break;
                case "violations":
                    // violations must be a JSON object. The DriverViolations array inside it is
                    // optional, and without it withViolations is never called.
                    JsonObject driverViolationsArray = entry.getValue().getAsJsonObject();

                    if (driverViolationsArray.has("DriverViolations")) {
                        // The TreeSet orders violations by their natural ordering, so two that
                        // compare equal collapse into one.
                        SortedSet<IDriverViolation> driverViolations = new TreeSet();
                        Iterator<JsonElement> iterator = driverViolationsArray.get("DriverViolations").getAsJsonArray().iterator();

                        while (iterator.hasNext()) {
                            IDriverViolation driverViolation;
                            JsonElement driverViolationObject = iterator.next();
                            JsonObject violationsObj = driverViolationObject.getAsJsonObject();

                            DrivingRuleType drivingRuleType = EnumParser.valueOfOrDefault(DrivingRuleType.class, violationsObj.get("drivingRuleType").getAsString(), DrivingRuleType.BREAK_DRIVE_HOURS);
                            // Each violation needs all six keys; get returns null for a missing
                            // key, and the call on it then fails.
                            String iconLabel = violationsObj.get("iconLabel").getAsString();
                            String message = violationsObj.get("message").getAsString();
                            DateTime timestamp = new DateTime(violationsObj.get("timestamp").getAsString());
                            String title = violationsObj.get("title").getAsString();
                            String toolTipText = violationsObj.get("toolTipText").getAsString();
                            driverViolation = new DriverViolation(iconLabel, drivingRuleType, message, timestamp, title, toolTipText);

                            driverViolations.add(driverViolation);
                        }

                        builder.withViolations(driverViolations);
                    }
                    break;
                default:
                    // Unknown keys are logged and skipped rather than failing the whole object.
                    Log.w(TAG, "Unknown field to deserialize: " + entry.getKey());
                    break;
            }
        }

        // The id and last-changed date go on the DriverCalc wrapper, not on the calc, so they are
        // set after building.
        DriverCalc driverCalc = new DriverCalc(builder.build());
        driverCalc.setLastChangedDate(lastChangedDate);
        driverCalc.setServerId(serverId);

        return driverCalc;
    }

    @Override
    public JsonElement serialize(IDriverCalc src, Type typeOfSrc, JsonSerializationContext c) {
        ICalc calc = src.getCalc();

        // The nested calc object is removed from the reflected output; its fields are added back
        // flat further down.
        JsonObject driverCalcJson = gson.toJsonTree(src).getAsJsonObject();
        driverCalcJson.remove("calc");

        JsonObject calcJson = gson.toJsonTree(calc).getAsJsonObject();

        // The local driver history id is replaced by its server id, or left out if it has none yet
        if (calcJson.has("driverHistoryId")) {
            // Example: a local id of 7 whose driver history has server id 42 is written as
            // driverHistoryId 42, while a server id of 0 leaves the key out.
            long id = calcJson.get("driverHistoryId").getAsLong();
            calcJson.remove("driverHistoryId");

            IDriverHistory driverHistory = this.driverHistoryDao.findById(Long.valueOf(id));

            if (driverHistory.getServerId() > 0) {
                calcJson.addProperty("driverHistoryId", Long.valueOf(driverHistory.getServerId()));
            }
        }

        // The calc fields are flattened into the driver calc; violations are wrapped in an object
        for (Map.Entry<String, JsonElement> entry : calcJson.entrySet()) {
            if (entry.getKey().equals("violations")) {
                // The calc's violations must serialize to an array, which is nested as violations
                // then DriverViolations, the same shape deserialize reads.
                JsonArray driverViolationsArray = entry.getValue().getAsJsonArray();
                JsonObject driverViolationsJson = new JsonObject();

                driverViolationsJson.add("DriverViolations", driverViolationsArray);
                driverCalcJson.add(entry.getKey(), driverViolationsJson);
            } else {
                // A calc key with the same name as a driver calc key overwrites it, because
                // JsonObject.add replaces an existing member.
                driverCalcJson.add(entry.getKey(), entry.getValue());
            }
        }

        return driverCalcJson;
    }
}

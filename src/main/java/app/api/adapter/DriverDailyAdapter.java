/*
 * Converts DriverDaily objects to and from a map of JSON elements keyed by field name, for the
 * names passed to addFields in the instance initializer. collectFields hands off to toJsonFields,
 * which writes each asset or user reference as a NameIdWrapper holding a name and a server ID.
 * applyFields hands off to updateFromJson, which turns those wrappers back into IAsset and IUser
 * models through the asset and user providers, with caches that last for one call. Both directions
 * use the same Gson instance and providers, which are set once in the constructor.
 */
package app.api.adapter;

import app.gson.FieldSelectingTypeAdapterFactory;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.solnonia.hos.model.IAsset;
import com.solnonia.hos.model.IUser;
import com.solnonia.hos.model.impl.Cycle;
import com.solnonia.hos.model.impl.HosException;
import com.solnonia.vtlib.model.impl.DriverDaily;
import com.solnonia.vtlib.model.impl.NameIdWrapper;
import com.solnonia.vtlib.provider.dao.AssetProvider;
import com.solnonia.vtlib.provider.dao.UserProvider;
import com.solnonia.vtlib.util.DateTimeParser;
import com.solnonia.vtlib.util.EnumParser;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.joda.time.DateTime;

/**
 * Handles JSON (de)serialization of DriverDaily model objects.
 *
 * @property assetDbHelper the AssetProvider
 * @property userDbHelper the UserProvider
 */
public final class DriverDailyAdapter extends FieldSelectingTypeAdapterFactory {
    /**
     * May be null; toAssetList then finds nothing, so every asset reference in the parsed JSON is
     * dropped.
     */
    private final AssetProvider assetDbHelper;
    /**
     * May be null; toUserList then finds nothing, so every co-driver reference in the parsed JSON
     * is dropped.
     */
    private final UserProvider userDbHelper;
    /**
     * Plain Gson used only to turn NameIdWrapper values and lists into JSON trees and back.
     */
    private final Gson gson;

    // Json fields init.
    {
        // Names handed to the base class; only those with a matching case in updateFromJson or
        // toJsonFields produce any effect.
        addFields(
                "caOffDutyDeferral",
                "coDrivers",
                "coDriverHistory",
                "exceptions",
                "fields",
                "vehicleName",
                "vehicleHistory",
                "vehicle",
                "trailerHistory",
                "trailersAttached"
        );
        addFields(
                "cycleUsa"
        );
    }

    public DriverDailyAdapter(AssetProvider assetProvider, UserProvider userProvider) {
        super(DriverDaily.class);
        this.assetDbHelper = assetProvider;
        this.userDbHelper = userProvider;
        this.gson = new Gson();
    }

    /**
     * Casts without checks, so a caller must pass a DriverDaily and a list of String names, or a
     * ClassCastException follows.
     */
    @Override
    public Map collectFields(Object t, List fields) {
        return toJsonFields((DriverDaily) t, fields);
    }

    /**
     * Changes the given DriverDaily in place and returns that same instance, not a copy.
     */
    @Override
    public Object applyFields(Object t1, Map b) {
        DriverDaily daily = (DriverDaily) t1;
        updateFromJson(daily, b);
        return daily;
    }

    /**
     * Parse JSON data fields into a DriverDaily.
     *
     * @param driverDailyArg the model object to initialize with the JSON data
     * @param map the map of JSON data
     * @return the DriverDaily
     */
    protected DriverDaily updateFromJson(DriverDaily driverDailyArg, Map<String, ? extends JsonElement> map) {
        // Created anew on each call and shared by all keys in the map, so a wrapper that appears
        // in both "vehicle" and "vehicleHistory" is fetched from the provider once.
        Map<NameIdWrapper, IAsset> assetsCache = new HashMap<>();
        Map<NameIdWrapper, IUser> userCache = new HashMap<>();

        DriverDaily driverDaily = driverDailyArg;

        // Keys are handled one at a time in the map's own order; names without a case fall to
        // default and are ignored.
        for (Map.Entry<String, ? extends JsonElement> entry : map.entrySet()) {
            String key = entry.getKey();
            JsonElement value = entry.getValue();
            switch (key) {
                case "exceptions":
                    // Expects a JSON string in the format HosException.Companion.serialize writes
                    // in toJsonFields.
                    driverDaily.setExceptions(HosException.Companion.deserialize(value.getAsString()));
                    break;
                case "cycleUsa": {
                    // Chooses the fallback given to EnumParser: for "NorthDakota60hr7days" or
                    // "NorthDakota70hr8days" it is NorthDakota70hr7days, for any other text, such
                    // as "Canada", it is US70hr8days.
                    Cycle defaultCycle = !Objects.equals(value.getAsString(), "NorthDakota60hr7days") && !Objects.equals(value.getAsString(), "NorthDakota70hr8days") ? Cycle.US70hr8days : Cycle.NorthDakota70hr7days;
                    Cycle enumCycle = EnumParser.valueOfOrDefault(Cycle.class, value.getAsString(), defaultCycle);
                    driverDaily.setCycleUsa(enumCycle);
                    break;
                }
                case "vehicle": {
                    // A single wrapper object is put into a one-element list so it can go through
                    // toAssetList; firstOrNull yields null when the lookup fails, so an unknown
                    // vehicle clears the current one.
                    NameIdWrapper nameAndId = gson.fromJson(value, NameIdWrapper.class);
                    List<IAsset> assets = toAssetList(kotlin.collections.CollectionsKt.mutableListOf(new NameIdWrapper[]{nameAndId}), assetsCache);
                    driverDaily.setVehicle(kotlin.collections.CollectionsKt.firstOrNull(assets));
                }
                    break;
                case "trailersAttached": {
                    // The token subclass carries the generic list type that Gson needs to build
                    // NameIdWrapper elements; its constructor is package-private, so it is created
                    // here in the same package.
                    List<NameIdWrapper> namesAndIds = gson.fromJson(value, new TrailersAttachedTypeToken().getType());
                    List<IAsset> assets = toAssetList(namesAndIds, assetsCache);
                    // Stored as a mutable copy, whereas the history lists below are stored as
                    // toAssetList returns them.
                    driverDaily.setTrailersAttached(kotlin.collections.CollectionsKt.toMutableList(assets));
                }
                    break;
                case "vehicleHistory": {
                    List<NameIdWrapper> namesAndIds = gson.fromJson(value, new VehicleHistoryTypeToken().getType());
                    // Entries that resolve to no asset are dropped, so the stored list can be
                    // shorter than the JSON array.
                    List<IAsset> assets = toAssetList(namesAndIds, assetsCache);
                    driverDaily.setVehicleHistory(assets);
                }
                    break;
                case "trailerHistory": {
                    List<NameIdWrapper> namesAndIds = gson.fromJson(value, new TrailerHistoryTypeToken().getType());
                    List<IAsset> assets = toAssetList(namesAndIds, assetsCache);
                    driverDaily.setTrailerHistory(assets);
                }
                    break;
                case "coDrivers": {
                    List<NameIdWrapper> namesAndIds = gson.fromJson(value, new CoDriversTypeToken().getType());
                    // Each wrapper is matched by server ID first, then by full name, through the
                    // user cache shared with "coDriverHistory".
                    List<IUser> users = toUserList(namesAndIds, userCache);
                    driverDaily.setCoDrivers(users);
                    break;
                }
                case "coDriverHistory": {
                    List<NameIdWrapper> namesAndIds = gson.fromJson(value, new CoDriverHistoryTypeToken().getType());
                    List<IUser> users = toUserList(namesAndIds, userCache);
                    driverDaily.setCoDriverHistory(users);
                    break;
                }
                case "fields": {
                    // Expects an array of objects, each with "name" and "value"; getAsJsonArray
                    // throws for a value that is not an array.
                    JsonArray fieldsArray = value.getAsJsonArray();
                    if (fieldsArray.isJsonArray()) {
                        Map<String, String> fields = parseFieldsArray(value.getAsJsonArray());
                        driverDaily.setFields(fields);
                    }
                    break;
                }
                case "caOffDutyDeferral": {
                    // A time of 1000 ms after the epoch or earlier is not stored, so a value that
                    // parses to the epoch (0 ms) leaves the existing deferral as it was.
                    DateTime offDutyDeferralInstant = DateTimeParser.parseDateTime(value.getAsString());
                    if (offDutyDeferralInstant.getMillis() > 1000) driverDaily.setCaOffDutyDeferral(offDutyDeferralInstant);
                    break;
                }
                default:
                    break;
            }
        }
        return driverDaily;
    }

    /**
     * Convert the given type to JSON data for the specified fields.
     *
     * @param driverDailyArg the model object to convert to JSON data
     * @param customFields the fields required in the JSON data
     * @return a map of JSON elements by field name
     */
    @SuppressWarnings("unchecked")
    protected Map<String, JsonElement> toJsonFields(DriverDaily driverDailyArg, List<String> customFields) {
        // Only requested names with a case below get an entry; empty exceptions, a null vehicle
        // and a null deferral produce no key at all.
        Map<String, JsonElement> map = new HashMap<>();
        DriverDaily driverDaily = driverDailyArg;
        for (String field : customFields) {
            IAsset it;
            // Branches on String.hashCode(), and each case confirms the name with equals, so a
            // different name with the same hash adds nothing.
            switch (field.hashCode()) {
                case -1274708295:
                    if (field.equals("fields"))
                        map.put(field, toFieldsArray(driverDaily.getFields()));
                    break;
                case -173066271:
                    if (field.equals("trailerHistory")) {
                        Iterable assets = driverDaily.getTrailerHistory();
                        // collectionSizeOrDefault gives the collection's size for presizing, or 10
                        // when the iterable is not a Collection; each asset becomes a wrapper of
                        // its name and server ID, the pair toAssetList looks up on read.
                        Collection wrappers = new ArrayList(kotlin.collections.CollectionsKt.collectionSizeOrDefault(assets, 10));
                        for (Object item : assets) {
                            it = (IAsset) item;
                            NameIdWrapper idWrapper = new NameIdWrapper(it.getName(), it.getServerId());
                            wrappers.add(idWrapper);
                        }
                        List<NameIdWrapper> data = (List<NameIdWrapper>) wrappers;
                        JsonElement jsonElement = gson.toJsonTree(data);
                        map.put(field, jsonElement);
                    }
                    break;
                case 58311624:
                    if (field.equals("vehicleHistory")) {
                        Iterable assets = driverDaily.getVehicleHistory();
                        Collection wrappers = new ArrayList(kotlin.collections.CollectionsKt.collectionSizeOrDefault(assets, 10));
                        for (Object item : assets) {
                            it = (IAsset) item;
                            NameIdWrapper idWrapper = new NameIdWrapper(it.getName(), it.getServerId());
                            wrappers.add(idWrapper);
                        }
                        List<NameIdWrapper> data = (List<NameIdWrapper>) wrappers;
                        JsonElement jsonElement = gson.toJsonTree(data);
                        map.put(field, jsonElement);
                    }
                    break;
                case 342069036:
                    if (field.equals("vehicle")) {
                        // No key is written for a null vehicle; on read an absent key leaves the
                        // vehicle alone, unlike a present but unresolvable one, which sets it to
                        // null.
                        it = driverDaily.getVehicle();
                        if (it != null) {
                            NameIdWrapper wrapper = new NameIdWrapper(it.getName(), it.getServerId());
                            JsonElement jsonElement = gson.toJsonTree(wrapper);
                            map.put(field, jsonElement);
                        }
                    }
                    break;
                case 657085284:
                    if (field.equals("trailersAttached")) {
                        Iterable assets = driverDaily.getTrailersAttached();
                        Collection wrappers = new ArrayList(kotlin.collections.CollectionsKt.collectionSizeOrDefault(assets, 10));
                        for (Object item : assets) {
                            it = (IAsset) item;
                            NameIdWrapper idWrapper = new NameIdWrapper(it.getName(), it.getServerId());
                            wrappers.add(idWrapper);
                        }
                        List<NameIdWrapper> data = (List<NameIdWrapper>) wrappers;
                        JsonElement jsonElement = gson.toJsonTree(data);
                        map.put(field, jsonElement);
                    }
                    break;
                case -604552515:
                    if (field.equals("cycleUsa"))
                        map.put(field, new JsonPrimitive(driverDaily.getCycleUsa().name()));
                    break;
                case 919103295:
                    if (field.equals("coDrivers")) {
                        Iterable users = driverDaily.getCoDrivers();
                        Collection wrappers = new ArrayList(kotlin.collections.CollectionsKt.collectionSizeOrDefault(users, 10));
                        for (Object item : users) {
                            IUser user = (IUser) item;
                            // Users are written with their full name, the text findByFullName
                            // matches when the list is parsed back.
                            NameIdWrapper idWrapper = new NameIdWrapper(user.getFullName(), user.getServerId());
                            wrappers.add(idWrapper);
                        }
                        List<NameIdWrapper> data = (List<NameIdWrapper>) wrappers;
                        JsonElement jsonElement = gson.toJsonTree(data);
                        map.put(field, jsonElement);
                    }
                    break;
                case -1314244092:
                    if (field.equals("exceptions") &&
                        driverDaily.getExceptions().size() > 0) {
                        String data = HosException.Companion.serialize(driverDaily.getExceptions());
                        map.put(field, new JsonPrimitive(data));
                    }
                    break;
                case 2119408192:
                    if (field.equals("coDriverHistory")) {
                        Iterable users = driverDaily.getCoDriverHistory();
                        Collection wrappers = new ArrayList(kotlin.collections.CollectionsKt.collectionSizeOrDefault(users, 10));
                        for (Object item : users) {
                            IUser user = (IUser) item;
                            NameIdWrapper idWrapper = new NameIdWrapper(user.getFullName(), user.getServerId());
                            wrappers.add(idWrapper);
                        }
                        List<NameIdWrapper> data = (List<NameIdWrapper>) wrappers;
                        JsonElement jsonElement = gson.toJsonTree(data);
                        map.put(field, jsonElement);
                    }
                    break;
                case 1930192690:
                    if (field.equals("caOffDutyDeferral") &&
                        driverDaily.getCaOffDutyDeferral() != null) {
                        // String.valueOf calls DateTime.toString, which in Joda-Time gives
                        // ISO-8601 text for DateTimeParser to read back.
                        map.put(field, new JsonPrimitive(String.valueOf(driverDaily.getCaOffDutyDeferral())));
                    }
                    break;
            }
        }
        return map;
    }

    /**
     * Parse a JSON data array into a Map.
     *
     * @param jsonArrayFields the data array
     * @return a Map containing the data fields
     */
    private Map<String, String> parseFieldsArray(JsonArray jsonArrayFields) {
        // Each element must be an object with "name" and "value" members; a later duplicate name
        // overwrites an earlier one, so [{"name":"a","value":"1"},{"name":"a","value":"2"}] gives
        // {a=2}.
        Map<String, String> parsedFields = new HashMap<>();
        int sizeArray = jsonArrayFields.size();
        for (int i = 0; i < sizeArray; i++) {
            JsonElement item = jsonArrayFields.get(i);
            JsonObject field = item.getAsJsonObject();
            String name = field.get("name").getAsString();
            String value = field.get("value").getAsString();
            parsedFields.put(name, value);
        }
        return parsedFields;
    }

    /**
     * Convert a Map of data fields into a JSON array.
     *
     * @param fields the data fields to parse
     * @return a JSON array of data fields
     */
    private JsonArray toFieldsArray(Map fields) {
        // Keys and values are cast to String, so any other type throws a ClassCastException; array
        // order follows the map's iteration order.
        JsonArray jsonArray = new JsonArray();
        for (Map.Entry field : (Iterable<Map.Entry>) fields.entrySet()) {
            String key = (String) field.getKey();
            String value = (String) field.getValue();
            JsonObject fieldItem = new JsonObject();
            fieldItem.addProperty("name", key);
            fieldItem.addProperty("value", value);
            jsonArray.add(fieldItem);
        }
        return jsonArray;
    }

    /**
     * Convert a List of NameIdWrapper into a List of IAsset entities.
     * Each wrapper is looked up by server ID, then by name; results, misses included, are cached.
     *
     * @param namesAndIds the List to convert
     * @param cache       the assets cache
     * @return converted list of assets
     */
    private List<IAsset> toAssetList(List<NameIdWrapper> namesAndIds, Map<NameIdWrapper, IAsset> cache) {
        // toList runs the whole sequence at once, and mapNotNull drops wrappers that resolve to
        // null. For a wrapper with name "T1" and ID 5: the cache is checked, then
        // findByServerId(5), and only if that misses, findByName("T1"); if both miss, the entry is
        // left out of the result.
        return kotlin.sequences.SequencesKt.toList(kotlin.sequences.SequencesKt.mapNotNull(kotlin.collections.CollectionsKt.asSequence(namesAndIds), (NameIdWrapper idNameWrapper) -> {
            IAsset asset = cache.get(idNameWrapper);
            IAsset found = null;
            if (asset == null) {
                AssetProvider dao = assetDbHelper;
                asset = (dao != null) ? dao.findByServerId(idNameWrapper.getId()) : null;
            }
            if (asset != null) {
                found = asset;
            } else {
                AssetProvider dao1 = assetDbHelper;
                if (dao1 != null) {
                    found = dao1.findByName(idNameWrapper.getName());
                }
            }
            cache.put(idNameWrapper, found);
            return found;
        }));
    }

    /**
     * Convert a List of NameIdWrapper into a List of IUser entities.
     * Each wrapper is looked up by server ID, then by full name; results, misses included, are cached.
     *
     * @param namesAndIds the list to convert
     * @param cache       the user cache
     * @return the converted list of users
     */
    private List<IUser> toUserList(List<NameIdWrapper> namesAndIds, Map<NameIdWrapper, IUser> cache) {
        // Same flow as toAssetList, but the second lookup is findByFullName, to match the full
        // name toJsonFields writes for users.
        return kotlin.sequences.SequencesKt.toList(kotlin.sequences.SequencesKt.mapNotNull(kotlin.collections.CollectionsKt.asSequence(namesAndIds), (NameIdWrapper idNameWrapper) -> {
            IUser user = cache.get(idNameWrapper);
            if (user == null) {
                UserProvider dao = userDbHelper;
                user = (dao != null) ? dao.findByServerId(idNameWrapper.getId()) : null;
            }
            if (user == null) {
                UserProvider dao1 = userDbHelper;
                user = (dao1 != null) ? dao1.findByFullName(idNameWrapper.getName()) : null;
            }

            cache.put(idNameWrapper, user);
            return user;
        }));
    }
}

/*
 * Parsing hook on FieldSelectingTypeAdapterFactory that converts five VbusData fields between
 * their JSON form and their local form. When parsing, parseVbusData turns the integer flags
 * ignition, seatBelt and ptoStatus into booleans, maps server ids for asset and driver history to
 * local row ids through the two DAOs, and then passes the object and map to the base applyFields.
 * When building JSON, collectCustomFields does the reverse: booleans become 1 or 0, and local ids
 * are looked up again to emit server ids. A value whose row or boolean is missing is left out
 * rather than written.
 */
package app.api.adapter;

import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.solnonia.hos.model.IAsset;
import com.solnonia.hos.model.IDriverHistory;
import com.solnonia.vtlib.model.impl.VbusData;
import com.solnonia.vtlib.provider.dao.AssetProvider;
import com.solnonia.vtlib.provider.dao.BaseDao;
import com.solnonia.vtlib.provider.dao.DriverHistoryDao;

import app.gson.FieldSelectingTypeAdapterFactory;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kotlin.jvm.internal.Intrinsics;

public final class VbusDataParser extends FieldSelectingTypeAdapterFactory {
    /**
     * Resolve server ids to local rows while parsing, and local ids back to server ids while
     * building JSON.
     */
    private final AssetProvider assetDbHelper;
    private final DriverHistoryDao driverHistoryDbHelper;

    @Override
    public Map collectFields(Object jsonObject, List list) {
        return collectCustomFields((VbusData) jsonObject, list);
    }

    public VbusDataParser(AssetProvider assetDbHelper, DriverHistoryDao driverHistoryDbHelper) {
        super(VbusData.class);
        Intrinsics.checkParameterIsNotNull(assetDbHelper, "assetDbHelper");
        Intrinsics.checkParameterIsNotNull(driverHistoryDbHelper, "driverHistoryDbHelper");
        this.assetDbHelper = assetDbHelper;
        this.driverHistoryDbHelper = driverHistoryDbHelper;
        // Names the five fields that parseVbusData and collectCustomFields handle; other names
        // fall through their switches untouched.
        addFields("assetId", "driverHistoryId", "ignition", "ptoStatus", "seatBelt");
    }

    @Override
    public Object applyFields(Object jsonObject, Map genericParsedMap) {
        return parseVbusData((VbusData) jsonObject, genericParsedMap);
    }

    protected VbusData parseVbusData(VbusData vbusData, Map<String, ? extends JsonElement> genericParsedMap) {
        Intrinsics.checkParameterIsNotNull(vbusData, "vbusData");
        Intrinsics.checkParameterIsNotNull(genericParsedMap, "map");
        for (Map.Entry<String, ? extends JsonElement> entry : genericParsedMap.entrySet()) {
            String name = entry.getKey();
            JsonElement value = entry.getValue();
            // Reset for each entry; the three flag cases clear it when the value is zero or
            // negative.
            boolean enabled = true;
            switch (name.hashCode()) {
                case -1515173395:
                    if (name.equals("ignition")) {
                        // Any positive integer counts as on: 2 gives true, while 0 or -1 gives
                        // false. A non-numeric value makes getAsInt throw.
                        if (value.getAsInt() <= 0) {
                            enabled = false;
                        }
                        vbusData.setIgnition(Boolean.valueOf(enabled));
                        break;
                    }
                    break;
                case -704776149:
                    if (name.equals("assetId")) {
                        // The JSON carries a server id, which is replaced by the local row id. For
                        // example, server id 500 found locally as row 12 stores 12. With no local
                        // row, assetId keeps its previous value.
                        IAsset asset = this.assetDbHelper.findByServerId(Long.valueOf(value.getAsLong()));
                        if (asset != null) {
                            vbusData.setAssetId(Long.valueOf(asset.getId()));
                            break;
                        }
                    }
                    break;
                case 889506992:
                    if (name.equals("seatBelt")) {
                        if (value.getAsInt() <= 0) {
                            enabled = false;
                        }
                        vbusData.setSeatBelt(Boolean.valueOf(enabled));
                        break;
                    }
                    break;
                case 1934839175:
                    if (name.equals("driverHistoryId")) {
                        // Same server-to-local mapping as assetId; an unknown driver history
                        // leaves the field unchanged.
                        IDriverHistory driverHistory = this.driverHistoryDbHelper.findByServerId(Long.valueOf(value.getAsLong()));
                        if (driverHistory != null) {
                            vbusData.setDriverHistoryId(Long.valueOf(driverHistory.getId()));
                            break;
                        }
                    }
                    break;
                case 1946112701:
                    if (name.equals("ptoStatus")) {
                        if (value.getAsInt() <= 0) {
                            enabled = false;
                        }
                        vbusData.setPtoStatus(Boolean.valueOf(enabled));
                        break;
                    }
                    break;
            }
        }
        // The base step runs after the custom fields are set and receives the same map.
        super.applyFields(vbusData, (Map<String, JsonElement>) genericParsedMap);
        Intrinsics.checkExpressionValueIsNotNull(vbusData, "super.parseCustomFields(vbusData, map)");
        return vbusData;
    }

    protected Map<String, JsonElement> collectCustomFields(VbusData vbusData, List<String> customFields) {
        Intrinsics.checkParameterIsNotNull(vbusData, "vbusData");
        Intrinsics.checkParameterIsNotNull(customFields, "customFields");
        // A HashMap, so the returned keys have no set order; the map is empty when none of the
        // listed fields has a value.
        Map<String, JsonElement> map = new HashMap();
        for (String key : customFields) {
            switch (key.hashCode()) {
                case -1515173395:
                    if (key.equals("ignition")) {
                        Boolean ignition = vbusData.getIgnition();
                        if (ignition != null) {
                            // Null flags are omitted; true is written as 1 and false as 0, which
                            // parseVbusData's > 0 test reads back unchanged.
                            map.put(key, new JsonPrimitive(Integer.valueOf(ignition.booleanValue() ? 1 : 0)));
                            break;
                        }
                    }
                    break;
                case -704776149:
                    // Reverse lookup: the local id is read back through the DAO to emit its server
                    // id, so row 12 with server id 500 writes 500. A missing local row leaves the
                    // key out.
                    if (key.equals("assetId") && vbusData.getAssetId() != null) {
                        BaseDao baseDao = this.assetDbHelper;
                        Long assetId = vbusData.getAssetId();
                        if (assetId != null) {
                            IAsset asset = (IAsset) baseDao.findById(assetId);
                            if (asset != null) {
                                map.put(key, new JsonPrimitive(Long.valueOf(asset.getServerId())));
                                break;
                            }
                        } else {
                            Intrinsics.throwNpe();
                            throw null;
                        }
                    }
                    break;
                case 889506992:
                    if (key.equals("seatBelt")) {
                        Boolean seatBelt = vbusData.getSeatBelt();
                        if (seatBelt != null) {
                            map.put(key, new JsonPrimitive(Integer.valueOf(seatBelt.booleanValue() ? 1 : 0)));
                            break;
                        }
                    }
                    break;
                case 1934839175:
                    // Same local-to-server mapping as assetId, applied to driver history.
                    if (key.equals("driverHistoryId") && vbusData.getDriverHistoryId() != null) {
                        BaseDao baseDao2 = this.driverHistoryDbHelper;
                        Long driverHistoryId = vbusData.getDriverHistoryId();
                        if (driverHistoryId != null) {
                            IDriverHistory driverHistory = (IDriverHistory) baseDao2.findById(driverHistoryId);
                            if (driverHistory != null) {
                                map.put(key, new JsonPrimitive(Long.valueOf(driverHistory.getServerId())));
                                break;
                            }
                        } else {
                            Intrinsics.throwNpe();
                            throw null;
                        }
                    }
                    break;
                case 1946112701:
                    if (key.equals("ptoStatus")) {
                        Boolean ptoStatus = vbusData.getPtoStatus();
                        if (ptoStatus != null) {
                            map.put(key, new JsonPrimitive(Integer.valueOf(ptoStatus.booleanValue() ? 1 : 0)));
                            break;
                        }
                    }
                    break;
            }
        }
        return map;
    }
}

/*
 * Converts vehicle bus readings between VbusData objects and table rows. fromCursor fills base
 * fields through fillModel and then reads each reading column through typed, mostly nullable
 * helpers. toContentValues starts from toBaseContentValues and writes the same columns back
 * through putValue. Both methods name each column by a string literal, so a column added or
 * renamed has to be changed in both places for a record to come back as it was stored.
 */
package com.solnonia.vtlib.provider.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.solnonia.vtlib.model.impl.VbusData;
import com.solnonia.vtlib.provider.VtContract;

public final class VbusDataProvider extends BaseDao<VbusData> {
    public VbusDataProvider(Context context) {
        super(context, VtContract.VbusDataTable.accessor.getUri(), VtContract.VbusDataTable.accessor.getColumns());
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(context, "context");
    }

    @Override
    public VbusData fromCursor(Cursor cursor) {
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(cursor, "cursor");
        VbusData vbusData = new VbusData();
        // Base fields come first; every column after this is specific to bus readings.
        fillModel(cursor, vbusData);
        // asset_id and driver_history_id are read as nullable longs, so a missing value stays null
        // on the model.
        vbusData.setAssetId(getNullableLong(cursor, "asset_id"));
        vbusData.setDriverHistoryId(getNullableLong(cursor, "driver_history_id"));
        vbusData.setBatteryVoltage(getDouble(cursor, "battery_voltage"));
        vbusData.setEngineSpeedRpm(getDouble(cursor, "engine_speed_rpm"));
        vbusData.setEngineCoolantTemp(getDouble(cursor, "engine_coolant_temp"));
        vbusData.setEngineOilPressure(getDouble(cursor, "engine_oil_pressure"));
        vbusData.setEngineTotalHours(getDouble(cursor, "engine_total_hours"));
        vbusData.setFuelEconomy(getDouble(cursor, "fuel_economy"));
        vbusData.setFuelTotalUsed(getDouble(cursor, "fuel_total_used"));
        vbusData.setFuelRate(getDouble(cursor, "fuel_rate"));
        vbusData.setHighResOdometer(getDouble(cursor, "high_res_odometer"));
        // ignition, pto_status and seat_belt are read as Boolean or null, keeping an unknown state
        // apart from false.
        vbusData.setIgnition(getBooleanOrNull(cursor, "ignition"));
        vbusData.setLatitude(getDouble(cursor, "latitude"));
        vbusData.setLongitude(getDouble(cursor, "longitude"));
        vbusData.setOdometer(getDouble(cursor, "odometer"));

        // parking_brake is read as a nullable long and narrowed to int, with null kept as null.
        Long parkingBrake = getNullableLong(cursor, "parking_brake");
        vbusData.setParkingBrake(parkingBrake != null ? (int) parkingBrake.longValue() : null);
        vbusData.setPtoStatus(getBooleanOrNull(cursor, "pto_status"));
        vbusData.setSeatBelt(getBooleanOrNull(cursor, "seat_belt"));
        vbusData.setThrottle(getDouble(cursor, "throttle"));
        // The timestamp may be absent, in which case the model gets null.
        vbusData.setTimestamp(getNullableDateTime(cursor, "timestamp"));

        // The current gear follows the same nullable long to int path as parking_brake.
        Long transGear = getNullableLong(cursor, "trans_current_gear");
        vbusData.setTransCurrentGear(transGear != null ? (int) transGear.longValue() : null);
        vbusData.setTripOdometer(getDouble(cursor, "trip_odometer"));
        Long userId = getNullableLong(cursor, "user_id");
        // Unlike the other id columns, a null user_id becomes 0 because the model holds a
        // primitive long.
        vbusData.setUserId(userId != null ? userId.longValue() : 0L);
        vbusData.setVehicleSpeed(getDouble(cursor, "vehicle_speed"));
        vbusData.setVin(getNullableString(cursor, "vin"));
        return vbusData;
    }

    @Override
    public ContentValues toContentValues(VbusData model) {
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(model, "model");
        ContentValues contentValues = toBaseContentValues(model);

        putValue(contentValues, "asset_id", model.getAssetId());
        putValue(contentValues, "battery_voltage", model.getBatteryVoltage());
        putValue(contentValues, "driver_history_id", model.getDriverHistoryId());
        putValue(contentValues, "engine_coolant_temp", model.getEngineCoolantTemp());
        putValue(contentValues, "engine_oil_pressure", model.getEngineOilPressure());
        putValue(contentValues, "engine_speed_rpm", model.getEngineSpeedRpm());
        putValue(contentValues, "engine_total_hours", model.getEngineTotalHours());
        putValue(contentValues, "fuel_economy", model.getFuelEconomy());
        putValue(contentValues, "fuel_rate", model.getFuelRate());
        putValue(contentValues, "fuel_total_used", model.getFuelTotalUsed());
        putValue(contentValues, "high_res_odometer", model.getHighResOdometer());
        putValue(contentValues, "ignition", model.getIgnition());
        putValue(contentValues, "latitude", model.getLatitude());
        putValue(contentValues, "longitude", model.getLongitude());
        putValue(contentValues, "odometer", model.getOdometer());
        putValue(contentValues, "parking_brake", model.getParkingBrake());
        putValue(contentValues, "pto_status", model.getPtoStatus());
        putValue(contentValues, "seat_belt", model.getSeatBelt());
        putValue(contentValues, "timestamp", model.getTimestamp());
        putValue(contentValues, "throttle", model.getThrottle());
        putValue(contentValues, "trip_odometer", model.getTripOdometer());
        putValue(contentValues, "trans_current_gear", model.getTransCurrentGear());
        // getUserId returns a primitive long, boxed here before it is passed to putValue like the
        // other values.
        putValue(contentValues, "user_id", Long.valueOf(model.getUserId()));
        putValue(contentValues, "vehicle_speed", model.getVehicleSpeed());
        putValue(contentValues, "vin", model.getVin());

        return contentValues;
    }
}

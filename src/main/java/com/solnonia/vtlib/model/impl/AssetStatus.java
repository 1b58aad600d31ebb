/*
 * Holds one vehicle status reading: event time, position, total odometer in kilometres and total
 * engine hours, tied to a user and a vehicle asset. Gson maps the JSON names userId and assetId
 * onto userServerId and vehicleAssetId, and the alias getters at the end read the same fields
 * under other names. Engine hours start at a zero Duration, while the event time has no default
 * and must be set before it is read.
 */
package com.solnonia.vtlib.model.impl;

import com.google.gson.annotations.SerializedName;

import kotlin.jvm.internal.Intrinsics;

import org.joda.time.DateTime;
import org.joda.time.Duration;

public final class AssetStatus extends Model {
    public DateTime eventTime;
    private double latitude;
    private double longitude;
    @SerializedName("userId")
    private long userServerId;
    @SerializedName("assetId")
    private long vehicleAssetId;
    private double totalOdometerKm;
    private Duration totalEngineHours = new Duration(0);

    public final DateTime getEventTime() {
        DateTime eventTime = this.eventTime;
        if (eventTime != null) {
            return eventTime;
        }
        // Always throws UninitializedPropertyAccessException, so the throw null below is never
        // reached.
        Intrinsics.throwUninitializedPropertyAccessException("eventTime");
        throw null;
    }

    public final double getLatitude() {
        return this.latitude;
    }

    public final void setVehicleAssetId(long vehicleAssetId) {
        this.vehicleAssetId = vehicleAssetId;
    }

    public final void setUserServerId(long userServerId) {
        this.userServerId = userServerId;
    }

    public final void setEventTime(DateTime dateTime) {
        // Rejects null, so this setter cannot reset the time to the unset state.
        Intrinsics.checkParameterIsNotNull(dateTime, "<set-?>");
        this.eventTime = dateTime;
    }

    public final void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public final void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    /**
     * Also rejects null, so engine hours stay a Duration, starting from zero.
     */
    public final void setTotalEngineHours(Duration duration) {
        Intrinsics.checkParameterIsNotNull(duration, "<set-?>");
        this.totalEngineHours = duration;
    }

    public final long getUserServerId() {
        return this.userServerId;
    }

    public final Duration getTotalEngineHours() {
        return this.totalEngineHours;
    }

    public final void setTotalOdometerKm(double totalOdometerKm) {
        this.totalOdometerKm = totalOdometerKm;
    }

    public final double getTotalOdometerKm() {
        return this.totalOdometerKm;
    }

    public final double getLongitude() {
        return this.longitude;
    }

    public final long getVehicleAssetId() {
        return this.vehicleAssetId;
    }

    // Names the vehicle-bus handler and the adapter use for the same fields.
    public final Duration getEngineHours() {
        return getTotalEngineHours();
    }

    public final double getOdometer() {
        return getTotalOdometerKm();
    }

    public final DateTime getTimestamp() {
        return getEventTime();
    }

    /**
     * getAssetId and setAssetId are one more pair of names for vehicleAssetId, the field Gson
     * fills from assetId.
     */
    public final long getAssetId() {
        return getVehicleAssetId();
    }

    public final void setAssetId(long vehicleAssetId) {
        setVehicleAssetId(vehicleAssetId);
    }
}

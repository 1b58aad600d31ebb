/*
 * A mutable record of one connection status over a span bounded by begin and end timestamps, tied
 * to an asset id and a user id. All of its state is held in plain getters and setters.
 */
package com.solnonia.vtlib.model.impl;

import com.google.gson.annotations.SerializedName;

import org.joda.time.DateTime;

public final class DeviceManagerConnectionStatus extends Model {
    /**
     * A boxed Long, so it may be null, whereas userServerId is a primitive that defaults to 0.
     */
    private Long assetId;
    private DateTime beginTimestamp;
    private ConnectionStatus connectionStatus;
    private DateTime endTimestamp;
    /**
     * Gson maps this field to the JSON key userId.
     */
    @SerializedName("userId")
    private long userServerId;

    public final Long getAssetId() {
        return this.assetId;
    }

    public final void setAssetId(Long assetId) {
        this.assetId = assetId;
    }

    public final DateTime getBeginTimestamp() {
        return this.beginTimestamp;
    }

    public final void setBeginTimestamp(DateTime dateTime) {
        this.beginTimestamp = dateTime;
    }

    public final DateTime getEndTimestamp() {
        return this.endTimestamp;
    }

    public final void setEndTimestamp(DateTime dateTime) {
        this.endTimestamp = dateTime;
    }

    public final ConnectionStatus getConnectionStatus() {
        return this.connectionStatus;
    }

    public final void setConnectionStatus(ConnectionStatus connectionStatus) {
        this.connectionStatus = connectionStatus;
    }

    public final long getUserServerId() {
        return this.userServerId;
    }

    public final void setUserServerId(long userServerId) {
        this.userServerId = userServerId;
    }
}

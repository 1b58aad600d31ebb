/*
 * Holds a fixed record of an ELD malfunction event. It stores a begin time and an optional end
 * time, a description, an event type, an optional driver-history UUID, and vehicle asset and user
 * server ids, on top of Model's bookkeeping fields. Every constructor takes its values from the
 * nested Builder. Callers fill a Builder through setters or chained with* calls, and build()
 * copies each field into the new object's final fields. Builder(EldMalfunction) copies all values
 * back into a Builder. To make an edited copy, build a Builder from an existing instance, change
 * it, and build again.
 */
package com.solnonia.vtlib.model.impl;

import com.google.gson.annotations.SerializedName;
import com.solnonia.hos.model.impl.EventType;
import com.solnonia.hos.model.impl.RestState;

import java.util.UUID;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import org.joda.time.DateTime;

public final class EldMalfunction extends Model {

    @SerializedName("assetId")
    private final long vehicleAssetId;

    @SerializedName("userId")
    private final long userServerId;

    /**
     * Set only by the Builder: defaults to the epoch, DateTime(0), when no begin time is given.
     */
    private final DateTime beginTimestamp;
    private final String description;
    /**
     * May be null. The Builder has no default for it, and its plain setter accepts null.
     */
    private final UUID driverHistoryUUID;
    private final EventType eventType;
    /**
     * May be null. This is the case while the malfunction has no end, or whenever the Builder
     * never set it.
     */
    private final DateTime endTimestamp;

    /**
     * Model's setLastChangedDate and setRestState throw on null, so the Builder must hold non-null
     * values for both. Its defaults and null-checking setters keep them non-null.
     */
    private EldMalfunction(Builder builder) {
        super();
        setId(builder.getId());
        setVersionNum(builder.getVersionNum());
        setServerId(builder.getServerId());
        setLastChangedDate(builder.getLastChangedDate());
        setRestState(builder.getRestState());
        this.beginTimestamp = builder.getBeginTimestamp();
        this.description = builder.getDescription();
        this.driverHistoryUUID = builder.getDriverHistoryUuid();
        this.eventType = builder.getEventType();
        this.endTimestamp = builder.getEndTimestamp();
        this.userServerId = builder.getUserServerId();
        this.vehicleAssetId = builder.getVehicleAssetId();
    }

    public final DateTime getEndTimestamp() {
        return this.endTimestamp;
    }

    public final EventType getEventType() {
        return this.eventType;
    }

    public final long getUserServerId() {
        return this.userServerId;
    }

    public final DateTime getBeginTimestamp() {
        return this.beginTimestamp;
    }

    public final String getDescription() {
        return this.description;
    }

    public final UUID getDriverHistoryUuid() {
        return this.driverHistoryUUID;
    }

    public final long getVehicleAssetId() {
        return this.vehicleAssetId;
    }

    /**
     * Entry point used by build(). The marker argument is ignored, and build() passes null for it.
     */
    public EldMalfunction(Builder builder, DefaultConstructorMarker marker) {
        this(builder);
    }

    /**
     * Gives an instance with the Builder defaults: versionNum 1, epoch timestamps, RestState.NONE,
     * an empty description, EventType.OffDuty, ids 0, and a null end time and UUID.
     */
    public EldMalfunction() {
        this(new Builder());
    }

    /**
     * Mutable holder for every field of the result. It keeps no link to the objects it builds, so
     * it can be changed and reused after build().
     */
    public static final class Builder {

        private long userServerId;
        private long vehicleAssetId;
        private long id;
        private long versionNum;
        private long serverId;
        private DateTime lastChangedDate;
        private RestState restState;
        private DateTime beginTimestamp;
        private String description;
        private UUID driverHistoryUuid;
        private EventType eventType;
        private DateTime endTimestamp;

        public final long getId() {
            return this.id;
        }

        public final void setId(long value) {
            this.id = value;
        }

        public final long getVersionNum() {
            return this.versionNum;
        }

        public final void setVersionNum(long versionNum) {
            this.versionNum = versionNum;
        }

        public final long getServerId() {
            return this.serverId;
        }

        public final void setServerId(long value) {
            this.serverId = value;
        }

        public final DateTime getLastChangedDate() {
            return this.lastChangedDate;
        }

        /**
         * This setter, and the ones for restState, beginTimestamp, description and eventType,
         * throw on null. setDriverHistoryUuid and setEndTimestamp accept null, so they are the way
         * to clear those two optional fields.
         */
        public final void setLastChangedDate(DateTime value) {
            Intrinsics.checkParameterIsNotNull(value, "<set-?>");
            this.lastChangedDate = value;
        }

        public final RestState getRestState() {
            return this.restState;
        }

        public final void setRestState(RestState value) {
            Intrinsics.checkParameterIsNotNull(value, "<set-?>");
            this.restState = value;
        }

        public final DateTime getBeginTimestamp() {
            return this.beginTimestamp;
        }

        public final void setBeginTimestamp(DateTime value) {
            Intrinsics.checkParameterIsNotNull(value, "<set-?>");
            this.beginTimestamp = value;
        }

        public final String getDescription() {
            return this.description;
        }

        public final void setDescription(String value) {
            Intrinsics.checkParameterIsNotNull(value, "<set-?>");
            this.description = value;
        }

        public final UUID getDriverHistoryUuid() {
            return this.driverHistoryUuid;
        }

        public final void setDriverHistoryUuid(UUID value) {
            this.driverHistoryUuid = value;
        }

        public final EventType getEventType() {
            return this.eventType;
        }

        public final void setEventType(EventType value) {
            Intrinsics.checkParameterIsNotNull(value, "<set-?>");
            this.eventType = value;
        }

        public final DateTime getEndTimestamp() {
            return this.endTimestamp;
        }

        public final void setEndTimestamp(DateTime value) {
            this.endTimestamp = value;
        }

        public final long getUserServerId() {
            return this.userServerId;
        }

        public final void setUserServerId(long value) {
            this.userServerId = value;
        }

        public final long getVehicleAssetId() {
            return this.vehicleAssetId;
        }

        public final void setVehicleAssetId(long value) {
            this.vehicleAssetId = value;
        }

        public final Builder withRestState(RestState value) {
            Intrinsics.checkParameterIsNotNull(value, "value");
            this.restState = value;
            return this;
        }

        public final Builder withBeginTimestamp(DateTime value) {
            Intrinsics.checkParameterIsNotNull(value, "value");
            this.beginTimestamp = value;
            return this;
        }

        public final Builder withDescription(String value) {
            Intrinsics.checkParameterIsNotNull(value, "value");
            this.description = value;
            return this;
        }

        /**
         * Unlike setDriverHistoryUuid, this chained form rejects null.
         */
        public final Builder withDriverHistoryUuid(UUID value) {
            Intrinsics.checkParameterIsNotNull(value, "value");
            this.driverHistoryUuid = value;
            return this;
        }

        public final Builder withEventType(EventType value) {
            Intrinsics.checkParameterIsNotNull(value, "value");
            this.eventType = value;
            return this;
        }

        /**
         * Rejects null. Use setEndTimestamp(null) to clear an end time already set on this
         * Builder.
         */
        public final Builder withEndTimestamp(DateTime value) {
            Intrinsics.checkParameterIsNotNull(value, "value");
            this.endTimestamp = value;
            return this;
        }

        /**
         * Copies the Builder's current values. Changing the Builder afterwards does not affect the
         * returned object.
         */
        public final EldMalfunction build() {
            return new EldMalfunction(this, (DefaultConstructorMarker) null);
        }

        public final Builder withVehicleAssetId(long value) {
            this.vehicleAssetId = value;
            return this;
        }

        public final Builder withUserServerId(long value) {
            this.userServerId = value;
            return this;
        }

        // Shorter names the compliance tests and the parser use; their lastSyncTime is the
        // vehicle's asset id and their session id the user's server id.
        public final Builder beginTimestamp(DateTime value) { return withBeginTimestamp(value); }
        public final Builder endTimestamp(DateTime value) { return withEndTimestamp(value); }
        public final Builder description(String value) { return withDescription(value); }
        public final Builder eventType(EventType value) { return withEventType(value); }
        public final Builder restState(RestState value) { return withRestState(value); }
        public final Builder vehicleAssetId(long value) { return withVehicleAssetId(value); }
        /**
         * This alias and vehicleAssetId(long) write the same field, so whichever runs later wins.
         * For example, vehicleAssetId(5) followed by lastSyncTime(9) builds with asset id 9.
         */
        public final Builder lastSyncTime(long vehicleAssetId) { return withVehicleAssetId(vehicleAssetId); }
        public final Builder sessionId(long userServerId) { return withUserServerId(userServerId); }

        /**
         * Defaults give every non-null field a value, so build() succeeds on a fresh Builder.
         */
        public Builder() {
            this.versionNum = 1L;
            this.lastChangedDate = new DateTime(0L);
            this.restState = RestState.NONE;
            this.beginTimestamp = new DateTime(0L);
            this.description = "";
            this.eventType = EventType.OffDuty;
        }

        /**
         * Defaults are written first and then overwritten with m's values. For example, an m with
         * versionNum 3 yields a Builder with versionNum 3, not 1. A null end time or UUID in m is
         * copied as null.
         */
        public Builder(EldMalfunction m) {
            super();
            Intrinsics.checkParameterIsNotNull(m, "m");
            this.versionNum = 1L;
            this.lastChangedDate = new DateTime(0L);
            this.restState = RestState.NONE;
            this.beginTimestamp = new DateTime(0L);
            this.description = "";
            this.eventType = EventType.OffDuty;
            this.id = m.getId();
            this.versionNum = m.getVersionNum();
            this.serverId = m.getServerId();
            this.lastChangedDate = m.getLastChangedDate();
            this.restState = m.getRestState();
            this.beginTimestamp = m.getBeginTimestamp();
            this.description = m.getDescription();
            this.driverHistoryUuid = m.getDriverHistoryUuid();
            this.eventType = m.getEventType();
            this.endTimestamp = m.getEndTimestamp();
            this.userServerId = m.getUserServerId();
            this.vehicleAssetId = m.getVehicleAssetId();
        }
    }
}

/*
 * Captures a read-only snapshot of a driver's status. It holds available break, cycle, drive and
 * shift durations, the current event type and time, the gainTime values, the next violation and
 * its time, position, heading, speed, odometer, fuel level, software versions and two vehicle
 * flags. Values are gathered in a mutable Builder through void setters. build() passes the Builder
 * to the private constructor, which reads each field through the Builder's getters into a final
 * field. Six of those getters throw when their field is unset, so eventTime, eventType and the
 * four gainTime fields must be set before build(). Every other field may stay null, 0 or false.
 */
package com.solnonia.vtlib.model.impl;

import com.google.gson.annotations.SerializedName;
import com.solnonia.hos.model.impl.EventType;
import com.solnonia.hos.model.impl.GpsSource;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import org.joda.time.DateTime;
import org.joda.time.Duration;

public final class DriverStatus extends Model {
    /**
     * Gson maps accountServerId to the JSON key accountId and userServerId to userId. The other
     * fields keep their own names.
     */
    @SerializedName("accountId")
    private final long accountServerId;
    /**
     * assetId and fuelLevel are boxed and may be null. heading, the coordinates, odometerKm and
     * speedKph are primitives that read 0 when never set, and the two flags read false.
     */
    private final Long assetId;
    private final Duration availableBreak;
    private final Duration availableCycle;
    private final Duration availableDrive;
    private final Duration availableShift;
    private final DateTime eventTime;
    private final EventType eventType;
    private final Integer fuelLevel;
    private final Duration gainTimeHowMuch;
    private final Duration gainTimeHowMuchNextDay;
    private final DateTime gainTimeWhen;
    private final String gainTimeWhich;
    private final GpsSource gpsSource;
    private final int heading;
    private final double latitude;
    private final double longitude;
    private final String location;
    private final String mobileOSVersion;
    private final String nextViolation;
    private final DateTime nextViolationTimestamp;
    private final double odometerKm;
    private final String softwareVersion;
    private final double speedKph;
    @SerializedName("userId")
    private final long userServerId;
    private final boolean vbusConnected;
    private final boolean vehiclePowerOn;

    /**
     * Of the Model base fields, only the id is copied. Reading eventTime, eventType and the four
     * gainTime values goes through throwing getters, so construction fails with
     * UninitializedPropertyAccessException if any of them was left unset.
     */
    private DriverStatus(Builder builder) {
        setId(builder.getId());
        accountServerId = builder.getAccountServerId();
        assetId = builder.getAssetId();
        availableBreak = builder.getAvailableBreak();
        availableCycle = builder.getAvailableCycle();
        availableDrive = builder.getAvailableDrive();
        availableShift = builder.getAvailableShift();
        eventTime = builder.getEventTime();
        eventType = builder.getEventType();
        fuelLevel = builder.getFuelLevel();
        gainTimeHowMuch = builder.getGainTimeHowMuch();
        gainTimeHowMuchNextDay = builder.getGainTimeHowMuchNextDay();
        gainTimeWhen = builder.getGainTimeWhen();
        gainTimeWhich = builder.getGainTimeWhich();
        gpsSource = builder.getGpsSource();
        heading = builder.getHeading();
        latitude = builder.getLatitude();
        longitude = builder.getLongitude();
        location = builder.getLocation();
        mobileOSVersion = builder.getMobileOSVersion();
        nextViolation = builder.getNextViolation();
        nextViolationTimestamp = builder.getNextViolationTimestamp();
        odometerKm = builder.getOdometerKm();
        softwareVersion = builder.getSoftwareVersion();
        speedKph = builder.getSpeedKph();
        userServerId = builder.getUserServerId();
        vbusConnected = builder.isVbusConnected();
        vehiclePowerOn = builder.isVehiclePowerOn();
    }

    /**
     * build() calls this constructor. The marker argument is ignored and may be null.
     */
    public DriverStatus(Builder builder, DefaultConstructorMarker marker) {
        this(builder);
    }

    /**
     * Accessors only, because every field is final. A changed status needs a new Builder and
     * another build().
     */
    public final DateTime getGainTimeWhen() {
        return this.gainTimeWhen;
    }

    public final double getOdometerKm() {
        return this.odometerKm;
    }

    public final String getGainTimeWhich() {
        return this.gainTimeWhich;
    }

    public final int getHeading() {
        return this.heading;
    }

    public final GpsSource getGpsSource() {
        return this.gpsSource;
    }

    public final DateTime getEventTime() {
        return this.eventTime;
    }

    public final String getMobileOSVersion() {
        return this.mobileOSVersion;
    }

    public final DateTime getNextViolationTimestamp() {
        return this.nextViolationTimestamp;
    }

    public final String getSoftwareVersion() {
        return this.softwareVersion;
    }

    public final boolean isVbusConnected() {
        return this.vbusConnected;
    }

    public final boolean isVehiclePowerOn() {
        return this.vehiclePowerOn;
    }

    public final double getLatitude() {
        return this.latitude;
    }

    public final String getNextViolation() {
        return this.nextViolation;
    }

    public final EventType getEventType() {
        return this.eventType;
    }

    public final String getLocation() {
        return this.location;
    }

    public final long getUserServerId() {
        return this.userServerId;
    }

    public final long getAccountServerId() {
        return this.accountServerId;
    }

    public final Long getAssetId() {
        return this.assetId;
    }

    public final double getLongitude() {
        return this.longitude;
    }

    public final Duration getAvailableBreak() {
        return this.availableBreak;
    }

    public final Duration getAvailableCycle() {
        return this.availableCycle;
    }

    public final double getSpeedKph() {
        return this.speedKph;
    }

    public final Duration getAvailableDrive() {
        return this.availableDrive;
    }

    public final Duration getAvailableShift() {
        return this.availableShift;
    }

    public final Integer getFuelLevel() {
        return this.fuelLevel;
    }

    public final Duration getGainTimeHowMuch() {
        return this.gainTimeHowMuch;
    }

    public final Duration getGainTimeHowMuchNextDay() {
        return this.gainTimeHowMuchNextDay;
    }

    /**
     * Mutable holder filled by its setters. They return void rather than this, so each value is
     * set in its own statement instead of a chain. Every field has a setter.
     */
    public static final class Builder {
        private long accountServerId;
        private Long assetId;
        private Duration availableBreak;
        private Duration availableCycle;
        private Duration availableDrive;
        private Duration availableShift;
        /**
         * These six fields are public, so callers may also assign them directly. Direct assignment
         * skips the setters' null check, and a null left here makes the matching getter throw
         * during build().
         */
        public DateTime eventTime;
        public EventType eventType;
        private Integer fuelLevel;
        public Duration gainTimeHowMuch;
        public Duration gainTimeHowMuchNextDay;
        public DateTime gainTimeWhen;
        public String gainTimeWhich;
        private GpsSource gpsSource;
        private int heading;
        /**
         * Passed to Model's setId by the DriverStatus constructor, and 0 when never set.
         */
        private long id;
        private double latitude;
        private String location;
        private double longitude;
        private String mobileOSVersion;
        private String nextViolation;
        private DateTime nextViolationTimestamp;
        private double odometerKm;
        private String softwareVersion;
        private double speedKph;
        private long userServerId;
        private boolean vbusConnected;
        private boolean vehiclePowerOn;

        public final long getUserServerId() {
            return this.userServerId;
        }

        public final boolean isVbusConnected() {
            return this.vbusConnected;
        }

        public final boolean isVehiclePowerOn() {
            return this.vehiclePowerOn;
        }

        public final void setAccountServerId(long accountServerId) {
            this.accountServerId = accountServerId;
        }

        public final void setId(long id) {
            this.id = id;
        }

        public final void setMobileOSVersion(String mobileOSVersion) {
            this.mobileOSVersion = mobileOSVersion;
        }

        public final Duration getAvailableBreak() {
            return this.availableBreak;
        }

        public final Duration getAvailableCycle() {
            return this.availableCycle;
        }

        public final Duration getAvailableDrive() {
            return this.availableDrive;
        }

        public final Duration getAvailableShift() {
            return this.availableShift;
        }

        /**
         * Returns the value, or throws UninitializedPropertyAccessException naming eventTime. The
         * Kotlin call always throws, so the throw null after it is never reached and only gives
         * Java a path that ends the method.
         */
        public final DateTime getEventTime() {
            DateTime eventTime = this.eventTime;
            if (eventTime != null) {
                return eventTime;
            } else {
                Intrinsics.throwUninitializedPropertyAccessException("eventTime");
                throw null;
            }
        }

        /**
         * Same unset check as getEventTime, this time naming eventType.
         */
        public final EventType getEventType() {
            EventType eventType = this.eventType;
            if (eventType != null) {
                return eventType;
            } else {
                Intrinsics.throwUninitializedPropertyAccessException("eventType");
                throw null;
            }
        }

        /**
         * Returns null when no level was set, unlike the primitive getters below, which give 0.
         */
        public final Integer getFuelLevel() {
            return this.fuelLevel;
        }

        /**
         * The four gainTime getters apply the same unset check, each naming its own field in the
         * exception.
         */
        public final Duration getGainTimeHowMuch() {
            Duration gainTimeHowMuch = this.gainTimeHowMuch;
            if (gainTimeHowMuch != null) {
                return gainTimeHowMuch;
            } else {
                Intrinsics.throwUninitializedPropertyAccessException("gainTimeHowMuch");
                throw null;
            }
        }

        public final Duration getGainTimeHowMuchNextDay() {
            Duration gainTimeHowMuchNextDay = this.gainTimeHowMuchNextDay;
            if (gainTimeHowMuchNextDay != null) {
                return gainTimeHowMuchNextDay;
            } else {
                Intrinsics.throwUninitializedPropertyAccessException("gainTimeHowMuchNextDay");
                throw null;
            }
        }

        public final DateTime getGainTimeWhen() {
            DateTime gainTimeWhen = this.gainTimeWhen;
            if (gainTimeWhen != null) {
                return gainTimeWhen;
            } else {
                Intrinsics.throwUninitializedPropertyAccessException("gainTimeWhen");
                throw null;
            }
        }

        public final String getGainTimeWhich() {
            String gainTimeWhich = this.gainTimeWhich;
            if (gainTimeWhich != null) {
                return gainTimeWhich;
            } else {
                Intrinsics.throwUninitializedPropertyAccessException("gainTimeWhich");
                throw null;
            }
        }

        public final GpsSource getGpsSource() {
            return this.gpsSource;
        }

        public final int getHeading() {
            return this.heading;
        }

        public final long getId() {
            return this.id;
        }

        public final double getLatitude() {
            return this.latitude;
        }

        public final String getLocation() {
            return this.location;
        }

        public final double getLongitude() {
            return this.longitude;
        }

        public final String getMobileOSVersion() {
            return this.mobileOSVersion;
        }

        public final String getNextViolation() {
            return this.nextViolation;
        }

        public final DateTime getNextViolationTimestamp() {
            return this.nextViolationTimestamp;
        }

        public final double getOdometerKm() {
            return this.odometerKm;
        }

        public final String getSoftwareVersion() {
            return this.softwareVersion;
        }

        public final double getSpeedKph() {
            return this.speedKph;
        }

        /**
         * null is accepted here and carried into the status unchanged.
         */
        public final void setAssetId(Long assetId) {
            this.assetId = assetId;
        }

        public final long getAccountServerId() {
            return this.accountServerId;
        }

        public final Long getAssetId() {
            return this.assetId;
        }

        /**
         * The four available-duration setters accept null, and the status then holds a null
         * Duration for that value.
         */
        public final void setAvailableShift(Duration availableShift) {
            this.availableShift = availableShift;
        }

        /**
         * Rejects null up front, so a missing gain time surfaces at this call rather than later
         * during build().
         */
        public final void setGainTimeHowMuch(Duration gainTimeHowMuch) {
            Intrinsics.checkParameterIsNotNull(gainTimeHowMuch, "<set-?>");
            this.gainTimeHowMuch = gainTimeHowMuch;
        }

        public final void setGainTimeHowMuchNextDay(Duration gainTimeHowMuchNextDay) {
            Intrinsics.checkParameterIsNotNull(gainTimeHowMuchNextDay, "<set-?>");
            this.gainTimeHowMuchNextDay = gainTimeHowMuchNextDay;
        }

        public final void setAvailableBreak(Duration availableBreak) {
            this.availableBreak = availableBreak;
        }

        public final void setAvailableCycle(Duration availableCycle) {
            this.availableCycle = availableCycle;
        }

        public final void setAvailableDrive(Duration availableDrive) {
            this.availableDrive = availableDrive;
        }

        public final void setNextViolation(String nextViolation) {
            this.nextViolation = nextViolation;
        }

        public final void setSoftwareVersion(String softwareVersion) {
            this.softwareVersion = softwareVersion;
        }

        /**
         * Rejects null, so once this setter has run, getEventTime no longer throws.
         */
        public final void setEventTime(DateTime eventTime) {
            Intrinsics.checkParameterIsNotNull(eventTime, "<set-?>");
            this.eventTime = eventTime;
        }

        public final void setGainTimeWhen(DateTime gainTimeWhen) {
            Intrinsics.checkParameterIsNotNull(gainTimeWhen, "<set-?>");
            this.gainTimeWhen = gainTimeWhen;
        }

        public final void setNextViolationTimestamp(DateTime nextViolationTimestamp) {
            this.nextViolationTimestamp = nextViolationTimestamp;
        }

        /**
         * No range check: negative, NaN or infinite speeds pass through to speedKph unchanged. The
         * coordinate, heading and odometer setters behave the same way.
         */
        public final void setSpeedKph(double speedKph) {
            this.speedKph = speedKph;
        }

        /**
         * Rejects null, and after this call getEventType returns the value instead of throwing.
         */
        public final void setEventType(EventType eventType) {
            Intrinsics.checkParameterIsNotNull(eventType, "<set-?>");
            this.eventType = eventType;
        }

        public final void setLongitude(double longitude) {
            this.longitude = longitude;
        }

        public final void setOdometerKm(double odometerKm) {
            this.odometerKm = odometerKm;
        }

        public final void setFuelLevel(Integer fuelLevel) {
            this.fuelLevel = fuelLevel;
        }

        public final void setLocation(String location) {
            this.location = location;
        }

        public final void setUserServerId(long userServerId) {
            this.userServerId = userServerId;
        }

        /**
         * Rejects null. Setting this is one of the six steps build() requires.
         */
        public final void setGainTimeWhich(String gainTimeWhich) {
            Intrinsics.checkParameterIsNotNull(gainTimeWhich, "<set-?>");
            this.gainTimeWhich = gainTimeWhich;
        }

        public final void setVehiclePowerOn(boolean vehiclePowerOn) {
            this.vehiclePowerOn = vehiclePowerOn;
        }

        public final void setGpsSource(GpsSource gpsSource) {
            this.gpsSource = gpsSource;
        }

        public final void setHeading(int heading) {
            this.heading = heading;
        }

        public final void setLatitude(double latitude) {
            this.latitude = latitude;
        }

        public final void setVbusConnected(boolean vbusConnected) {
            this.vbusConnected = vbusConnected;
        }

        /**
         * Each call creates a new status from the current values, so the Builder can be changed
         * and built again. The Joda DateTime and Duration objects are immutable and are shared by
         * reference.
         */
        public final DriverStatus build() {
            return new DriverStatus(this, null);
        }
    }
}

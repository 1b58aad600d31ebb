/*
 * Holds one driver log event: stored fields saying when, where and how the event happened, plus
 * transient fields that calculation code fills in later and that serialization skips. Records are
 * usually made through the nested Builder, either from its defaults or from another
 * IDriverHistory, and the private constructor moves each builder value in through the public
 * setters. copy() makes a new instance that also carries part of the transient calculation state.
 * equals and hashCode define identity over stored and calculated fields alike, and compareTo
 * orders records by event time, then valid-begin time, then event type. The one-line methods at
 * the end map IDriverHistory's other names onto the same fields.
 */
package com.solnonia.vtlib.model.impl;

import com.google.gson.annotations.SerializedName;
import com.solnonia.hos.model.ICalc;
import com.solnonia.hos.model.IDriverHistory;
import com.solnonia.hos.model.IDriverViolation;
import com.solnonia.hos.model.impl.EventType;
import com.solnonia.hos.model.impl.GpsSource;
import com.solnonia.hos.model.impl.OdometerSource;
import com.solnonia.hos.model.impl.RecordOrigin;
import com.solnonia.hos.model.impl.RecordStatus;
import com.solnonia.hos.model.impl.RegulationMode;
import com.solnonia.hos.model.impl.RestState;
import com.solnonia.hos.model.impl.State;
import com.solnonia.vtlib.util.extensions.DateTimeUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.UUID;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.DoubleCompanionObject;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;
import org.jetbrains.annotations.NotNull;
import org.joda.time.DateTime;
import org.joda.time.Duration;
import org.joda.time.Interval;
import org.joda.time.LocalDate;

/**
 * Inherited setters from Model carry the id, server id, version number, last-changed date and rest
 * state. Gson skips every transient field by default and builds through the public no-argument
 * constructor, so those fields keep their initial values. Java deserialization does not run this
 * class's constructor, so the same fields come back null, zero or false; that includes the final
 * rejected-ids set.
 */
public class DriverHistory extends Model implements Serializable, IDriverHistory, Comparable<IDriverHistory> {
    private DateTime autoEventEndTimestamp;
    /**
     * Intervals supplied by calculation code; isInVbusConnection scans this list. It starts as a
     * mutable ArrayList, but setVbusConnectionSpanList replaces it with whatever list is passed
     * in. copy() does not carry it over.
     */
    transient private List<Interval> vbusConnectionSpanList = new ArrayList<>();
    transient private List<Interval> yardMovesSpanList = new ArrayList<>();
    transient private List<Interval> personalUseSpanList = new ArrayList<>();
    /**
     * Unlike the other span lists, this starts as Kotlin's shared read-only empty list, so add()
     * on it throws UnsupportedOperationException. Code that has spans to record must first install
     * its own list with setAgricultureSpans.
     */
    transient private List<Interval> agricultureSpans = CollectionsKt.emptyList();
    /**
     * Not checked anywhere here; it is passed through the Builder, copy(), equals and hashCode
     * like the other stored fields.
     */
    private int certificationCount;
    private LocalDate certificationDate;
    //must not be null
    private long changeRequestedBy;
    private String changeRequestedByName;
    //must not be null, but can be empty
    private List<Long> coDriverUserIds = CollectionsKt.emptyList();
    //must not be null, but can be empty
    private List<String> coDriverUsernames = CollectionsKt.emptyList();
    /**
     * Also written by setChecksum, the interface name for this value.
     */
    private int dataCheck;
    private boolean isDiagnosticIndicator;
    //must not be null
    private double distanceLastGpsKm;
    @SuppressWarnings("unused")
    transient private Duration canDoubleDip;
    //must not be null
    private Duration engineHours = new Duration(0);
    /**
     * Boxed, so it can be null when no sequence number has been assigned. getSequenceId and
     * setEventSequenceId read and write it under the interface's names.
     */
    private Long eventSequenceIdentifier;
    //must not be null, but can be empty
    private String editReason = "";
    //must not be null
    public transient DateTime endTimestamp;
    //must not be null
    public DateTime eventTime;
    //must not be null
    public EventType eventType;
    private State state;
    /**
     * Not set by the Builder, not copied by copy() and not part of equals or hashCode, so it lives
     * only on the instance that calculation code set it on.
     */
    transient private boolean isAgricultureException;
    private GpsSource gpsSource;
    private double latitude;
    private double longitude;
    //must not be null, but can be empty
    private String location = "";
    private boolean isMalfunctionIndicator;
    /**
     * Not copied and not compared, so it is per-instance working state only.
     */
    transient private DateTime lastStateBorderCrossedTimestamp;
    //must not be null, but can be empty
    private String note = "";
    //must not be null
    private RecordOrigin recordOrigin = RecordOrigin.Driver;
    //must not be null
    private RecordStatus recordStatus = RecordStatus.Active;
    //must not be null
    private RegulationMode regulationMode = RegulationMode.AOBRD;
    //must not be null
    transient private double endOdometerKm = DoubleCompanionObject.INSTANCE.getNaN();
    /**
     * The starting odometer. getStartOdometer returns this value, while the end value lives in the
     * transient field above.
     */
    private double odometerKm;
    @SuppressWarnings("all")
    transient private boolean isPersonalConveyance;
    @SuppressWarnings("all")
    @SerializedName(value = "driverEdit")
    private boolean isDriverEdit;
    private String shippingDocsManifestNo;
    private double speedKph;
    private String trailerNumbers;
    /**
     * Gson maps this field to the JSON key userId. getUserId and setUserId below are interface
     * aliases for it.
     */
    @SerializedName(value = "userId")
    private long userServerId;
    //must not be null
    private String username = "";
    /**
     * Gson maps this field to the JSON key assetId.
     */
    @SerializedName(value = "assetId")
    private long vehicleAssetId;
    //must not be null
    private String vin = "";
    private DateTime deletedAt;
    private UUID relatedUuid;
    private UUID uuid;
    /**
     * The Builder has no slot for this flag, so every built or no-argument instance starts true.
     * Only setUseCycleReset or copy() changes it.
     */
    private boolean useCycleReset = true;
    transient private boolean isYardMoves;
    /**
     * Each instance gets its own Calc built with default settings. copy() replaces it with
     * getCalc().copy() rather than sharing it, and equals compares it, so two records whose
     * calculations differ are unequal.
     */
    transient private ICalc calc = new Calc.Builder().build();
    transient private Duration elapsedEngineHours = Duration.ZERO;
    /**
     * Transient, yet the Builder sets it through accumulatedDistance. It survives building and
     * copy(), but not serialization.
     */
    transient private double accumulatedOdometerKm;
    /**
     * Neither copy() nor the Builder transfers this; it has to be set again on each instance.
     */
    transient private IDriverViolation nextViolation;

    public OdometerSource getOdometerSource() {
        return odometerSource;
    }

    private OdometerSource odometerSource;

    /**
     * Reached only from Builder.build(). Each builder value is assigned through the public setter
     * of the same field. Fields the builder has no slot for, such as the span lists, calc,
     * useCycleReset, endTimestamp, endOdometerKm and the personal-conveyance and yard-moves flags,
     * keep their field initializers.
     */
    @SuppressWarnings("unchecked")
    private DriverHistory(Builder builder) {
        setId(builder.getId());
        setVersionNum(builder.getVersionNum());
        setServerId(builder.getServerId());
        setLastChangedDate(builder.getLastChangedDate());
        setRestState(builder.getRestState());
        setAutoEventEndTimestamp(builder.getAutoEventEndTimestamp());
        setCertificationCount(builder.getCertificationCount());
        setCertificationDate(builder.getCertificationDate());
        setChangeRequestedBy(builder.getChangeRequestedBy());
        setChangeRequestedByName(builder.getChangeRequestedByName());
        setCoDriverUserIds(builder.getCoDriverUserIds());
        setCoDriverUsernames(builder.getCoDriverUsernames());
        setDataCheck(builder.getDataCheck());
        setDiagnosticIndicator(builder.isDiagnosticIndicator());
        setDistanceLastGpsKm(builder.getDistanceLastGpsKm());
        setEditReason(builder.getEditReason());
        setEngineHours(builder.getEngineHours());
        setEventSequenceIdentifier(builder.getEventSequenceIdentifier());
        setEventTime(builder.getEventTime());
        setEventType(builder.getEventType());
        setGpsSource(builder.getGpsSource());
        setLatitude(builder.getLatitude());
        setLongitude(builder.getLongitude());
        setLocation(builder.getLocation());
        setMalfunctionIndicator(builder.isMalfunctionIndicator());
        setNote(builder.getNote());
        setOdometerKm(builder.getOdometerKm());
        setOdometerSource(builder.getOdometerSource());
        setRecordOrigin(builder.getRecordOrigin());
        setRecordStatus(builder.getRecordStatus());
        setRegulationMode(builder.getRegulationMode());
        setRelatedUuid(builder.getRelatedUuid());
        setShippingDocsManifestNo(builder.getShippingDocsManifestNo());
        setSpeedKph(builder.getSpeedKph());
        setState(builder.getState());
        setTrailerNumbers(builder.getTrailerNumbers());
        setUserServerId(builder.getUserServerId());
        setUsername(builder.getUsername());
        setVehicleAssetId(builder.getVehicleAssetId());
        setVin(builder.getVin());
        setDeletedAt(builder.getDeletedAt());
        setDriverEdit(builder.isDriverEdited());
        setUuid(builder.getUuid());
        setValidBeginTime(builder.getValidBeginTime());
        setValidEndTime(builder.getValidEndTime());
        // Read from the builder's field directly, because the Builder has no getter for it.
        setAccumulatedOdometerKm(builder.accumulatedOdometerKm);
    }

    /**
     * Leaves every field at its declared default, including a null eventTime, eventType and
     * validBeginTime. compareTo and isAffectingDutyStatus need those set before they are called.
     */
    public DriverHistory() {
    }

    public boolean isYardMoves() {
        return isYardMoves;
    }

    public double getEndOdometerKm() {
        return endOdometerKm;
    }

    public RegulationMode getRegulationMode() {
        return regulationMode;
    }

    public double getOdometerKm() {
        return odometerKm;
    }

    public String getVin() {
        return vin;
    }

    public String getShippingDocsManifestNo() {
        return shippingDocsManifestNo;
    }

    public GpsSource getGpsSource() {
        return gpsSource;
    }

    public DateTime getEventTime() {
        return eventTime;
    }

    public EventType getEventType() {
        return eventType;
    }

    public State getState() {
        return state;
    }

    public String getLocation() {
        return location;
    }

    public String getUsername() {
        return username;
    }

    public boolean isPersonalConveyance() {
        return isPersonalConveyance;
    }

    public boolean isDriverEdit() {
        return isDriverEdit;
    }

    public UUID getUuid() {
        return uuid;
    }

    public DateTime getValidEndTime() {
        return validEndTime;
    }

    public List<String> getCoDriverUsernames() {
        return coDriverUsernames;
    }

    public String getNote() {
        return note;
    }

    public Long getEventSequenceIdentifier() {
        return eventSequenceIdentifier;
    }

    public long getChangeRequestedBy() {
        return changeRequestedBy;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public Duration getEngineHours() {
        return engineHours;
    }

    public Duration getElapsedEngineHours() {
        return elapsedEngineHours;
    }

    public String getEditReason() {
        return editReason;
    }

    public int getDataCheck() {
        return dataCheck;
    }

    public double getAccumulatedOdometerKm() {
        return accumulatedOdometerKm;
    }

    public DateTime getLastStateBorderCrossedTimestamp() {
        return lastStateBorderCrossedTimestamp;
    }

    public DateTime getValidBeginTime() {
        return validBeginTime;
    }

    public void setEndTimestamp(DateTime endTimestamp) {
        this.endTimestamp = endTimestamp;
    }

    public DateTime getEndTimestamp() {
        return endTimestamp;
    }

    public String getTrailerNumbers() {
        return trailerNumbers;
    }

    /**
     * Returns the live list, not a copy, so changes made through it show on this record. Adding
     * works only while it holds a mutable list.
     */
    public List<Interval> getVbusConnectionSpanList() {
        return vbusConnectionSpanList;
    }

    public List<Interval> getYardMovesSpanList() {
        return yardMovesSpanList;
    }

    public List<Interval> getAgricultureSpans() {
        return agricultureSpans;
    }

    public RecordStatus getRecordStatus() {
        return recordStatus;
    }

    /**
     * Measures from eventTime up to endTimestamp through getDurationUntil, so both methods share
     * the same limiting step.
     */
    public Duration getDurationToEnd() {
        return getDurationUntil(getEndTimestamp());
    }

    public double getDistanceLastGpsKm() {
        return distanceLastGpsKm;
    }

    public List<Long> getCoDriverUserIds() {
        return coDriverUserIds;
    }

    public RecordOrigin getRecordOrigin() {
        return recordOrigin;
    }

    public IDriverViolation getNextViolation() {
        return nextViolation;
    }

    public ICalc getCalc() {
        return calc;
    }

    public Duration getCanDoubleDip() {
        return canDoubleDip;
    }

    public double getSpeedKph() {
        return speedKph;
    }

    public UUID getRelatedUuid() {
        return relatedUuid;
    }

    public List<Interval> getPersonalUseSpanList() {
        return personalUseSpanList;
    }

    public boolean isAgricultureException() {
        return isAgricultureException;
    }

    public DateTime getAutoEventEndTimestamp() {
        return autoEventEndTimestamp;
    }

    public int getCertificationCount() {
        return certificationCount;
    }

    public LocalDate getCertificationDate() {
        return certificationDate;
    }

    public boolean isDiagnosticIndicator() {
        return isDiagnosticIndicator;
    }

    public boolean isMalfunctionIndicator() {
        return isMalfunctionIndicator;
    }

    public long getUserServerId() {
        return userServerId;
    }

    public long getVehicleAssetId() {
        return vehicleAssetId;
    }

    public DateTime getDeletedAt() {
        return deletedAt;
    }

    /**
     * Final and insertion-ordered with no duplicates: adding ids 7, 3, 7 leaves [7, 3]. The getter
     * and getRejectedUserIds hand out this live set, and copy() adds its elements into the new
     * record's own set.
     */
    private final transient LinkedHashSet<Long> rejectedByUserServerIds = new LinkedHashSet<>();
    /**
     * Second sort key in compareTo, which throws if it is null when event times tie. The Builder
     * defaults it to the moment the Builder was created.
     */
    public DateTime validBeginTime;

    public LinkedHashSet<Long> getRejectedByUserServerIds() {
        return rejectedByUserServerIds;
    }

    private DateTime validEndTime;

    // ****** SETTERS ******* //

    public void setAutoEventEndTimestamp(DateTime autoEventEndTimestamp) {
        this.autoEventEndTimestamp = autoEventEndTimestamp;
    }

    public void setCertificationCount(int certCount) {
        this.certificationCount = certCount;
    }

    public void setCertificationDate(LocalDate certDate) {
        this.certificationDate = certDate;
    }

    public void setChangeRequestedBy(long changeRequestedBy) {
        this.changeRequestedBy = changeRequestedBy;
    }

    /**
     * Stores the caller's list reference itself. Later changes to that list show on this record,
     * and a null here breaks the must-not-be-null rule on the field.
     */
    public void setCoDriverUserIds(List<Long> coDriverUserIds) {
        this.coDriverUserIds = coDriverUserIds;
    }

    public void setCoDriverUsernames(List<String> coDriverUsernames) {
        this.coDriverUsernames = coDriverUsernames;
    }

    public void setDataCheck(int dataCheck) {
        this.dataCheck = dataCheck;
    }

    public void setDiagnosticIndicator(boolean diagnosticIndicator) {
        this.isDiagnosticIndicator = diagnosticIndicator;
    }

    public void setDistanceLastGpsKm(double distance) {
        this.distanceLastGpsKm = distance;
    }

    public void setCanDoubleDip(Duration canDoubleDip) {
        this.canDoubleDip = canDoubleDip;
    }

    public void setEngineHours(Duration engineHours) {
        this.engineHours = engineHours;
    }

    public void setEventSequenceIdentifier(Long eventSequenceIdentifier) {
        this.eventSequenceIdentifier = eventSequenceIdentifier;
    }

    public void setEventTime(DateTime eventTime) {
        this.eventTime = eventTime;
    }

    public void setValidBeginTime(DateTime validBeginTime) {
        this.validBeginTime = validBeginTime;
    }

    public void setValidEndTime(DateTime validEndTime) {
        this.validEndTime = validEndTime;
    }

    public void setEventType(EventType eventType) {
        this.eventType = eventType;
    }

    public void setGpsSource(GpsSource gpsSource) {
        this.gpsSource = gpsSource;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public void setMalfunctionIndicator(boolean malfunctionIndicator) {
        this.isMalfunctionIndicator = malfunctionIndicator;
    }

    public void setLastStateBorderCrossedTimestamp(DateTime lastStateBorderCrossedTimestamp) {
        this.lastStateBorderCrossedTimestamp = lastStateBorderCrossedTimestamp;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public void setOdometerKm(double odometer) {
        this.odometerKm = odometer;
    }

    public void setOdometerSource(OdometerSource source) {
        this.odometerSource = source;
    }

    public void setPersonalConveyance(boolean isPersonalConveyance) {
        this.isPersonalConveyance = isPersonalConveyance;
    }

    public void setAgricultureException(boolean isAgricultureException) {
        this.isAgricultureException = isAgricultureException;
    }

    public void setRecordOrigin(RecordOrigin recordOrigin) {
        //noinspection all
        this.recordOrigin = recordOrigin;
    }

    @Override
    public void setRecordStatus(RecordStatus recordStatus) {
        //noinspection all
        this.recordStatus = recordStatus;
    }

    public void setRegulationMode(RegulationMode regulationMode) {
        this.regulationMode = regulationMode;
    }

    public void setRelatedUuid(UUID relatedUuid) {
        this.relatedUuid = relatedUuid;
    }

    public void setShippingDocsManifestNo(String shippingDocsManifestNo) {
        this.shippingDocsManifestNo = shippingDocsManifestNo;
    }

    public void setSpeedKph(double speedKph) {
        this.speedKph = speedKph;
    }

    public void setState(State state) {
        this.state = state;
    }

    public void setTrailerNumbers(String trailerNumbers) {
        this.trailerNumbers = trailerNumbers;
    }

    public void setUserServerId(long userId) {
        this.userServerId = userId;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setVehicleAssetId(long vehicleAssetId) {
        this.vehicleAssetId = vehicleAssetId;
    }

    public void setVin(String vin) {
        this.vin = vin;
    }

    public void setDeletedAt(DateTime deletedAt) {
        this.deletedAt = deletedAt;
    }

    public void setDriverEdit(boolean isDriverEdit) {
        this.isDriverEdit = isDriverEdit;
    }

    public void setUuid(UUID uuid) {
        this.uuid = uuid;
    }

    /**
     * Replaces the list isInVbusConnection iterates. A null here makes that method throw.
     */
    public void setVbusConnectionSpanList(List<Interval> vbusConnectionSpanList) {
        this.vbusConnectionSpanList = vbusConnectionSpanList;
    }

    public void setYardMovesSpanList(List<Interval> yardMovesSpanList) {
        this.yardMovesSpanList = yardMovesSpanList;
    }

    public void setPersonalUseSpanList(List<Interval> personalUseSpanList) {
        this.personalUseSpanList = personalUseSpanList;
    }

    /**
     * The usual way to give this record agriculture spans, since the initial list is read-only.
     */
    public void setAgricultureSpans(List<Interval> agricultureSpans) {
        this.agricultureSpans = agricultureSpans;
    }

    public void setUseCycleReset(boolean useCycleReset) {
        this.useCycleReset = useCycleReset;
    }

    public String getChangeRequestedByName() {
        return changeRequestedByName;
    }

    @Override
    public boolean isUseCycleReset() {
        return useCycleReset;
    }

    public void setChangeRequestedByName(String changeRequestedByName) {
        this.changeRequestedByName = changeRequestedByName;
    }

    public void setNextViolation(IDriverViolation nextViolation) {
        this.nextViolation = nextViolation;
    }

    public void setCalc(ICalc calc) {
        this.calc = calc;
    }

    public void setElapsedEngineHours(Duration elapsedEngineHours) {
        this.elapsedEngineHours = elapsedEngineHours;
    }

    public void setEndOdometerKm(double odometerKm) {
        this.endOdometerKm = odometerKm;
    }

    public void setAccumulatedOdometerKm(double accumulatedOdometerKm) {
        this.accumulatedOdometerKm = accumulatedOdometerKm;
    }

    public void setEditReason(String editReason) {
        this.editReason = editReason;
    }

    // ******** OTHER PUBLIC METHODS ********** //

    public boolean isAffectingDutyStatus() {
        // The status is checked first, so for a non-Active record eventType is never touched and
        // may be null. For an Active record, eventType must be set and its getAffectsDutyStatus
        // decides.
        return recordStatus == RecordStatus.Active && eventType.getAffectsDutyStatus();
    }

    /**
     * The target instant and endTimestamp both go through DateTimeUtils.minOf, and the result then
     * becomes the end of a Joda Duration starting at eventTime. Joda takes a null start or end as
     * now, and gives a negative length when the end is earlier. Example: eventTime 08:00, and
     * minOf yields 09:30, so the result is 90 minutes, or 5,400,000 ms.
     */
    public Duration getDurationUntil(DateTime instant) {
        instant = DateTimeUtils.minOf(instant, getEndTimestamp());
        return new Duration(getEventTime(), instant);
    }

    /**
     * Joda's Interval.contains is half-open. A span from 08:00 to 09:00 contains 08:00 but not
     * 09:00, and a null instant is treated as now. The scan stops at the first span that matches,
     * and an empty list gives false.
     */
    public boolean isInVbusConnection(DateTime instant) {
        for (Interval s : getVbusConnectionSpanList())
            if (s.contains(instant))
                return true;
        return false;
    }

    /**
     * Starts from the no-argument constructor and sets each stored field plus some transient
     * state. The lists passed to setCoDriverUserIds and setCoDriverUsernames are the same
     * references, so original and copy share them. The four span lists, endOdometerKm,
     * nextViolation, canDoubleDip, the agriculture flag and the border-crossing time are not
     * transferred and stay at their initial values.
     */
    public IDriverHistory copy() {
        DriverHistory result = new DriverHistory();
        result.setId(getId());
        result.setServerId(getServerId());
        result.setLastChangedDate(getLastChangedDate());
        result.setRestState(getRestState());
        result.setVersionNum(getVersionNum());
        result.setAutoEventEndTimestamp(getAutoEventEndTimestamp());
        result.setCertificationCount(getCertificationCount());
        result.setCertificationDate(getCertificationDate());
        result.setChangeRequestedBy(getChangeRequestedBy());
        result.setChangeRequestedByName(getChangeRequestedByName());
        result.setCoDriverUserIds(getCoDriverUserIds());
        result.setCoDriverUsernames(getCoDriverUsernames());
        result.setDataCheck(getDataCheck());
        result.setDiagnosticIndicator(isDiagnosticIndicator());
        result.setDistanceLastGpsKm(getDistanceLastGpsKm());
        result.setEditReason(getEditReason());
        result.setEngineHours(getEngineHours());
        result.setEventSequenceIdentifier(getEventSequenceIdentifier());
        result.setEventTime(getEventTime());
        result.setEventType(getEventType());
        result.setState(getState());
        result.setGpsSource(getGpsSource());
        result.setLocation(getLocation());
        result.setLatitude(getLatitude());
        result.setLongitude(getLongitude());
        result.setMalfunctionIndicator(isMalfunctionIndicator());
        result.setNote(getNote());
        result.setOdometerKm(getOdometerKm());
        result.setOdometerSource(getOdometerSource());
        result.setRecordOrigin(getRecordOrigin());
        result.setRecordStatus(getRecordStatus());
        result.setRegulationMode(getRegulationMode());
        result.setRelatedUuid(getRelatedUuid());
        result.setUserServerId(getUserServerId());
        result.setUsername(getUsername());
        result.setShippingDocsManifestNo(getShippingDocsManifestNo());
        result.setSpeedKph(getSpeedKph());
        result.setTrailerNumbers(getTrailerNumbers());
        result.setVehicleAssetId(getVehicleAssetId());
        result.setVin(getVin());
        result.setUseCycleReset(isUseCycleReset());
        result.setDeletedAt(getDeletedAt());
        result.setDriverEdit(isDriverEdit());
        result.setValidBeginTime(getValidBeginTime());
        result.setValidEndTime(getValidEndTime());
        result.setUuid(getUuid());
        result.setAccumulatedOdometerKm(getAccumulatedOdometerKm());
        // Gets its own Calc through copy(), so later calculation on the copy does not write into
        // the original's Calc object.
        result.setCalc(getCalc().copy());
        result.setElapsedEngineHours(getElapsedEngineHours());
        result.setEndTimestamp(getEndTimestamp());
        result.setPersonalConveyance(isPersonalConveyance());
        result.setYardMoves(isYardMoves());
        // The set is final, so its elements are added into the result's own set instead of
        // replacing it. Later rejections on either record stay separate.
        result.getRejectedByUserServerIds()
                .addAll(getRejectedByUserServerIds());
        return result;
    }

    public void setYardMoves(boolean isYardMoves) {
        this.isYardMoves = isYardMoves;
    }

    /**
     * Needs the other object to be a DriverHistory and Model's equals to hold, then compares
     * nearly all fields, transient calculation results included. Two records with identical stored
     * data but different calc, endTimestamp or accumulated distance are not equal. The span lists,
     * endOdometerKm and nextViolation play no part.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof DriverHistory)) {
            return false;
        }
        if (!super.equals(obj)) {
            return false;
        }
        EqualsBuilder builder = new EqualsBuilder();
        builder.append(this.autoEventEndTimestamp, ((DriverHistory) obj).autoEventEndTimestamp);
        builder.append(this.certificationCount, ((DriverHistory) obj).certificationCount);
        builder.append(this.certificationDate, ((DriverHistory) obj).certificationDate);
        builder.append(this.changeRequestedBy, ((DriverHistory) obj).changeRequestedBy);
        builder.append(this.changeRequestedByName, ((DriverHistory) obj).changeRequestedByName);
        builder.append(this.coDriverUserIds, ((DriverHistory) obj).coDriverUserIds);
        builder.append(this.coDriverUsernames, ((DriverHistory) obj).coDriverUsernames);
        builder.append(this.dataCheck, ((DriverHistory) obj).dataCheck);
        builder.append(this.isDiagnosticIndicator, ((DriverHistory) obj).isDiagnosticIndicator);
        builder.append(this.distanceLastGpsKm, ((DriverHistory) obj).distanceLastGpsKm);
        builder.append(this.editReason, ((DriverHistory) obj).editReason);
        // Compared by millisecond length, so two Duration objects of equal length match. A null on
        // either side throws.
        builder.append(this.engineHours.getMillis(), ((DriverHistory) obj).engineHours.getMillis());
        builder.append(this.eventSequenceIdentifier, ((DriverHistory) obj).eventSequenceIdentifier);
        // Joda DateTime equality also compares the chronology, including the time zone. The same
        // instant held in two different zones therefore makes the records unequal.
        builder.append(this.eventTime, ((DriverHistory) obj).eventTime);
        builder.append(this.eventType, ((DriverHistory) obj).eventType);
        builder.append(this.state, ((DriverHistory) obj).state);
        builder.append(this.gpsSource, ((DriverHistory) obj).gpsSource);
        builder.append(this.location, ((DriverHistory) obj).location);
        // EqualsBuilder compares doubles by their bit patterns. NaN equals NaN here, while 0.0 and
        // -0.0 differ.
        builder.append(this.latitude, ((DriverHistory) obj).latitude);
        builder.append(this.longitude, ((DriverHistory) obj).longitude);
        builder.append(this.isMalfunctionIndicator, ((DriverHistory) obj).isMalfunctionIndicator);
        builder.append(this.note, ((DriverHistory) obj).note);
        builder.append(this.odometerKm, ((DriverHistory) obj).odometerKm);
        builder.append(this.odometerSource, ((DriverHistory) obj).odometerSource);
        builder.append(this.recordOrigin, ((DriverHistory) obj).recordOrigin);
        builder.append(this.recordStatus, ((DriverHistory) obj).recordStatus);
        builder.append(this.regulationMode, ((DriverHistory) obj).regulationMode);
        builder.append(this.relatedUuid, ((DriverHistory) obj).relatedUuid);
        builder.append(this.shippingDocsManifestNo, ((DriverHistory) obj).shippingDocsManifestNo);
        builder.append(this.speedKph, ((DriverHistory) obj).speedKph);
        builder.append(this.trailerNumbers, ((DriverHistory) obj).trailerNumbers);
        builder.append(this.userServerId, ((DriverHistory) obj).userServerId);
        builder.append(this.username, ((DriverHistory) obj).username);
        builder.append(this.vehicleAssetId, ((DriverHistory) obj).vehicleAssetId);
        builder.append(this.vin, ((DriverHistory) obj).vin);
        builder.append(this.useCycleReset, ((DriverHistory) obj).useCycleReset);
        builder.append(this.isDriverEdit, ((DriverHistory) obj).isDriverEdit);
        builder.append(this.deletedAt, ((DriverHistory) obj).deletedAt);
        builder.append(this.validBeginTime, ((DriverHistory) obj).validBeginTime);
        builder.append(this.validEndTime, ((DriverHistory) obj).validEndTime);
        builder.append(this.uuid, ((DriverHistory) obj).uuid);
        builder.appendSuper(super.equals(obj));
        builder.append(this.accumulatedOdometerKm, ((DriverHistory) obj).accumulatedOdometerKm);
        builder.append(this.elapsedEngineHours, ((DriverHistory) obj).elapsedEngineHours);
        builder.append(this.endTimestamp, ((DriverHistory) obj).endTimestamp);
        builder.append(this.isPersonalConveyance, ((DriverHistory) obj).isPersonalConveyance);
        builder.append(this.isYardMoves, ((DriverHistory) obj).isYardMoves);
        builder.append(this.calc, ((DriverHistory) obj).calc);
        builder.append(this.rejectedByUserServerIds, ((DriverHistory) obj).rejectedByUserServerIds);
        return builder.build();
    }

    /**
     * Hashes the same field set that equals compares, so equal records give equal hashes.
     * HashCodeBuilder requires both seeds to be odd and nonzero, which 17 and 31 are.
     */
    @Override
    public int hashCode() {
        HashCodeBuilder builder = new HashCodeBuilder(17, 31);
        builder.appendSuper(super.hashCode());
        builder.append(autoEventEndTimestamp);
        builder.append(certificationCount);
        builder.append(certificationDate);
        builder.append(changeRequestedBy);
        builder.append(changeRequestedByName);
        builder.append(coDriverUserIds);
        builder.append(coDriverUsernames);
        builder.append(dataCheck);
        builder.append(isDiagnosticIndicator);
        builder.append(distanceLastGpsKm);
        builder.append(engineHours);
        builder.append(eventSequenceIdentifier);
        builder.append(eventTime);
        builder.append(eventType);
        builder.append(state);
        builder.append(gpsSource);
        builder.append(location);
        builder.append(latitude);
        builder.append(longitude);
        builder.append(isMalfunctionIndicator);
        builder.append(note);
        builder.append(odometerKm);
        builder.append(odometerSource);
        builder.append(recordOrigin);
        builder.append(recordStatus);
        builder.append(regulationMode);
        builder.append(relatedUuid);
        builder.append(shippingDocsManifestNo);
        builder.append(speedKph);
        builder.append(trailerNumbers);
        builder.append(userServerId);
        builder.append(username);
        builder.append(vehicleAssetId);
        builder.append(vin);
        builder.append(editReason);
        builder.append(useCycleReset);
        builder.append(deletedAt);
        builder.append(isDriverEdit);
        builder.append(uuid);
        builder.append(validBeginTime);
        builder.append(validEndTime);
        builder.appendSuper(super.hashCode());
        builder.append(accumulatedOdometerKm);
        builder.append(elapsedEngineHours);
        builder.append(endTimestamp);
        builder.append(isPersonalConveyance);
        builder.append(isYardMoves);
        builder.append(calc);
        builder.append(rejectedByUserServerIds);
        return builder.build();
    }

    /**
     * Sorts by eventTime first, and only on a tie by validBeginTime, then by eventType's own
     * compareTo. Example: two events both at 08:00 with valid-begin times 09:00 and 09:05 sort the
     * 09:00 one first. A null key that is reached makes the call throw.
     */
    @Override
    public int compareTo(@NotNull IDriverHistory other) {
        int result = getEventTime().compareTo(other.getEventTime());
        if (result != 0)
            return result;
        result = getValidBeginTime().compareTo(other.getValidBeginTime());
        if (result != 0)
            return result;
        result = getEventType().compareTo(other.getEventType());
        return result;
    }

    // ****** DEFAULT INITIALIZER CLASS ******** //

    public static final class Builder {
        /**
         * Each field mirrors a DriverHistory field. Any value never set here reaches the record as
         * the default below.
         */
        private DateTime autoEventEndTimestamp;
        /**
         * Set only by accumulatedDistance. Builder(h) does not read it from h, so it stays 0
         * unless that method is called.
         */
        private double accumulatedOdometerKm;
        private int certificationCount;
        private LocalDate certificationDate;
        private long changeRequestedBy;
        /**
         * Defaults to Kotlin's read-only empty lists. Whatever list is supplied later is passed to
         * the record by reference.
         */
        private List<Long> coDriverUserIds = CollectionsKt.emptyList();
        private List<String> coDriverUsernames = CollectionsKt.emptyList();
        private String changeRequestedByName;
        private int dataCheck;
        private boolean diagnosticIndicator;
        private double distanceLastGpsKm;
        private Duration engineHours = new Duration(0);
        /**
         * No with-method exists for id, serverId, versionNum, lastChangedDate, restState,
         * validBeginTime, validEndTime, changeRequestedBy or dataCheck. They take their values
         * only from these defaults or from Builder(IDriverHistory).
         */
        private long id;
        private String editReason = "";
        private Long eventSequenceIdentifier;
        /**
         * Public and also settable through setEventTime and setEventType. build() does not check
         * that either one was set, so an unset one reaches the record as null.
         */
        public DateTime eventTime;
        public EventType eventType;
        private State state;
        private GpsSource gpsSource;
        private double latitude;
        private double longitude;
        private String location = "";
        private boolean malfunctionIndicator;
        /**
         * Defaults to millisecond 0 of the epoch until copied from another record.
         */
        private DateTime lastChangedDate = new DateTime(0);
        /**
         * A new record starts at version 1; Builder(h) copies the other record's version instead.
         */
        private long versionNum = 1;
        private String note = "";
        private double odometerKm;
        //must not be null
        private RecordOrigin recordOrigin = RecordOrigin.Driver;
        //must not be null
        private RecordStatus recordStatus = RecordStatus.Active;
        //must not be null
        private RegulationMode regulationMode = RegulationMode.AOBRD;
        private double speedKph;
        private OdometerSource odometerSource;
        private long serverId;
        private String shippingDocsManifestNo;
        private String trailerNumbers;
        private String username = "";
        private String vin = "";
        private UUID relatedUuid;
        private long userServerId;
        private DateTime deletedAt;
        private UUID uuid;
        /**
         * Evaluated when the Builder is created, not when build() runs. Every record built from
         * one Builder gets the same instant unless Builder(h) overwrote it.
         */
        private DateTime validBeginTime = DateTime.now();
        private long vehicleAssetId;
        private boolean driverEdited;
        private DateTime validEndTime;
        private RestState restState = RestState.NONE;

        public Builder() {
        }

        /**
         * Field initializers run first and are then overwritten with h's stored values. Transient
         * state such as calc, endTimestamp, the flags and accumulated distance is not taken over.
         * List values are the same references h holds.
         */
        public Builder(IDriverHistory h) {
            id = h.getId();
            versionNum = h.getVersionNum();
            serverId = h.getServerId();
            lastChangedDate = h.getLastChangedDate();
            restState = h.getRestState();
            autoEventEndTimestamp = h.getAutoEventEndTimestamp();
            certificationCount = h.getCertificationCount();
            certificationDate = h.getCertificationDate();
            changeRequestedBy = h.getChangeRequestedBy();
            changeRequestedByName = h.getChangeRequestedByName();
            coDriverUserIds = h.getCoDriverUserIds();
            coDriverUsernames = h.getCoDriverUsernames();
            dataCheck = h.getDataCheck();
            diagnosticIndicator = h.isDiagnosticIndicator();
            distanceLastGpsKm = h.getDistanceLastGpsKm();
            editReason = h.getEditReason();
            engineHours = h.getEngineHours();
            eventSequenceIdentifier = h.getEventSequenceIdentifier();
            eventTime = h.getEventTime();
            eventType = h.getEventType();
            state = h.getState();
            gpsSource = h.getGpsSource();
            latitude = h.getLatitude();
            longitude = h.getLongitude();
            location = h.getLocation();
            malfunctionIndicator = h.isMalfunctionIndicator();
            odometerKm = h.getOdometerKm();
            odometerSource = h.getOdometerSource();
            recordOrigin = h.getRecordOrigin();
            recordStatus = h.getRecordStatus();
            regulationMode = h.getRegulationMode();
            relatedUuid = h.getRelatedUuid();
            note = h.getNote();
            shippingDocsManifestNo = h.getShippingDocsManifestNo();
            speedKph = h.getSpeedKph();
            trailerNumbers = h.getTrailerNumbers();
            userServerId = h.getUserServerId();
            username = h.getUsername();
            vehicleAssetId = h.getVehicleAssetId();
            vin = h.getVin();
            deletedAt = h.getDeletedAt();
            driverEdited = h.isDriverEdit();
            uuid = h.getUuid();
            validBeginTime = h.getValidBeginTime();
            validEndTime = h.getValidEndTime();
        }

        public RestState getRestState() {
            return restState;
        }

        public long getServerId() {
            return serverId;
        }

        public DateTime getAutoEventEndTimestamp() {
            return autoEventEndTimestamp;
        }

        public int getCertificationCount() {
            return certificationCount;
        }

        public LocalDate getCertificationDate() {
            return certificationDate;
        }

        public long getChangeRequestedBy() {
            return changeRequestedBy;
        }

        public List<Long> getCoDriverUserIds() {
            return coDriverUserIds;
        }

        public List<String> getCoDriverUsernames() {
            return coDriverUsernames;
        }

        public String getChangeRequestedByName() {
            return changeRequestedByName;
        }

        public int getDataCheck() {
            return dataCheck;
        }

        public boolean isDiagnosticIndicator() {
            return diagnosticIndicator;
        }

        public double getDistanceLastGpsKm() {
            return distanceLastGpsKm;
        }

        public Duration getEngineHours() {
            return engineHours;
        }

        public long getId() {
            return id;
        }

        public String getEditReason() {
            return editReason;
        }

        public Long getEventSequenceIdentifier() {
            return eventSequenceIdentifier;
        }

        public DateTime getEventTime() {
            return eventTime;
        }

        public void setEventTime(DateTime eventTime) {
            this.eventTime = eventTime;
        }

        public EventType getEventType() {
            return eventType;
        }

        public void setEventType(EventType eventType) {
            this.eventType = eventType;
        }

        public GpsSource getGpsSource() {
            return gpsSource;
        }

        public boolean isMalfunctionIndicator() {
            return malfunctionIndicator;
        }

        public DateTime getLastChangedDate() {
            return lastChangedDate;
        }

        public long getVersionNum() {
            return versionNum;
        }

        public double getLatitude() {
            return latitude;
        }

        public double getLongitude() {
            return longitude;
        }

        public String getNote() {
            return note;
        }

        public double getOdometerKm() {
            return odometerKm;
        }

        public Builder setOdometerKm(double odometerKm) {
            this.odometerKm = odometerKm;
            return this;
        }

        public OdometerSource getOdometerSource() {
            return odometerSource;
        }

        public Builder setOdometerSource(OdometerSource odometerSource) {
            this.odometerSource = odometerSource;
            return this;
        }

        public RecordOrigin getRecordOrigin() {
            return recordOrigin;
        }

        public Builder setRecordOrigin(RecordOrigin recordOrigin) {
            this.recordOrigin = recordOrigin;
            return this;
        }

        public RecordStatus getRecordStatus() {
            return recordStatus;
        }

        /**
         * Returns nothing, unlike the other setters here, so it cannot sit in a call chain.
         * withRecordStatus and recordStatus are the chainable forms.
         */
        public void setRecordStatus(RecordStatus recordStatus) {
            this.recordStatus = recordStatus;
        }

        public RegulationMode getRegulationMode() {
            return regulationMode;
        }

        public String getShippingDocsManifestNo() {
            return shippingDocsManifestNo;
        }

        public double getSpeedKph() {
            return speedKph;
        }

        public State getState() {
            return state;
        }

        public String getTrailerNumbers() {
            return trailerNumbers;
        }

        public long getUserServerId() {
            return userServerId;
        }

        public String getUsername() {
            return username;
        }

        public long getVehicleAssetId() {
            return vehicleAssetId;
        }

        public String getVin() {
            return vin;
        }

        public String getLocation() {
            return location;
        }

        public UUID getRelatedUuid() {
            return relatedUuid;
        }

        public boolean isDriverEdited() {
            return driverEdited;
        }

        public DateTime getDeletedAt() {
            return deletedAt;
        }

        public UUID getUuid() {
            return uuid;
        }

        public DateTime getValidBeginTime() {
            return validBeginTime;
        }

        public DateTime getValidEndTime() {
            return validEndTime;
        }

        public Builder withCertificationCount(int certificationCount) {
            this.certificationCount = certificationCount;
            return this;
        }

        public Builder withCertificationDate(@NotNull LocalDate certificationDate) {
            this.certificationDate = certificationDate;
            return this;
        }

        public Builder withCoDriverUserIds(@NotNull List<Long> coDriverUserIds) {
            this.coDriverUserIds = coDriverUserIds;
            return this;
        }

        public Builder withCoDriverUsernames(@NotNull List<String> coDriverUsernames) {
            this.coDriverUsernames = coDriverUsernames;
            return this;
        }

        public Builder withChangeRequestedByName(@NotNull String changeRequestedByName) {
            this.changeRequestedByName = changeRequestedByName;
            return this;
        }

        public Builder withDiagnosticIndicator(boolean diagnosticIndicator) {
            this.diagnosticIndicator = diagnosticIndicator;
            return this;
        }

        public Builder withDistanceLastGpsKm(double distanceLastGpsKm) {
            this.distanceLastGpsKm = distanceLastGpsKm;
            return this;
        }

        public Builder withEditReason(@NotNull String editReason) {
            this.editReason = editReason;
            return this;
        }

        public Builder withEngineHours(@NotNull Duration engineHours) {
            this.engineHours = engineHours;
            return this;
        }

        public Builder withEventTime(@NotNull DateTime eventTime) {
            this.eventTime = eventTime;
            return this;
        }

        public Builder withEventType(@NotNull EventType eventType) {
            this.eventType = eventType;
            return this;
        }

        public Builder withGpsSource(GpsSource gpsSource) {
            this.gpsSource = gpsSource;
            return this;
        }

        /**
         * A null location is ignored and the earlier value kept. For example, withLocation("A")
         * followed by withLocation(null) leaves "A", and with no earlier call the value stays "".
         */
        public Builder withLocation(String location) {
            if (location != null)
                this.location = location;
            return this;
        }

        public Builder withLatitude(double latitude) {
            this.latitude = latitude;
            return this;
        }

        public Builder withLongitude(double longitude) {
            this.longitude = longitude;
            return this;
        }

        public Builder withMalfunctionIndicator(boolean malfunctionIndicator) {
            this.malfunctionIndicator = malfunctionIndicator;
            return this;
        }

        public Builder withNote(@NotNull String note) {
            this.note = note;
            return this;
        }

        public Builder withOdometerKm(double odometerKm) {
            this.odometerKm = odometerKm;
            return this;
        }

        public Builder withOdometerSource(OdometerSource source) {
            odometerSource = source;
            return this;
        }

        //must not be null
        public Builder withRecordOrigin(@NotNull RecordOrigin recordOrigin) {
            this.recordOrigin = recordOrigin;
            return this;
        }

        //must not be null
        public Builder withRecordStatus(@NotNull RecordStatus recordStatus) {
            this.recordStatus = recordStatus;
            return this;
        }

        public Builder withShippingDocsManifestNo(@NotNull String shippingDocsManifestNo) {
            this.shippingDocsManifestNo = shippingDocsManifestNo;
            return this;
        }

        public Builder withSpeedKph(double speedKph) {
            this.speedKph = speedKph;
            return this;
        }

        public Builder withState(State state) {
            this.state = state;
            return this;
        }

        public Builder withTrailerNumbers(@NotNull String trailerNumbers) {
            this.trailerNumbers = trailerNumbers;
            return this;
        }

        public Builder withUserServerId(long userServerId) {
            this.userServerId = userServerId;
            return this;
        }

        public Builder withUsername(@NotNull String username) {
            this.username = username;
            return this;
        }

        public Builder withVehicleAssetId(long vehicleId) {
            this.vehicleAssetId = vehicleId;
            return this;
        }

        public Builder withVin(@NotNull String vin) {
            this.vin = vin;
            return this;
        }

        public Builder withRelatedUuid(UUID relatedUuid) {
            this.relatedUuid = relatedUuid;
            return this;
        }

        public Builder withDriverEdited(boolean driverEdited) {
            this.driverEdited = driverEdited;
            return this;
        }

        public Builder withUuid(UUID uuid) {
            this.uuid = uuid;
            return this;
        }

        public Builder withRegulationMode(@NotNull RegulationMode regulationMode) {
            this.regulationMode = regulationMode;
            return this;
        }

        // Shorter and setter-style names the event classes use for the with-methods.
        public Builder vehicleAssetId(long vehicleId) { return withVehicleAssetId(vehicleId); }
        /**
         * Each alias returns the result of its with-method, so it chains the same way and follows
         * the same null handling.
         */
        public Builder assetId(long vehicleId) { return withVehicleAssetId(vehicleId); }
        public Builder userIds(List<Long> coDriverUserIds) { return withCoDriverUserIds(coDriverUserIds); }
        public Builder usernames(List<String> coDriverUsernames) { return withCoDriverUsernames(coDriverUsernames); }
        public Builder diagnosticIndicator(boolean diagnosticIndicator) { return withDiagnosticIndicator(diagnosticIndicator); }
        public Builder malfunctionIndicator(boolean malfunctionIndicator) { return withMalfunctionIndicator(malfunctionIndicator); }
        public Builder locationSource(GpsSource gpsSource) { return withGpsSource(gpsSource); }
        public Builder gpsSource(GpsSource gpsSource) { return withGpsSource(gpsSource); }
        public Builder engineHours(Duration engineHours) { return withEngineHours(engineHours); }
        public Builder eventType(EventType eventType) { return withEventType(eventType); }
        public Builder eventTime(DateTime eventTime) { return withEventTime(eventTime); }
        public Builder state(State state) { return withState(state); }
        public Builder setState(State state) { return withState(state); }
        /**
         * All three location forms go through withLocation, so each of them also ignores null.
         */
        public Builder location(String location) { return withLocation(location); }
        public Builder locationDescription(String location) { return withLocation(location); }
        public Builder setLocation(String location) { return withLocation(location); }
        public Builder latitude(double latitude) { return withLatitude(latitude); }
        public Builder setLatitude(double latitude) { return withLatitude(latitude); }
        public Builder longitude(double longitude) { return withLongitude(longitude); }
        public Builder setLongitude(double longitude) { return withLongitude(longitude); }
        public Builder odometerKm(double odometerKm) { return withOdometerKm(odometerKm); }
        public Builder odometer(double odometerKm) { return withOdometerKm(odometerKm); }
        public Builder odometerSource(OdometerSource source) { return withOdometerSource(source); }
        public Builder recordStatus(RecordStatus recordStatus) { return withRecordStatus(recordStatus); }
        public Builder recordOrigin(RecordOrigin recordOrigin) { return withRecordOrigin(recordOrigin); }
        public Builder regulationMode(RegulationMode regulationMode) { return withRegulationMode(regulationMode); }
        public Builder userId(long userServerId) { return withUserServerId(userServerId); }
        public Builder username(String username) { return withUsername(username); }
        public Builder uuid(UUID uuid) { return withUuid(uuid); }
        public Builder vin(String vin) { return withVin(vin); }
        public Builder setVin(String vin) { return withVin(vin); }
        /**
         * Writes the same vin field as withVin.
         */
        public Builder serialNumber(String vin) { return withVin(vin); }
        public Builder note(String note) { return withNote(note); }
        public Builder setNote(String note) { return withNote(note); }
        public Builder editReason(String editReason) { return withEditReason(editReason); }
        public Builder editReasonCode(String editReason) { return withEditReason(editReason); }
        public Builder setEditReason(String editReason) { return withEditReason(editReason); }
        public Builder driverEdited(boolean driverEdited) { return withDriverEdited(driverEdited); }
        public Builder setDriverEdit(boolean driverEdited) { return withDriverEdited(driverEdited); }
        /**
         * Stores its argument as the shipping documents manifest number, since it routes to
         * withShippingDocsManifestNo.
         */
        public Builder firmware(String shippingDocsManifestNo) { return withShippingDocsManifestNo(shippingDocsManifestNo); }
        public Builder setTrailerNumbers(String trailerNumbers) { return withTrailerNumbers(trailerNumbers); }
        public Builder setRelatedUuid(UUID relatedUuid) { return withRelatedUuid(relatedUuid); }
        public Builder setCertificationDate(LocalDate certificationDate) { return withCertificationDate(certificationDate); }
        public Builder setCertificationCount(int certificationCount) { return withCertificationCount(certificationCount); }

        public Builder setAutoEventEndTimestamp(DateTime autoEventEndTimestamp) {
            this.autoEventEndTimestamp = autoEventEndTimestamp;
            return this;
        }

        /**
         * The only way to set accumulated distance on a new record. The constructor hands it to
         * setAccumulatedOdometerKm, and the target field is transient.
         */
        public Builder accumulatedDistance(double accumulatedOdometerKm) {
            this.accumulatedOdometerKm = accumulatedOdometerKm;
            return this;
        }

        /**
         * Creates a new record on every call, so a Builder can be reused. Object values such as
         * lists and UUIDs are handed over by reference, which means records built from one Builder
         * share them.
         */
        public IDriverHistory build() {
            return new DriverHistory(this);
        }
    }

    /**
     * getStartTime and getEventTimestamp both return eventTime, so the interface sees one start
     * time under both names.
     */
    @Override
    public DateTime getStartTime() {
        return getEventTime();
    }

    @Override
    public DateTime getEventTimestamp() {
        return getEventTime();
    }

    /**
     * Returns the transient endTimestamp, which is null on a newly built or deserialized record
     * until setEndTimestamp runs.
     */
    @Override
    public DateTime getEndTime() {
        return getEndTimestamp();
    }

    @Override
    public DateTime getEventEndTime() {
        return getEndTimestamp();
    }

    @Override
    public Long getSequenceId() {
        return getEventSequenceIdentifier();
    }

    @Override
    public void setEventSequenceId(Long eventSequenceIdentifier) {
        setEventSequenceIdentifier(eventSequenceIdentifier);
    }

    @Override
    public String getComment() {
        return getNote();
    }

    @Override
    public void setComment(String note) {
        setNote(note);
    }

    @Override
    public String getLocationDescription() {
        return getLocation();
    }

    @Override
    public List<Long> getCoDriverIds() {
        return getCoDriverUserIds();
    }

    @Override
    public void setCoDriverIds(List<Long> coDriverUserIds) {
        setCoDriverUserIds(coDriverUserIds);
    }

    @Override
    public List<String> getCoDriverNames() {
        return getCoDriverUsernames();
    }

    @Override
    public void setCoDriverNames(List<String> coDriverUsernames) {
        setCoDriverUsernames(coDriverUsernames);
    }

    /**
     * Returns the live set, so adding an id through it changes this record's equality and hash.
     */
    @Override
    public LinkedHashSet<Long> getRejectedUserIds() {
        return getRejectedByUserServerIds();
    }

    @Override
    public RecordOrigin getEventOrigin() {
        return getRecordOrigin();
    }

    @Override
    public RecordOrigin getOriginType() {
        return getRecordOrigin();
    }

    @Override
    public long getUserId() {
        return getUserServerId();
    }

    @Override
    public void setUserId(long userId) {
        setUserServerId(userId);
    }

    /**
     * The personal-use names and isPersonalConveyance all read the same transient flag.
     */
    @Override
    public boolean isPersonalUse() {
        return isPersonalConveyance();
    }

    @Override
    public boolean isPersonalUseOn() {
        return isPersonalConveyance();
    }

    @Override
    public boolean isYardMove() {
        return isYardMoves();
    }

    @Override
    public boolean isYardMoveOn() {
        return isYardMoves();
    }

    @Override
    public boolean isEdited() {
        return isDriverEdit();
    }

    @Override
    public boolean isEditedByDriver() {
        return isDriverEdit();
    }

    @Override
    public void setEdited(boolean isDriverEdit) {
        setDriverEdit(isDriverEdit);
    }

    @Override
    public boolean hasMalfunction() {
        return isMalfunctionIndicator();
    }

    @Override
    public boolean hasEldMalfunction() {
        return isMalfunctionIndicator();
    }

    @Override
    public boolean hasDataDiagnostic() {
        return isDiagnosticIndicator();
    }

    @Override
    public boolean hasDataDiagnosticIndicator() {
        return isDiagnosticIndicator();
    }

    @Override
    public double getStartOdometer() {
        return getOdometerKm();
    }

    /**
     * NaN until setEndOdometerKm has run on this instance.
     */
    @Override
    public double getEndOdometer() {
        return getEndOdometerKm();
    }

    /**
     * Writes dataCheck, which equals and hashCode both include.
     */
    @Override
    public void setChecksum(int dataCheck) {
        setDataCheck(dataCheck);
    }
}

/*
 * One event record in a driver's log. It holds the event type and time, validity window, odometer
 * and engine hours, location and state, vehicle and co-drivers, record status and origin,
 * diagnostic and malfunction flags, and interval lists for vbus connection, yard moves, personal
 * use and agriculture spans. Each record can carry its ICalc result and next IDriverViolation.
 * Default methods keep no state: most rename one abstract accessor, and a few derive a value from
 * one, such as isDriving, isDeleted, getCountry and getExemptionDuration.
 */
package com.solnonia.hos.model;

import com.solnonia.hos.model.impl.EventType;
import com.solnonia.hos.model.impl.GpsSource;
import com.solnonia.hos.model.impl.OdometerSource;
import com.solnonia.hos.model.impl.RecordOrigin;
import com.solnonia.hos.model.impl.RecordStatus;
import com.solnonia.hos.model.impl.RegulationMode;
import com.solnonia.hos.model.impl.State;

import java.io.Serializable;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.UUID;

import org.joda.time.DateTime;
import org.joda.time.Duration;
import org.joda.time.Interval;
import org.joda.time.LocalDate;

/**
 * IDriverHistory provides access to components for user history entries
 */
public interface IDriverHistory extends IModel, Comparable<IDriverHistory>, Serializable {
    OdometerSource getOdometerSource();

    boolean isYardMoves();

    double getEndOdometerKm();

    RegulationMode getRegulationMode();

    double getOdometerKm();

    String getVin();

    String getShippingDocsManifestNo();

    GpsSource getGpsSource();

    DateTime getEventTime();

    EventType getEventType();

    State getState();

    String getLocation();

    String getUsername();

    boolean isPersonalConveyance();

    boolean isDriverEdit();

    UUID getUuid();

    DateTime getValidEndTime();

    List<String> getCoDriverUsernames();

    String getNote();

    Long getEventSequenceIdentifier();

    long getChangeRequestedBy();

    double getLatitude();

    double getLongitude();

    Duration getEngineHours();

    Duration getElapsedEngineHours();

    String getEditReason();

    int getDataCheck();

    double getAccumulatedOdometerKm();

    DateTime getLastStateBorderCrossedTimestamp();

    DateTime getValidBeginTime();

    void setEndTimestamp(DateTime endTimestamp);

    DateTime getEndTimestamp();

    String getTrailerNumbers();

    List<Interval> getVbusConnectionSpanList();

    List<Interval> getYardMovesSpanList();

    List<Interval> getAgricultureSpans();

    RecordStatus getRecordStatus();

    Duration getDurationToEnd();

    double getDistanceLastGpsKm();

    List<Long> getCoDriverUserIds();

    RecordOrigin getRecordOrigin();

    IDriverViolation getNextViolation();

    ICalc getCalc();

    Duration getCanDoubleDip();

    double getSpeedKph();

    UUID getRelatedUuid();

    List<Interval> getPersonalUseSpanList();

    boolean isAgricultureException();

    DateTime getAutoEventEndTimestamp();

    int getCertificationCount();

    LocalDate getCertificationDate();

    boolean isDiagnosticIndicator();

    boolean isMalfunctionIndicator();

    long getUserServerId();

    long getVehicleAssetId();

    DateTime getDeletedAt();

    LinkedHashSet<Long> getRejectedByUserServerIds();

    void setAutoEventEndTimestamp(DateTime autoEventEndTimestamp);

    void setCertificationCount(int certCount);

    void setCertificationDate(LocalDate certDate);

    void setChangeRequestedBy(long changeRequestedBy);

    void setCoDriverUserIds(List<Long> coDriverUserIds);

    void setCoDriverUsernames(List<String> coDriverUsernames);

    void setDataCheck(int dataCheck);

    void setDiagnosticIndicator(boolean diagnosticIndicator);

    void setDistanceLastGpsKm(double distance);

    void setCanDoubleDip(Duration canDoubleDip);

    void setEngineHours(Duration engineHours);

    void setEventSequenceIdentifier(Long eventSequenceIdentifier);

    void setEventTime(DateTime eventTime);

    void setValidBeginTime(DateTime validBeginTime);

    void setValidEndTime(DateTime validEndTime);

    void setEventType(EventType eventType);

    void setGpsSource(GpsSource gpsSource);

    void setLatitude(double latitude);

    void setLongitude(double longitude);

    void setLocation(String location);

    void setMalfunctionIndicator(boolean malfunctionIndicator);

    void setLastStateBorderCrossedTimestamp(DateTime lastStateBorderCrossedTimestamp);

    void setNote(String note);

    void setOdometerKm(double odometer);

    void setOdometerSource(OdometerSource source);

    void setPersonalConveyance(boolean isPersonalConveyance);

    void setAgricultureException(boolean isAgricultureException);

    void setRecordOrigin(RecordOrigin recordOrigin);

    void setRecordStatus(RecordStatus recordStatus);

    void setRegulationMode(RegulationMode regulationMode);

    void setRelatedUuid(UUID relatedUuid);

    void setShippingDocsManifestNo(String shippingDocsManifestNo);

    void setSpeedKph(double speedKph);

    void setState(State state);

    void setTrailerNumbers(String trailerNumbers);

    void setUserServerId(long userId);

    void setUsername(String username);

    void setVehicleAssetId(long vehicleAssetId);

    void setVin(String vin);

    void setDeletedAt(DateTime deletedAt);

    void setDriverEdit(boolean isDriverEdit);

    void setUuid(UUID uuid);

    void setVbusConnectionSpanList(List<Interval> vbusConnectionSpanList);

    void setYardMovesSpanList(List<Interval> yardMovesSpanList);

    void setPersonalUseSpanList(List<Interval> personalUseSpanList);

    void setAgricultureSpans(List<Interval> agricultureSpans);

    void setUseCycleReset(boolean useCycleReset);

    String getChangeRequestedByName();

    boolean isUseCycleReset();

    void setChangeRequestedByName(String changeRequestedByName);

    void setNextViolation(IDriverViolation nextViolation);

    void setCalc(ICalc calc);

    void setElapsedEngineHours(Duration elapsedEngineHours);

    void setEndOdometerKm(double odometerKm);

    void setAccumulatedOdometerKm(double accumulatedOdometerKm);

    void setEditReason(String editReason);

    boolean isAffectingDutyStatus();

    Duration getDurationUntil(DateTime instant);

    boolean isInVbusConnection(DateTime instant);

    IDriverHistory copy();

    void setYardMoves(boolean isYardMoves);

    DateTime getStartTime();

    DateTime getEventTimestamp();

    DateTime getEndTime();

    DateTime getEventEndTime();

    Long getSequenceId();

    void setEventSequenceId(Long eventSequenceIdentifier);

    String getComment();

    void setComment(String note);

    String getLocationDescription();

    List<Long> getCoDriverIds();

    void setCoDriverIds(List<Long> coDriverUserIds);

    List<String> getCoDriverNames();

    void setCoDriverNames(List<String> coDriverUsernames);

    LinkedHashSet<Long> getRejectedUserIds();

    RecordOrigin getEventOrigin();

    RecordOrigin getOriginType();

    long getUserId();

    void setUserId(long userId);

    boolean isPersonalUse();

    boolean isPersonalUseOn();

    boolean isYardMove();

    boolean isYardMoveOn();

    boolean isEdited();

    boolean isEditedByDriver();

    void setEdited(boolean isDriverEdit);

    boolean hasMalfunction();

    boolean hasEldMalfunction();

    boolean hasDataDiagnostic();

    boolean hasDataDiagnosticIndicator();

    double getStartOdometer();

    double getEndOdometer();

    void setChecksum(int dataCheck);

    // Forms the HOS engine calls (app.history, hos.rules): a duty-status record, its length, the
    // cycle-reset flag, Canada's deferred off-duty time (canDoubleDip, zero when unset), yard moves
    // as on-duty time, personal conveyance as excluded driving and the agriculture exemption.
    default boolean isActive() { return isAffectingDutyStatus(); }
    /**
     * isActive, isDutyStatus and isDriverEvent all read isAffectingDutyStatus.
     */
    default boolean isDutyStatus() { return isAffectingDutyStatus(); }
    default String getRemark() { return getNote(); }
    /**
     * getDuration() forwards to getDurationToEnd, while the overload with an instant forwards to
     * getDurationUntil; durationAt behaves the same as that overload.
     */
    default Duration getDuration() { return getDurationToEnd(); }
    default Duration getDuration(DateTime instant) { return getDurationUntil(instant); }
    /**
     * Reads the cycle-reset flag that setUseCycleReset writes.
     */
    default boolean isEligibleForReset() { return isUseCycleReset(); }
    default ICalc getViolationInfo() { return getCalc(); }
    /**
     * The duty start is the event time, and getTimestamp and getDateTime return the same value.
     */
    default DateTime getDutyStartTime() { return getEventTime(); }
    /**
     * Example: a record with canDoubleDip of 30 minutes yields 30 minutes, and one with null
     * yields Duration.ZERO, so callers can add the result without a null check.
     */
    default Duration getExtraDuration() { return getCanDoubleDip() != null ? getCanDoubleDip() : Duration.ZERO; }
    /**
     * The instant is ignored, so every instant gets the same stored value; setDeferredOffDuty
     * writes the canDoubleDip field that this reads.
     */
    default Duration getDeferredOffDuty(DateTime instant) { return getExtraDuration(); }
    default void setDeferredOffDuty(Duration deferred) { setCanDoubleDip(deferred); }
    /**
     * isOnDutyOverride, countsAsOnDuty and isOnDutyEquivalent all return the yard-moves flag,
     * while isYardMove and isYardMoveOn are separate abstract methods.
     */
    default boolean isOnDutyOverride() { return isYardMoves(); }
    default boolean countsAsOnDuty() { return isYardMoves(); }
    default boolean isOnDutyEquivalent() { return isYardMoves(); }
    default boolean isExcluded() { return isPersonalConveyance(); }
    default boolean isExcludedDriving() { return isPersonalConveyance(); }
    /**
     * isExempt, isTreatedAsOffDuty, hasExemption and countsAsOffDuty all return the agriculture
     * exemption flag, without looking at the agriculture spans.
     */
    default boolean isExempt() { return isAgricultureException(); }
    default boolean isTreatedAsOffDuty() { return isAgricultureException(); }
    default boolean hasExemption() { return isAgricultureException(); }

    // Names the log, export and sync code use for the same fields.
    default void setCreatedAt(DateTime validBeginTime) { setValidBeginTime(validBeginTime); }
    default void setUpdatedAt(DateTime validEndTime) { setValidEndTime(validEndTime); }
    /**
     * Writes IModel's last changed date, which getLastModified and getLastModDate read back.
     */
    default void setServerTimestamp(DateTime lastChangedDate) { setLastChangedDate(lastChangedDate); }
    default DateTime getTimestamp() { return getEventTime(); }
    default DateTime getDateTime() { return getEventTime(); }
    /**
     * getEffectiveEnd reads getEndTime, while getDrivingEndTime reads the auto event end timestamp
     * rather than the valid end time.
     */
    default DateTime getEffectiveEnd() { return getEndTime(); }
    default DateTime getDrivingEndTime() { return getAutoEventEndTimestamp(); }
    default double getOdometer() { return getOdometerKm(); }
    /**
     * getDistanceStart returns the accumulated odometer in kilometres, while getDistanceEnd
     * returns the elapsed engine hours as a Duration.
     */
    default double getDistanceStart() { return getAccumulatedOdometerKm(); }
    default Duration getDistanceEnd() { return getElapsedEngineHours(); }
    /**
     * getAssetId and getSegmentKey both return the vehicle asset id.
     */
    default long getAssetId() { return getVehicleAssetId(); }
    default long getSegmentKey() { return getVehicleAssetId(); }
    /**
     * Returns the user server id; getUserId is a separate abstract accessor.
     */
    default long getDriverId() { return getUserServerId(); }
    default UUID getEventKey() { return getUuid(); }
    /**
     * getSequenceNumber, setSequenceNumber and getSortKey all go through the event sequence
     * identifier, a boxed Long that can hold null.
     */
    default Long getSequenceNumber() { return getEventSequenceIdentifier(); }
    default void setSequenceNumber(Long sequenceNumber) { setEventSequenceIdentifier(sequenceNumber); }
    default Long getSortKey() { return getEventSequenceIdentifier(); }
    default RecordOrigin getOrigin() { return getRecordOrigin(); }
    default String getReason() { return getEditReason(); }
    default String getAnnotation() { return getNote(); }
    default void setAnnotation(String note) { setNote(note); }
    /**
     * getRawCode returns the shipping documents manifest number, and getSerialNumber and
     * getVehicleNumber both return the VIN.
     */
    default String getRawCode() { return getShippingDocsManifestNo(); }
    default String getSerialNumber() { return getVin(); }
    default String getVehicleNumber() { return getVin(); }
    default String getFromLocation() { return getLocation(); }
    /**
     * getFromLocation reads getLocation, and getToLocation reads getLocationDescription.
     */
    default String getToLocation() { return getLocationDescription(); }
    /**
     * getTeamDriver returns the data check value, and getCertificationNumber returns the
     * certification count.
     */
    default int getTeamDriver() { return getDataCheck(); }
    default int getCertificationNumber() { return getCertificationCount(); }
    /**
     * getLocationValid returns the personal-conveyance flag.
     */
    default boolean getLocationValid() { return isPersonalConveyance(); }
    default boolean countsAsOffDuty() { return isAgricultureException(); }
    /**
     * An identity check against EventType.Driving, so a null event type gives false rather than an
     * exception.
     */
    default boolean isDriving() { return getEventType() == EventType.Driving; }
    default boolean isDriverEvent() { return isAffectingDutyStatus(); }
    /**
     * A record counts as deleted when deletedAt is non-null, whatever its record status.
     */
    default boolean isDeleted() { return getDeletedAt() != null; }
    /**
     * A vehicle asset id of 0 means no vehicle, and getHasVehicle repeats this check.
     */
    default boolean isVehicleAssigned() { return getVehicleAssetId() != 0L; }
    /**
     * Uses getDuration(), the duration to the record's end. A record with zero time to its end has
     * no duration, and one with five minutes does.
     */
    default boolean hasDuration() { return !getDuration().isEqual(Duration.ZERO); }
    /**
     * The engine counts as on when isInVbusConnection places the event time inside a vbus
     * connection; isSameRp returns the same answer.
     */
    default boolean isEngineOn() { return isInVbusConnection(getEventTime()); }
    default ICalc getHosSummary() { return getCalc(); }
    default ICalc getHosState() { return getCalc(); }
    default List<Interval> getVbusConnectionSpans() { return getVbusConnectionSpanList(); }
    default List<Interval> getYardMovesSpans() { return getYardMovesSpanList(); }
    default List<Interval> getPersonalUseSpans() { return getPersonalUseSpanList(); }
    /**
     * True when at least one agriculture span is listed, whatever its length.
     */
    default boolean getHasAgricultureSpans() { return !getAgricultureSpans().isEmpty(); }
    default boolean isVbusConnected(DateTime instant) { return isInVbusConnection(instant); }
    default Duration durationAt(DateTime instant) { return getDurationUntil(instant); }
    /**
     * Reads the driver-edit flag that setDriverEdit writes.
     */
    default boolean isEditable() { return isDriverEdit(); }
    default boolean isSameRp() { return isEngineOn(); }
    /**
     * Unlike isDriving, these call a method on the event type, so the event type must be set.
     */
    default boolean isOffDuty() { return getEventType().isOffDutyType(); }
    default boolean isOnDuty() { return getEventType().isOnDutyType(); }
    default List<Long> getUserIds() { return getCoDriverUserIds(); }
    /**
     * Both return co-driver user ids rather than user objects; getCoDriverIds is a separate
     * abstract accessor.
     */
    default List<Long> getCoDrivers() { return getCoDriverUserIds(); }
    default String getDriverName() { return getUsername(); }
    default DateTime getDeletedDate() { return getDeletedAt(); }
    /**
     * Gives the enum constant name of the state's country, or an empty string when no state is
     * set.
     */
    default String getCountry() { return getState() != null ? getState().getCountry().name() : ""; }
    default boolean getHasVehicle() { return isVehicleAssigned(); }
    /**
     * These are plain reads of the diagnostic and malfunction indicator flags; hasMalfunction and
     * hasDataDiagnostic are separate abstract methods.
     */
    default boolean isDataDiagnosticActive() { return isDiagnosticIndicator(); }
    default boolean isMalfunctionActive() { return isMalfunctionIndicator(); }
    default DateTime getLastModified() { return getLastChangedDate(); }
    /**
     * Returns the set from getRejectedByUserServerIds, which as a LinkedHashSet keeps its
     * insertion order.
     */
    default LinkedHashSet<Long> getDiagnostics() { return getRejectedByUserServerIds(); }
    /**
     * Returns the related UUID; the record's own UUID comes from getUuid and getEventKey.
     */
    default UUID getOriginalServerId() { return getRelatedUuid(); }

    // Time of the record outside its agriculture exemption spans; zero when the exemption covers it.
    default Duration getExemptionDuration() {
        // Starts from the full time to the record's end and subtracts each agriculture span's
        // length in list order.
        Duration outside = getDurationToEnd();
        for (Interval span : getAgricultureSpans()) {
            // Example: 8 hours to the end with spans of 2 hours and 90 minutes leaves 4 hours 30
            // minutes, and an empty span list returns the full 8 hours.
            outside = outside.minus(span.toDuration());
        }
        return outside;
    }
}

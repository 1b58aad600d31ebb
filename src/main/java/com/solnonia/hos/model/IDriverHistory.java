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

    /**
     * The asset id is a primitive long. The linked asset id is a boxed Long, so only the latter
     * can be null.
     */
    long getAssetId();
    void setAssetId(long value);

    Long getLinkedAssetId();
    void setLinkedAssetId(Long value);

    String getLocation();
    void setLocation(String value);

    State getState();
    void setState(State value);

    double getEngineHours();
    void setEngineHours(double value);

    String getUsername();
    void setUsername(String value);

    double getSpeed();
    void setSpeed(double value);

    String getNotes();
    void setNotes(String value);

    EventType getEventType();
    void setEventType(EventType value);

    RegulationMode getRegulationMode();
    void setRegulationMode(RegulationMode value);

    GpsSource getGpsSource();
    void setGpsSource(GpsSource value);

    OdometerSource getOdometerSource();
    void setOdometerSource(OdometerSource value);

    RecordStatus getRecordStatus();
    void setRecordStatus(RecordStatus value);

    /**
     * Several durations coexist: record, plain and total duration. Elapsed is read-only, and
     * getDurationAt computes a duration for a given log time.
     */
    Duration getRecordDuration();
    void setRecordDuration(Duration value);

    boolean isPending();
    void setPending(boolean value);

    RecordOrigin getRecordOrigin();
    void setRecordOrigin(RecordOrigin value);

    boolean isManual();
    void setManual(boolean value);

    IDriverViolation getViolation();
    void setViolation(IDriverViolation value);

    ICalc getCalc();
    void setCalc(ICalc value);

    /**
     * Getter and setter names differ: getSequenceNumber pairs with setSequence.
     */
    int getSequenceNumber();
    void setSequence(int value);

    String getOrigin();
    void setOrigin(String value);

    UUID getUuid();
    void setUuid(UUID value);

    double getDistance();
    void setDistance(double value);

    double getOdometer();
    void setOdometer(double value);

    double getLatitude();
    void setLatitude(double value);

    double getLongitude();
    void setLongitude(double value);

    double getAccuracy();
    void setAccuracy(double value);

    /**
     * Timestamp, log, event, record, start, end and created times are separate DateTime fields.
     * Set the one the caller reads.
     */
    DateTime getTimestamp();
    void setTimestamp(DateTime time);

    Duration getElapsed();

    boolean isAcknowledged();
    void setAcknowledged(boolean value);

    boolean isDeleted();
    void setDeleted(boolean value);

    DateTime getCreatedTime();
    void setCreatedTime(DateTime time);

    /**
     * Update time is a raw long, unlike the DateTime fields.
     */
    long getUpdateTime();
    void setUpdateTime(long value);

    DateTime getLogTime();
    void setLogTime(DateTime time);

    DateTime getEndTimestamp();
    void setEndTimestamp(DateTime time);

    DateTime getStartTimestamp();
    void setStartTimestamp(DateTime time);

    long getRecordId();
    void setRecordId(long value);

    String getCode();
    void setCode(String value);

    Duration getDuration();
    void setDuration(Duration value);

    Duration getTotalDuration();
    void setTotalDuration(Duration value);

    /**
     * Locked state has no setter here.
     */
    boolean isLocked();

    void setRequested(boolean value);
    boolean isRequested();

    void setSynced(boolean value);
    boolean isSynced();

    boolean isBefore(DateTime time);

    Duration getDurationAt(DateTime logTime);

    boolean isExempt();
    void setExempt(boolean value);

    int getRowIndex();
    void setRowIndex(int value);

    String getRemark();
    void setRemark(String value);

    List<String> getRemarkList();
    void setRemarkList(List<String> value);

    /**
     * The LinkedHashSet keeps insertion order and drops duplicate ids. getLinkedIds gives them as
     * a list, and setLinkedIds replaces that list.
     */
    LinkedHashSet<Long> getLinkedIdSet();

    List<Long> getLinkedIds();
    void setLinkedIds(List<Long> value);

    /**
     * The parent UUID links this entry to another record's getUuid.
     */
    UUID getParentUuid();
    void setParentUuid(UUID value);

    /**
     * One interval list per duty status, each set as a whole.
     */
    List<Interval> getDrivingIntervals();
    void setDrivingIntervals(List<Interval> value);

    List<Interval> getOnDutyIntervals();
    void setOnDutyIntervals(List<Interval> value);

    List<Interval> getOffDutyIntervals();
    void setOffDutyIntervals(List<Interval> value);

    List<Interval> getSleeperIntervals();
    void setSleeperIntervals(List<Interval> value);

    LocalDate getLocalDate();
    void setLocalDate(LocalDate value);

    DateTime getEventTime();
    void setEventTime(DateTime value);

    DateTime getRecordTime();
    void setRecordTime(DateTime value);

    String getCity();
    void setCity(String value);

    String getLocationCode();
    void setLocationCode(String value);

    IDriverHistory copy();

    final class DefaultImpls {}

}

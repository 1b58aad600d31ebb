package com.solnonia.hos.model;

import com.solnonia.hos.model.impl.Cargo;
import com.solnonia.hos.model.impl.Country;
import com.solnonia.hos.model.impl.Cycle;
import com.solnonia.hos.model.impl.HosException;

import java.io.Serializable;
import java.util.EnumSet;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.Duration;
import org.joda.time.LocalDate;
import org.joda.time.LocalTime;

/**
 * One driver's log for one day. It is ordered through Comparable, carries extra string fields and
 * is serializable.
 */
public interface IDriverDaily extends Comparable<IDriverDaily>, IFields, IModel, Serializable {
    /**
     * One asset plus three list views, set through separate setters. Change the one the caller
     * actually reads.
     */
    IAsset getAsset();

    List<IAsset> getAssets();

    List<IAsset> getAssetsAll();

    List<IAsset> getAssetList();

    Duration getBreakDuration();

    Cargo getCargo();

    String getCertifiedLocation();

    List<IUser> getCoDriverList();

    List<IUser> getCoDrivers();

    /**
     * Cycle and limits are looked up per country, so one day can carry rules for more than one
     * country.
     */
    Cycle getCycleFor(Country country);

    Cycle getCycleType();

    DateTime getEndTime();

    long getDailyId();

    String getDailyNotes();

    DateTime getDate();

    IDriveLimits getDriveLimits(Country country);

    Duration getDriveDuration();

    /**
     * Exceptions are an EnumSet. The setter replaces the whole set, not single flags.
     */
    EnumSet<HosException> getExceptions();

    String getExemptionDetails();

    String getLocation();

    String getLocationName();

    LocalDate getLogDate();

    Cycle getOriginCycle();

    /**
     * Start is a time of day, but the end is a full DateTime. Place the start using getLogDate and
     * getTimeZone.
     */
    LocalTime getStartTime();

    Duration getShiftDuration();

    DateTimeZone getTimeZone();

    String getTrailer();

    String getUsername();

    void setAsset(IAsset asset);

    void setAssets(List<IAsset> assets);

    void setAssetList(List<? extends IAsset> assets);

    void setAssetsList(List<? extends IAsset> assets);

    void setBreakDuration(Duration duration);

    void setCargo(Cargo cargo);

    void setCoDriverList(List<? extends IUser> coDrivers);

    void setCoDrivers(List<? extends IUser> coDrivers);

    void setCycleType(Cycle cycle);

    void setCurrentCycle(Cycle cycle);

    void setDate(DateTime date);

    void setDailyNotes(String notes);

    void setDeviceName(String deviceName);

    void setDeviceSerial(String deviceSerial);

    void setDriveDuration(Duration duration);

    void setDutyDuration(Duration duration);

    void setEndTime(DateTime endTime);

    void setLocation(String location);

    void setMark(String markText);

    void setRemarks(String remarks);

    void setRestDuration(Duration duration);

    void setShiftDuration(Duration duration);

    void setTimeZone(DateTimeZone timeZone);

    void setTrailerId(String trailerName);

    void setExceptions(EnumSet<HosException> exceptions);

    void setUsername(String username);

    String getMark();

    String getDeviceSerial();

    String getDeviceName();

    String getRemarks();

    void setOriginCycle(Cycle originCycle);

    Duration getDutyDuration();

    void setStartTime(LocalTime localTime);

    Duration getRestDuration();

    void setOrigin(String origin);

    String getOrigin();

    boolean isExempt();

    void setExempt(boolean exempt);

    boolean isLocked();

    boolean isSigned();

    boolean isModified();

    DateTime getSignedDate();

    DateTime getSignedTime();

    void setExemptionDetails(String exemptionDetails);

    void setCertified(boolean certified);

    boolean isCertified();

    String getFirmwareVersion();

    void setFirmwareVersion(String firmwareVersion);

    String getGroupName();

    void setGroup(String group);

}

package com.solnonia.hos.model;

import com.solnonia.hos.model.impl.Cargo;
import com.solnonia.hos.model.impl.Country;
import com.solnonia.hos.model.impl.Cycle;
import com.solnonia.hos.model.impl.HosException;

import java.io.Serializable;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;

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
    void setIosOsVersion(String iosOsVersion);

    String getFirmware();

    String getGroup();

    DateTime getDate();

    List<IUser> getCoDrivers();

    String getTrailer();

    String getShipment();

    IAsset getAsset();

    String getMark();

    List<IAsset> getAssets();

    String getOrigin();

    boolean isCertified();

    String getRemarks();

    List<IAsset> getTrailersAttached();

    boolean isLocked();

    DateTime getSignedTime();

    boolean isEdited();

    String getLocation();

    Duration getDutyDuration();

    LocalDate getLocalDate();

    boolean isExempt();

    void setCargo(Cargo cargo);

    DateTime getSignedDate();

    void setDate(DateTime canOffDutyDeferral);

    String getDeviceSerial();

    void setEndDate(DateTime certifyTimestamp);

    String getDeviceName();

    void setEdited(boolean certified);

    EnumSet<HosException> getExceptions();

    void setMark(String exceptionRemarks);

    Duration getRestDuration();

    void setOrigin(String carrierDotNumber);

    Duration getCycleDuration();

    void setRemarks(String homeTerminalAddress);

    String getLocationName();

    String getUsername();

    void setLocation(String pdfToken);

    List<IAsset> getAssetsAll();

    void setGroup(String androidOsVersion);

    String getGroupName();

    void setTrailer(String shippingDocsManifest);

    Duration getOnDutyDuration();

    void setShipment(String androidSoftwareVersion);

    DateTime getEndTime();

    void setMarkText(String carrier);

    Duration getBreakDuration();

    long getDailyId();

    String getDailyNotes();

    Cycle getCycleType();

    Cargo getCargo();

    void setManualLog(boolean manualLog);

    void setUsername(String username);

    DateTimeZone getTimeZone();

    List<IUser> getCoDriverList();

    Cycle getOriginCycle();

    LocalTime getStartTime();

    void setIosSoftwareVersion(String iosSoftwareVersion);

    void setCycle(Cycle cycleCan);

    void setCycleType(Cycle cycleUsa);

    void setCoDrivers(List<? extends IUser> coDriverHistory);

    void setCoDriverList(List<? extends IUser> coDrivers);

    void setAssetsList(List<? extends IAsset> trailerHistory);

    boolean isExempted();

    void setExceptions(EnumSet<HosException> exceptions);

    void setLogDate(LocalDate logDate);

    void setTrailerId(String driverFullName);

    void setShipmentId(String mainOfficeAddress);

    void setShiftDuration(Duration totalOnDutyNDHours);

    void setTimeZone(DateTimeZone homeTerminalTimeZone);

    void setAssetList(List<? extends IAsset> vehicleHistory);

    void setDriveDuration(Duration totalSleeperHours);

    void setRestDuration(Duration totalWaitingAtWellSiteHours);

    Map<String, String> getFields();

    void setFirmwareVersion(String shippingDocsShipperCommodity);

    void setUserServerId(long userServerId);

    void setOriginCycle(Cycle cycle);

    void setStartTime(LocalTime startTimeOfDay);

    void setBreakDuration(Duration totalOffDutyHours);

    void setAssets(List<IAsset> trailersAttached);

    IDriveLimits getDriveLimits(Country country);

    void setAsset(IAsset asset);

    void setCertified(boolean useGpsOdometer);

    IFields replaceFields(Map<String, String> fields);

    void setDutyDuration(Duration totalDrivingHours);

    Cycle getCycleFor(Country country);

    DateTime getCertifiedAt();

    void setCertifiedAt(DateTime certifyTimestamp);

    List<IAsset> getAttachedTrailers();

    void setAttachedTrailers(List<IAsset> trailersAttached);

    void setCoDriverHistory(List<? extends IUser> coDriverHistory);

    void setTrailerHistory(List<? extends IAsset> trailerHistory);

    void setVehicleHistory(List<? extends IAsset> vehicleHistory);

    void setSelectedVehicle(IAsset asset);

    IDriveLimits getLimits(Country country);

    LocalTime getStartTimeOfDay();

    long getUserId();

    IAsset getVehicle();
}

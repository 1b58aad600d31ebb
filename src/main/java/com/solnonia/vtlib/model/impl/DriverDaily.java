/*
 * Holds one driver's record for a single log date as a mutable bean: identity strings, duty and
 * rest durations, a US-side and a Canadian-side cycle, cargo, assigned vehicles, trailers and
 * co-drivers, exceptions and a free-form string map. Most interface methods read or write one
 * field each, often a field whose name differs from the method's, and alias methods near the end
 * delegate to them. From the log date and start time of day it derives the log day's start and end
 * and whether that day is the current one, and it picks a cycle and drive limits per country. The
 * instance initializer supplies defaults, but the log date, time zone, username, carrier, driver
 * name, office address and DOT-number fields have none; their getters throw until set, and equals
 * and hashCode call those getters.
 */
package com.solnonia.vtlib.model.impl;

import app.cycle.rules.DriveLimits;

import com.google.gson.annotations.SerializedName;
import com.solnonia.hos.model.IAsset;
import com.solnonia.hos.model.IDriveLimits;
import com.solnonia.hos.model.IDriverDaily;
import com.solnonia.hos.model.IFields;
import com.solnonia.hos.model.IUser;
import com.solnonia.hos.model.impl.Cargo;
import com.solnonia.hos.model.impl.Country;
import com.solnonia.hos.model.impl.Cycle;
import com.solnonia.hos.model.impl.HosException;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kotlin.NoWhenBranchMatchedException;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;
import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.Duration;
import org.joda.time.LocalDate;
import org.joda.time.LocalTime;

public final class DriverDaily extends Model implements Serializable, IFields, IDriverDaily {

    /**
     * Starts as an empty set from the initializer; getExceptions hands out this same set, so
     * changes made through it change this object.
     */
    private EnumSet<HosException> exceptions;
    private String pdfToken;
    /**
     * Final, so replaceFields changes the contents in place instead of swapping the map; getFields
     * returns this same map, and its contents take part in equals and hashCode.
     */
    private final HashMap<String, String> fields;
    /**
     * Written by setEndDate and setCertifiedAt, read by getEndTime and getCertifiedAt.
     */
    private DateTime certifyTimestamp;
    private String exceptionRemarks;
    /**
     * Gson maps this field to the JSON key userId; getDailyId and getUserId both return it.
     */
    @SerializedName(value = "userId")
    private long userServerId;

    /**
     * Read by getCycleType and used for every country except USA and Mexico; setOriginCycle writes
     * here for any cycle whose country is not USA.
     */
    private Cycle cycleCan;

    /**
     * Read by getOriginCycle; used for USA and Mexico and the only cycle isEdited looks at.
     */
    private Cycle cycleUsa;
    private Cargo cargo;
    private List<? extends IUser> coDrivers;
    /**
     * Public fields like this one can be assigned directly, bypassing setters; this one and
     * several others have no default, and their getters throw until a value is set.
     */
    public String username;
    private String androidOsVersion;
    private String androidSoftwareVersion;
    private String iosSoftwareVersion;
    private String iosOsVersion;
    private String homeTerminalAddress;
    public String mainOfficeAddress;
    public String carrierDotNumber;
    /**
     * Gson maps this field to the JSON key shippingDocsManifestNo; exposed through getLocationName
     * and written by setTrailer.
     */
    @SerializedName(value = "shippingDocsManifestNo")
    private String shippingDocsManifest;
    private String shippingDocsShipperCommodity;
    public String carrier;
    public String driverFullName;
    private boolean certified;
    private boolean useGpsOdometer;
    private boolean manualLog;
    private IAsset vehicle;
    private List<IAsset> trailersAttached;
    /**
     * Gson maps this field to the JSON key caOffDutyDeferral; read by getDate, written by setDate.
     */
    @SerializedName(value = "caOffDutyDeferral")
    private DateTime canOffDutyDeferral;
    /**
     * Its milliseconds of day move the log-day boundary: getSignedDate and getSignedTime add it,
     * isCertified subtracts it from the clock.
     */
    private LocalTime startTimeOfDay;
    private Duration totalWaitingAtWellSiteHours;
    private Duration totalSleeperHours;
    private Duration totalDrivingHours;
    private Duration totalOnDutyNDHours;
    private Duration totalOffDutyHours;
    public DateTimeZone homeTerminalTimeZone;
    public LocalDate logDate;

    /**
     * The three history lists start as the Kotlin empty list, which is read-only, so they are
     * replaced through their setters rather than added to.
     */
    private List<? extends IAsset> trailerHistory;

    private List<? extends IAsset> vehicleHistory;

    private List<? extends IUser> coDriverHistory;

    public void setIosOsVersion(String iosOsVersion) {
        this.iosOsVersion = iosOsVersion;
    }

    @Override
    public String getFirmware() {
        String fw = this.driverFullName;
        // An unset driver name makes this throw UninitializedPropertyAccessException naming the
        // field; the same guard appears in every getter for a field without a default.
        if (fw == null) {
            Intrinsics.throwUninitializedPropertyAccessException("driverFullName");
        }
        return fw;
    }

    @Override
    public String getGroup() {
        // Returns pdfToken, which setLocation writes; no null check, so null comes back until set.
        String group = this.pdfToken;
        return group;
    }

    @Override
    public DateTime getDate() {
        DateTime date = this.canOffDutyDeferral;
        return date;
    }

    @Override
    public List<IUser> getCoDrivers() {
        // The cast only changes the static type; the list stored by setCoDrivers or
        // setCoDriverHistory is returned as is, not copied.
        return  (List<IUser>)this.coDriverHistory;
    }

    @Override
    public String getTrailer() {
        // Returns carrierDotNumber, which setOrigin writes.
        String trailerId = this.carrierDotNumber;
        if (trailerId == null) {
            Intrinsics.throwUninitializedPropertyAccessException("carrierDotNumber");
        }
        return trailerId;
    }

    @Override
    public String getShipment() {
        // Returns iosOsVersion, written by setIosOsVersion.
        String shipmentId = this.iosOsVersion;
        return shipmentId;
    }

    @Override
    public IAsset getAsset() {
        return this.vehicle;
    }

    @Override
    public String getMark() {
        // Returns androidSoftwareVersion, which setShipment writes.
        String markText = this.androidSoftwareVersion;
        return markText;
    }

    @Override
    public List<IAsset> getAssets() {
        return (List<IAsset>)this.vehicleHistory;
    }

    @Override
    public String getOrigin() {
        // Returns exceptionRemarks, which setMark writes.
        String originText = this.exceptionRemarks;
        return originText;
    }

    // True when the log date is the current log day, counted from the start time of day
    @Override
    public boolean isCertified() {
        // Subtracting the start offset maps early-morning times onto the previous log day: with a
        // 06:00 start at 03:00 the clock moves back to 21:00 the day before, so only a log dated
        // yesterday counts as current. The result depends on the clock, not on any stored flag.
        LocalDate today = DateTime.now().minusMillis(this.getStartTime().getMillisOfDay()).toLocalDate();
        return Intrinsics.areEqual(today, this.getLocalDate());
    }

    @Override
    public String getRemarks() {
        // Returns mainOfficeAddress, which setShipmentId writes.
        String remarks = this.mainOfficeAddress;
        if (remarks == null) {
            Intrinsics.throwUninitializedPropertyAccessException("mainOfficeAddress");
        }
        return remarks;
    }

    @Override
    public List<IAsset> getTrailersAttached() {
        return this.trailersAttached;
    }

    @Override
    public boolean isLocked() {
        // Reads the certified flag, which setEdited writes.
        return this.certified;
    }

    // Start of the following log day
    @Override
    public DateTime getSignedTime() {
        int startTimeOfDayMillis = this.getStartTime().getMillisOfDay();
        DateTime nextDay = this.getSignedDate().plusDays(1);
        // plusDays runs before withTimeAtStartOfDay so the clock is reset to midnight of the next
        // date before the offset is added: a 06:00 start gives 06:00 on the day after the log
        // date, the same instant getSignedDate returns for the next day's log.
        DateTime time = nextDay.withTimeAtStartOfDay().plusMillis(startTimeOfDayMillis);
        Intrinsics.checkExpressionValueIsNotNull(time, "nextDay.withTimeAtStartO…lis(startTimeOfDayMillis)");
        return time;
    }

    @Override
    public boolean isEdited() {
        // Only the US-side cycle is checked; the Canadian-side cycle has no effect here.
        return this.getOriginCycle() == Cycle.Alaska70hr7days || this.getOriginCycle() == Cycle.Alaska80hr8days;
    }

    @Override
    public String getLocation() {
        // Returns iosSoftwareVersion, written by setIosSoftwareVersion.
        String location = this.iosSoftwareVersion;
        return location;
    }

    @Override
    public Duration getDutyDuration() {
        // Returns totalOnDutyNDHours, which setShiftDuration writes.
        return this.totalOnDutyNDHours;
    }

    @Override
    public LocalDate getLocalDate() {
        LocalDate date = this.logDate;
        // getSignedDate, getSignedTime, isCertified, compareTo, equals and hashCode all pass
        // through here, so each throws until the log date is set.
        if (date == null) {
            Intrinsics.throwUninitializedPropertyAccessException("logDate");
        }

        return date;
    }

    @Override
    public boolean isExempt() {
        return this.manualLog;
    }

    @Override
    public void setCargo(Cargo cargo) {
        this.cargo = cargo;
    }

    // Start of this log day
    @Override
    public DateTime getSignedDate() {
        int startTimeOfDayMillis = this.getStartTime().getMillisOfDay();
        // The date is placed at midnight in the JVM's default zone, then the offset is added: a
        // 06:00 start is 21,600,000 ms, giving 06:00 on the log date; with the midnight default
        // the offset is 0 and the result is the start of the date.
        DateTime time = this.getLocalDate().toDateTimeAtStartOfDay().plusMillis(startTimeOfDayMillis);
        Intrinsics.checkExpressionValueIsNotNull(time, "logDate.toDateTimeAtStar…lis(startTimeOfDayMillis)");
        return time;
    }

    @Override
    public void setDate(DateTime canOffDutyDeferral) {
        this.canOffDutyDeferral = canOffDutyDeferral;
    }

    @Override
    public String getDeviceSerial() {
        // Returns homeTerminalAddress, which setRemarks writes; it is an empty string until then.
        String deviceId = this.homeTerminalAddress;
        return deviceId;
    }

    @Override
    public void setEndDate(DateTime certifyTimestamp) {
        this.certifyTimestamp = certifyTimestamp;
    }

    @Override
    public String getDeviceName() {
        // Returns carrier, which setMarkText writes.
        String deviceName = this.carrier;
        if (deviceName == null) {
            Intrinsics.throwUninitializedPropertyAccessException("carrier");
        }
        return deviceName;
    }

    @Override
    public void setEdited(boolean certified) {
        // Writes the flag read by isLocked; isEdited does not read it.
        this.certified = certified;
    }

    @Override
    public EnumSet<HosException> getExceptions() {
        return this.exceptions;
    }

    @Override
    public void setMark(String exceptionRemarks) {
        this.exceptionRemarks = exceptionRemarks;
    }

    @Override
    public Duration getRestDuration() {
        // Returns totalDrivingHours, which setDutyDuration writes.
        return this.totalDrivingHours;
    }

    @Override
    public boolean equals(Object obj) {
        // A null argument fails the instanceof test, so it yields false without reaching any
        // getter.
        if (!(obj instanceof DriverDaily)) {
            return false;
        } else if (obj == this) {
            return true;
        } else {
            DriverDaily d = (DriverDaily)obj;
            // Every compared value goes through a getter, so comparing two objects with any unset
            // required field throws instead of returning false.
            EqualsBuilder builder = new EqualsBuilder();
            builder.append(this.getGroupName(), d.getGroupName());
            builder.append(this.getMark(), d.getMark());
            builder.append(this.getTrailersAttached(), d.getTrailersAttached());
            builder.append(this.getDate(), d.getDate());
            builder.append(this.getDeviceName(), d.getDeviceName());
            builder.append(this.getTrailer(), d.getTrailer());
            builder.append(this.isLocked(), d.isLocked());
            builder.append(this.getEndTime(), d.getEndTime());
            builder.append((Object)this.getCoDriverList(), (Object)d.getCoDriverList());
            builder.append((Object)this.getCoDrivers(), (Object)d.getCoDrivers());
            builder.append(this.getCycleType(), d.getCycleType());
            builder.append(this.getOriginCycle(), d.getOriginCycle());
            builder.append((Object)this.getCargo(), (Object)d.getCargo());
            builder.append(this.getFirmware(), d.getFirmware());
            builder.append(this.getExceptions(), d.getExceptions());
            builder.append(this.getOrigin(), d.getOrigin());
            builder.append(this.getDeviceSerial(), d.getDeviceSerial());
            builder.append((Object)this.getTimeZone(), (Object)d.getTimeZone());
            builder.append(this.getShipment(), d.getShipment());
            builder.append(this.getLocation(), d.getLocation());
            builder.append((Object)this.getLocalDate(), (Object)d.getLocalDate());
            builder.append(this.getRemarks(), d.getRemarks());
            builder.append(this.isExempt(), d.isExempt());
            builder.append(this.getGroup(), d.getGroup());
            builder.append(this.getLocationName(), d.getLocationName());
            builder.append(this.getDailyNotes(), d.getDailyNotes());
            builder.append((Object)this.getStartTime(), (Object)d.getStartTime());
            builder.append(this.getTrailersAttached(), d.getTrailersAttached());
            builder.append((Object)this.getAssetsAll(), (Object)d.getAssetsAll());
            builder.append((Object)this.getRestDuration(), (Object)d.getRestDuration());
            builder.append((Object)this.getBreakDuration(), (Object)d.getBreakDuration());
            builder.append((Object)this.getDutyDuration(), (Object)d.getDutyDuration());
            builder.append((Object)this.getOnDutyDuration(), (Object)d.getOnDutyDuration());
            builder.append((Object)this.getCycleDuration(), (Object)d.getCycleDuration());
            builder.append(this.isExempted(), d.isExempted());
            builder.append(this.getUsername(), d.getUsername());
            builder.append(this.getDailyId(), d.getDailyId());
            builder.append(this.getAssets(), d.getAssets());
            builder.append((Object)this.getAsset(), (Object)d.getAsset());
            // The string maps are compared by content through Map.equals.
            builder.append(this.fields, d.fields);
            Intrinsics.checkExpressionValueIsNotNull(builder, "EqualsBuilder()\n        …ppend(vehicle, d.vehicle)");
            return builder.isEquals();
        }
    }

    @Override
    public void setOrigin(String carrierDotNumber) {
        // Writes carrierDotNumber, which getTrailer reads.
        this.carrierDotNumber = carrierDotNumber;
    }

    @Override
    public Duration getCycleDuration() {
        // Returns totalWaitingAtWellSiteHours, which setRestDuration writes.
        return this.totalWaitingAtWellSiteHours;
    }

    @Override
    public void setRemarks(String homeTerminalAddress) {
        // Writes homeTerminalAddress, which getDeviceSerial reads.
        this.homeTerminalAddress = homeTerminalAddress;
    }

    @Override
    public String getLocationName() {
        String locationName = this.shippingDocsManifest;
        return locationName;
    }

    @Override
    public String getUsername() {
        String username = this.username;
        if (username == null) {
            Intrinsics.throwUninitializedPropertyAccessException("username");
        }
        return username;
    }

    @Override
    public void setLocation(String pdfToken) {
        // Writes pdfToken, which getGroup reads.
        this.pdfToken = pdfToken;
    }

    @Override
    public List<IAsset> getAssetsAll() {
        // Returns trailerHistory, written by setAssetsList or setTrailerHistory.
        return (List<IAsset>)this.trailerHistory;
    }

    @Override
    public int hashCode() {
        // 17 is the seed and 31 the multiplier; the same values as equals are hashed, so equal
        // objects hash alike. The hash changes with any of them, so an instance must not be
        // changed while it is a key in a hash-based collection.
        HashCodeBuilder builder = new HashCodeBuilder(17, 31);
        builder.append(this.getGroupName());
        builder.append(this.getMark());
        builder.append(this.getTrailersAttached());
        builder.append(this.getDate());
        builder.append(this.getDeviceName());
        builder.append(this.getTrailer());
        builder.append(this.isLocked());
        builder.append(this.getEndTime());
        builder.append(this.getCoDriverList());
        builder.append(this.getCoDrivers());
        builder.append(this.getCycleType());
        builder.append(this.getOriginCycle());
        builder.append(this.getCargo());
        builder.append(this.getFirmware());
        builder.append(this.getExceptions());
        builder.append(this.getOrigin());
        builder.append(this.fields);
        builder.append(this.getTimeZone());
        builder.append(this.getDeviceSerial());
        builder.append(this.getShipment());
        builder.append(this.getLocation());
        builder.append(this.getLocalDate());
        builder.append(this.isExempt());
        builder.append(this.getRemarks());
        builder.append(this.isExempted());
        builder.append(this.getGroup());
        builder.append(this.getLocationName());
        builder.append(this.getDailyNotes());
        builder.append(this.getStartTime());
        builder.append(this.getTrailersAttached());
        builder.append(this.getAssetsAll());
        builder.append(this.getRestDuration());
        builder.append(this.getBreakDuration());
        builder.append(this.getDutyDuration());
        builder.append(this.getOnDutyDuration());
        builder.append(this.getCycleDuration());
        builder.append(this.getUsername());
        builder.append(this.getDailyId());
        builder.append(this.getAssets());
        builder.append(this.getAsset());
        return builder.toHashCode();
    }

    @Override
    public void setGroup(String androidOsVersion) {
        // Writes androidOsVersion, which getGroupName reads.
        this.androidOsVersion = androidOsVersion;
    }

    @Override
    public String getGroupName() {
        String groupName = this.androidOsVersion;
        return groupName;
    }

    @Override
    public void setTrailer(String shippingDocsManifest) {
        // Writes shippingDocsManifest, which getLocationName reads.
        this.shippingDocsManifest = shippingDocsManifest;
    }

    @Override
    public Duration getOnDutyDuration() {
        // Returns totalSleeperHours, which setDriveDuration writes.
        return this.totalSleeperHours;
    }

    @Override
    public void setShipment(String androidSoftwareVersion) {
        // Writes androidSoftwareVersion, which getMark reads.
        this.androidSoftwareVersion = androidSoftwareVersion;
    }

    @Override
    public DateTime getEndTime() {
        return this.certifyTimestamp;
    }

    @Override
    public void setMarkText(String carrier) {
        // Writes carrier, which getDeviceName reads.
        this.carrier = carrier;
    }

    @Override
    public Duration getBreakDuration() {
        return this.totalOffDutyHours;
    }

    @Override
    public long getDailyId() {
        return this.userServerId;
    }

    @Override
    public String getDailyNotes() {
        // Returns shippingDocsShipperCommodity, which setFirmwareVersion writes; empty string by
        // default.
        String dailyNotes = this.shippingDocsShipperCommodity;
        return dailyNotes;
    }

    @Override
    public Cycle getCycleType() {
        return this.cycleCan;
    }

    @Override
    public Cargo getCargo() {
        return this.cargo;
    }

    public void setManualLog(boolean manualLog) {
        this.manualLog = manualLog;
    }

    @Override
    public void setUsername(String username) {
        this.username = username;
    }

    @Override
    public DateTimeZone getTimeZone() {
        DateTimeZone timeZone = this.homeTerminalTimeZone;
        if (timeZone == null) {
            Intrinsics.throwUninitializedPropertyAccessException("homeTerminalTimeZone");
        }

        return timeZone;
    }

    @Override
    public List<IUser> getCoDriverList() {
        return (List<IUser>)this.coDrivers;
    }

    @Override
    public Cycle getOriginCycle() {
        return this.cycleUsa;
    }

    @Override
    public LocalTime getStartTime() {
        return this.startTimeOfDay;
    }

    public void setIosSoftwareVersion(String iosSoftwareVersion) {
        this.iosSoftwareVersion = iosSoftwareVersion;
    }

    @Override
    public void setCycle(Cycle cycleCan) {
        // setCycle writes the Canadian-side field and setCycleType the US-side one, so a value
        // passed to setCycleType comes back from getOriginCycle, not getCycleType.
        this.cycleCan = cycleCan;
    }

    @Override
    public void setCycleType(Cycle cycleUsa) {
        this.cycleUsa = cycleUsa;
    }

    @Override
    public void setCoDrivers(List<? extends IUser> coDriverHistory) {
            this.coDriverHistory = coDriverHistory;
    }

    @Override
    public void setCoDriverList(List<? extends IUser> coDrivers) {
        this.coDrivers = coDrivers;
    }

    @Override
    public void setAssetsList(List<? extends IAsset> trailerHistory) {
            this.trailerHistory = trailerHistory;
    }

    @Override
    public boolean isExempted() {
        // Returns useGpsOdometer, which setCertified writes.
        return this.useGpsOdometer;
    }

    @Override
    public void setExceptions(EnumSet<HosException> exceptions) {
        this.exceptions = exceptions;
    }

    public void setLogDate(LocalDate logDate) {
        this.logDate = logDate;
    }

    @Override
    public void setTrailerId(String driverFullName) {
        // Writes driverFullName, which getFirmware reads.
        this.driverFullName = driverFullName;
    }

    @Override
    public void setShipmentId(String mainOfficeAddress) {
        // Writes mainOfficeAddress, which getRemarks reads.
        this.mainOfficeAddress = mainOfficeAddress;
    }

    @Override
    public void setShiftDuration(Duration totalOnDutyNDHours) {
        // Writes totalOnDutyNDHours, which getDutyDuration reads.
        this.totalOnDutyNDHours = totalOnDutyNDHours;
    }

    @Override
    public void setTimeZone(DateTimeZone homeTerminalTimeZone) {
        this.homeTerminalTimeZone = homeTerminalTimeZone;
    }

    @Override
    public void setAssetList(List<? extends IAsset> vehicleHistory) {
            this.vehicleHistory = vehicleHistory;
    }

    @Override
    public void setDriveDuration(Duration totalSleeperHours) {
        // Writes totalSleeperHours, which getOnDutyDuration reads.
        this.totalSleeperHours = totalSleeperHours;
    }

    @Override
    public void setRestDuration(Duration totalWaitingAtWellSiteHours) {
        // Writes totalWaitingAtWellSiteHours, which getCycleDuration reads.
        this.totalWaitingAtWellSiteHours = totalWaitingAtWellSiteHours;
    }

    @Override
    public Map<String, String> getFields() {
            // The live map is returned, not a copy.
            return (Map<String, String>)this.fields;
    }

    @Override
    public void setFirmwareVersion(String shippingDocsShipperCommodity) {
        // Writes shippingDocsShipperCommodity, which getDailyNotes reads.
        this.shippingDocsShipperCommodity = shippingDocsShipperCommodity;
    }

    public void setUserServerId(long userServerId) {
        this.userServerId = userServerId;
    }

    // US cycles are stored as the US cycle, all others as the Canadian cycle
    @Override
    public void setOriginCycle(Cycle cycle) {
        // A null cycle throws NullPointerException here. Only the matching side changes: passing
        // US70hr8days leaves the Canadian-side cycle as it was.
        if (cycle.getCountry() == Country.USA) {
            this.setCycleType(cycle);
        } else {
            this.setCycle(cycle);
        }
    }

    @Override
    public void setStartTime(LocalTime startTimeOfDay) {
        this.startTimeOfDay = startTimeOfDay;
    }

    @Override
    public void setBreakDuration(Duration totalOffDutyHours) {
        this.totalOffDutyHours = totalOffDutyHours;
    }

    @Override
    public void setAssets(List<IAsset> trailersAttached) {
        // Stores the given list itself, replacing the ArrayList the initializer created.
        this.trailersAttached = trailersAttached;
    }

    @Override
    public IDriveLimits getDriveLimits(Country country) {
        // Every country other than USA and Mexico gets the Canadian cycle here. The cargo is passed
        // along so the limits depend on both.
        Cycle cycle = country == Country.USA || country == Country.Mexico ? this.getOriginCycle() : this.getCycleType();
        // With defaults, Mexico resolves to US70hr8days with PROPERTY cargo and Canada to
        // Can70hr7daysSouth with PROPERTY cargo.
        return DriveLimits.factory.getLimits(cycle, this.getCargo());
    }

    @Override
    public void setAsset(IAsset asset) {
        this.vehicle = asset;
    }

    @Override
    public void setCertified(boolean useGpsOdometer) {
        // Writes useGpsOdometer, which isExempted reads; the flag read by isLocked is left alone.
        this.useGpsOdometer = useGpsOdometer;
    }

    public IFields replaceFields(Map<String, String> fields) {
        // Without this identity check, passing this object's own map would clear it before putAll,
        // leaving it empty.
        if (this.fields == fields) {
            return (IFields)this;
        } else {
            // Entries are copied, so later changes to the argument map do not reach this object.
            this.fields.clear();
            this.fields.putAll(fields);
            return (IFields)this;
        }
    }

    @Override
    public void setDutyDuration(Duration totalDrivingHours) {
        // Writes totalDrivingHours, which getRestDuration reads.
        this.totalDrivingHours = totalDrivingHours;
    }

    @Override
    public int compareTo(IDriverDaily other) {
        // Orders by log date only: two dailies for the same date compare as 0 even when equals is
        // false, and either unset log date throws.
        return this.getLocalDate().compareTo(other.getLocalDate());
    }

    // Mexico uses the US cycle
    @Override
    public Cycle getCycleFor(Country country) {
        Cycle cycle;
        // A null country throws NullPointerException at the switch; a Country constant other than
        // these three reaches the default branch and throws NoWhenBranchMatchedException.
        switch(country) {
            case USA:
                cycle = this.getOriginCycle();
                break;
            case Canada:
                cycle = this.getCycleType();
                break;
            case Mexico:
                cycle = this.getOriginCycle();
                break;
            default:
                throw new NoWhenBranchMatchedException();
        }
        return cycle;
    }

    {
        // The initializer runs before any constructor body, so every instance starts with an empty
        // exception set, an empty field map, Can70hr7daysSouth, US70hr8days and PROPERTY cargo.
        EnumSet noExceptions = EnumSet.noneOf(HosException.class);
        Intrinsics.checkExpressionValueIsNotNull(noExceptions, "EnumSet.noneOf(HosException::class.java)");
        this.exceptions = noExceptions;
        this.fields = new HashMap();
        this.cycleCan = Cycle.Can70hr7daysSouth;
        this.cycleUsa = Cycle.US70hr8days;
        this.cargo = Cargo.PROPERTY;
        this.coDrivers = (List)CollectionsKt.emptyList();
        // These empty strings let getDeviceSerial, getLocationName and getDailyNotes return a
        // value before any setter runs.
        this.homeTerminalAddress = "";
        this.shippingDocsManifest = "";
        this.shippingDocsShipperCommodity = "";
        // Midnight is 0 ms of day, so until setStartTime runs the log day matches the calendar
        // date.
        LocalTime midnight = LocalTime.MIDNIGHT;
        Intrinsics.checkExpressionValueIsNotNull(midnight, "LocalTime.MIDNIGHT");
        this.startTimeOfDay = midnight;
        // A fresh ArrayList for each instance, so the attached-trailer list can be added to
        // without first calling a setter.
        this.trailersAttached = (List)(new ArrayList());
        this.trailerHistory = (List)CollectionsKt.emptyList();
        this.vehicleHistory = (List)CollectionsKt.emptyList();
        this.coDriverHistory = (List)CollectionsKt.emptyList();
    }

    @Override
    public boolean canEqual(Object o) {
        // Accepts only this class, matching the instanceof test in equals.
        return o instanceof DriverDaily;
    }

    @Override
    public DateTime getCertifiedAt() {
        // Same value as getEndTime, the certifyTimestamp field.
        return getEndTime();
    }

    @Override
    public void setCertifiedAt(DateTime certifyTimestamp) {
        setEndDate(certifyTimestamp);
    }

    @Override
    public List<IAsset> getAttachedTrailers() {
        return getTrailersAttached();
    }

    @Override
    public void setAttachedTrailers(List<IAsset> trailersAttached) {
        // Delegates, so getTrailersAttached and getAttachedTrailers return the stored list.
        setAssets(trailersAttached);
    }

    @Override
    public void setCoDriverHistory(List<? extends IUser> coDriverHistory) {
        // Delegates to setCoDrivers; the list is returned by getCoDrivers, not getCoDriverList.
        setCoDrivers(coDriverHistory);
    }

    @Override
    public void setTrailerHistory(List<? extends IAsset> trailerHistory) {
        // Delegates to setAssetsList; the list is returned by getAssetsAll.
        setAssetsList(trailerHistory);
    }

    @Override
    public void setVehicleHistory(List<? extends IAsset> vehicleHistory) {
        // Delegates to setAssetList; the list is returned by getAssets.
        setAssetList(vehicleHistory);
    }

    @Override
    public void setSelectedVehicle(IAsset asset) {
        setAsset(asset);
    }

    @Override
    public IDriveLimits getLimits(Country country) {
        // Delegates, so the same country-to-cycle choice and cargo apply.
        return getDriveLimits(country);
    }

    @Override
    public LocalTime getStartTimeOfDay() {
        return getStartTime();
    }

    @Override
    public long getUserId() {
        // Returns the userServerId field, the same value as getDailyId.
        return getDailyId();
    }

    @Override
    public IAsset getVehicle() {
        return getAsset();
    }
}

/*
 * A driver's log for one day: date and time zone, vehicle and trailers, co-drivers, carrier and
 * shipping details, duty totals, cycles, exceptions and certification, plus a free-form field map.
 * Limits come per Country through getDriveLimits or getLimits. Default methods keep no state, and
 * all but isPastDay forward to one abstract accessor. Many renamed getters read a different
 * accessor than the setter of the same name writes, so check a round trip against the mappings
 * before relying on it.
 */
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

    /**
     * getDriveLimits and getLimits both return IDriveLimits for a Country, and getCycleFor gives a
     * Cycle for the same kind of key.
     */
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

    // Names the provider, adapters and screens use for the same fields.
    default void setAndroidOsVersion(String androidOsVersion) { setGroup(androidOsVersion); }
    default void setAndroidSoftwareVersion(String androidSoftwareVersion) { setShipment(androidSoftwareVersion); }
    /**
     * Both deferral setters write the date accessor, and getCaOffDutyDeferral reads getDate.
     */
    default void setCanOffDutyDeferral(DateTime canOffDutyDeferral) { setDate(canOffDutyDeferral); }
    default void setCaOffDutyDeferral(DateTime canOffDutyDeferral) { setDate(canOffDutyDeferral); }
    default DateTime getCaOffDutyDeferral() { return getDate(); }
    /**
     * setCarrier writes the mark text, while getCarrier, getMarkText and getCarrierName read the
     * device name instead.
     */
    default void setCarrier(String carrier) { setMarkText(carrier); }
    default String getCarrier() { return getDeviceName(); }
    /**
     * The DOT number goes to setOrigin, but getCarrierDotNumber and getUsDotNumber read
     * getTrailer, which the manifest setters write.
     */
    default void setCarrierUsDotNum(String carrierDotNumber) { setOrigin(carrierDotNumber); }
    default void setCarrierDotNumber(String carrierDotNumber) { setOrigin(carrierDotNumber); }
    default String getCarrierDotNumber() { return getTrailer(); }
    /**
     * Stored through setEndDate. getEndDate reads getEndTime, and getCertifiedAt is a separate
     * accessor.
     */
    default void setCertifyTimestamp(DateTime certifyTimestamp) { setEndDate(certifyTimestamp); }
    /**
     * The Canada cycle goes to setCycle and the US cycle to setCycleType. getCycle reads
     * getCycleType, while getCycleUsa reads getOriginCycle.
     */
    default void setCycleCa(Cycle cycleCan) { setCycle(cycleCan); }
    default void setCycleUsa(Cycle cycleUsa) { setCycleType(cycleUsa); }
    default Cycle getCycleUsa() { return getOriginCycle(); }
    /**
     * Stored through setTrailerId, while getDriverName and getTrailerId both read getFirmware.
     */
    default void setDriverName(String driverFullName) { setTrailerId(driverFullName); }
    default String getDriverName() { return getFirmware(); }
    default void setExceptionRemarks(String exceptionRemarks) { setMark(exceptionRemarks); }
    /**
     * getShipmentId reads getRemarks, so it returns this home terminal address, not what
     * setMainOfficeAddress stores through setShipmentId.
     */
    default void setHomeTerminalAddress(String homeTerminalAddress) { setRemarks(homeTerminalAddress); }
    default void setMainOfficeAddress(String mainOfficeAddress) { setShipmentId(mainOfficeAddress); }
    /**
     * Written through setLocation, but getPdfToken reads getGroup, which setAndroidOsVersion
     * writes.
     */
    default void setPdfToken(String pdfToken) { setLocation(pdfToken); }
    /**
     * Both manifest setters write setTrailer, while getShippingDocsManifest and getManifestNumber
     * read getLocationName.
     */
    default void setShippingDocsManifestNo(String shippingDocsManifest) { setTrailer(shippingDocsManifest); }
    default void setShippingDocsManifest(String shippingDocsManifest) { setTrailer(shippingDocsManifest); }
    default String getShippingDocsManifest() { return getLocationName(); }
    default String getManifestNumber() { return getLocationName(); }
    /**
     * The commodity goes to the abstract setFirmwareVersion, while getShipperCommodity and the
     * default getFirmwareVersion both read getDailyNotes.
     */
    default void setShippingDocsShipperCommodity(String commodity) { setFirmwareVersion(commodity); }
    default void setShipperCommodity(String commodity) { setFirmwareVersion(commodity); }
    default String getShipperCommodity() { return getDailyNotes(); }
    default void setStartTimeOfDay(LocalTime startTimeOfDay) { setStartTime(startTimeOfDay); }
    /**
     * Sets the certified flag. getCertified reads isExempted, and isCertified is a separate
     * accessor.
     */
    default void setUseGpsOdometer(boolean useGpsOdometer) { setCertified(useGpsOdometer); }
    /**
     * Stored through setUserServerId, yet the default getUserServerId returns getDailyId.
     */
    default void setUserId(long userServerId) { setUserServerId(userServerId); }
    /**
     * Duty totals are stored this way: driving through setDutyDuration, on-duty not driving
     * through setShiftDuration, off-duty through setBreakDuration, sleeper through
     * setDriveDuration and well-site waiting through setRestDuration. getShiftDuration reads
     * getDutyDuration, so it returns the driving total, and getDriveDuration reads
     * getOnDutyDuration.
     */
    default void setTotalDrivingHours(Duration totalDrivingHours) { setDutyDuration(totalDrivingHours); }
    default void setTotalOnDutyNotDrivingHours(Duration totalOnDutyNDHours) { setShiftDuration(totalOnDutyNDHours); }
    default void setTotalOffDutyHours(Duration totalOffDutyHours) { setBreakDuration(totalOffDutyHours); }
    default void setTotalSleeperHours(Duration totalSleeperHours) { setDriveDuration(totalSleeperHours); }
    default void setTotalWaitingWellSite(Duration totalWaitingAtWellSiteHours) { setRestDuration(totalWaitingAtWellSiteHours); }
    /**
     * Both setters discard the IFields that replaceFields returns, so they only take effect if
     * replaceFields changes this object.
     */
    default void setFieldValues(Map<String, String> fields) { replaceFields(fields); }
    default void setFields(Map<String, String> fields) { replaceFields(fields); }
    /**
     * Writes through setAsset. getVehicle and getAsset are separate abstract getters.
     */
    default void setVehicle(IAsset asset) { setAsset(asset); }
    /**
     * Written through setAssets. getTrailers, getAssetList and getAssetIds all read
     * getTrailersAttached, so getAssetIds returns assets rather than ids.
     */
    default void setTrailersAttached(List<IAsset> trailersAttached) { setAssets(trailersAttached); }
    default List<IAsset> getTrailers() { return getTrailersAttached(); }
    default List<IAsset> getAssetList() { return getTrailersAttached(); }
    default List<IAsset> getAssetIds() { return getTrailersAttached(); }
    /**
     * Trailer history and getAssetsList read getAssetsAll, vehicle history reads getAssets, and
     * co-driver history reads getCoDrivers.
     */
    default List<IAsset> getTrailerHistory() { return getAssetsAll(); }
    default List<IAsset> getVehicleHistory() { return getAssets(); }
    default List<IUser> getCoDriverHistory() { return getCoDrivers(); }
    /**
     * getStartOfDay and getRangeStart read getSignedDate, while getEndOfDay, toEndOfDay,
     * getRangeEnd and getDayEnd read getSignedTime.
     */
    default DateTime getStartOfDay() { return getSignedDate(); }
    default DateTime getEndOfDay() { return getSignedTime(); }
    default LocalDate getLogDate() { return getLocalDate(); }
    /**
     * Returns the edited flag.
     */
    default boolean hasSleeperSplit() { return isEdited(); }
    default long getUserServerId() { return getDailyId(); }
    default String getMarkText() { return getDeviceName(); }
    default String getShipmentId() { return getRemarks(); }
    default String getTrailerId() { return getFirmware(); }
    default String getFirmwareVersion() { return getDailyNotes(); }
    /**
     * getEdited reads isLocked, while isEdited is a separate accessor that also backs
     * hasSleeperSplit.
     */
    default boolean getEdited() { return isLocked(); }
    default boolean getCertified() { return isExempted(); }
    default Cycle getCycle() { return getCycleType(); }
    default Duration getShiftDuration() { return getDutyDuration(); }
    default Duration getDriveDuration() { return getOnDutyDuration(); }
    default List<IAsset> getAssetsList() { return getAssetsAll(); }
    default String getUsDotNumber() { return getTrailer(); }
    default String getCarrierName() { return getDeviceName(); }
    default EnumSet<HosException> getHosExceptions() { return getExceptions(); }
    default DateTime getEndDate() { return getEndTime(); }
    default DateTime toEndOfDay() { return getSignedTime(); }
    default DateTime getRangeStart() { return getSignedDate(); }
    default DateTime getRangeEnd() { return getSignedTime(); }
    default DateTime getDayEnd() { return getSignedTime(); }
    /**
     * Compares the log date with today in the JVM default time zone, not getTimeZone. A log dated
     * yesterday counts as past, and today's log does not.
     */
    default boolean isPastDay() { return getLocalDate().isBefore(LocalDate.now()); }
    default String getPdfToken() { return getGroup(); }
}

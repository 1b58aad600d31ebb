/*
 * Contract for reading and writing one user's settings, from cycle, cargo and time zone to lock
 * screen, units, device name and selected assets, with change listeners added and removed through
 * addChangeListener and removeChangeListener. The default methods add no storage of their own:
 * apart from getAutoEventEndTime, which returns null, and getAssetIds, which builds a list, each
 * forwards to a single other member. So several names share one stored value, and a write through
 * any of them changes what all of them read.
 */
package com.solnonia.vtlib.model;

import app.belrovan.pdf.PdfPrintHelper;

import com.solnonia.hos.model.impl.Cargo;
import com.solnonia.hos.model.impl.Country;
import com.solnonia.hos.model.impl.Cycle;
import com.solnonia.hos.model.impl.HosException;
import com.solnonia.hos.model.impl.OdometerUnits;
import com.solnonia.hos.model.impl.State;
import com.solnonia.vtlib.model.impl.LockScreenStyle;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.Duration;
import org.joda.time.LocalTime;

public interface IUserPreferenceUtil {
    void addChangeListener(OnUserPreferenceChangeListener onUserPreferenceChangeListener);

    void clearPreferences();

    Cargo getCargo();

    Cycle getCycleSettings();

    boolean isCycleReset();

    DateTimeZone getTimeZone();

    String getTimeZoneId();

    boolean isAutoSync();

    boolean isAutoSyncPending();

    Duration getBreakDuration();

    Cycle getSecondaryCycle();

    int getCycleTypeIndex();

    String getDeviceId();

    String getDeviceName();

    LocalTime getCycleResetTime();

    long getCycleResetOffset();

    int getCycleTypeId();

    int getDefaultViewIndex();

    PdfPrintHelper.RenderMode getTheme();

    List<Long> getFavoriteIds();

    OdometerUnits getOdometerUnits();

    State getLicenseState();

    Cycle getPrimaryCycle();

    Country getCountry();

    boolean isAutoDutyEnabled();

    String getDateFormat();

    String getTimeFormat();

    boolean isExemptFromPersonalUse();

    boolean isLocationEnabled();

    String getLockScreenText();

    LockScreenStyle getLockScreenStyle();

    String getLogoutMessage();

    boolean getDisplayClosed();

    boolean isEldMandate();

    boolean isDriverMode();

    EnumSet<HosException> getHosExceptions();

    long getLastSyncId();

    boolean isAutoLogout();

    String getLanguage();

    boolean getWorkOrderDisplayAllUsers();

    boolean isHosEnabled();

    boolean isTerminalEnabled();

    boolean isYardMoveAllowed();

    boolean isPersonalUseAllowed();

    boolean isYardMovesAllowed();

    boolean isNotificationsEnabled();

    String getLicenseNumber();

    boolean isAutoLogoutEnabled();

    boolean isShowDriveTime();

    boolean isVibrationOn();

    boolean isIntrastateCheckEnabled();

    boolean isLockScreenEnabled();

    boolean isLockScreenVisible();

    long getCarrierId();

    boolean isKeepScreenOnEnabled();

    boolean isMetricUnits();

    void setTimeZoneId(String timeZone);

    void setTimeZoneName(String timeZoneName);

    void setDisplayClosed(boolean displayClosed);

    void setBreakDuration(Duration breakDuration);

    void setCargo(Cargo cargo);

    void setCycleSettings(Cycle cycle);

    void setCycleReset(boolean cycleReset);

    void setCycleResetTime(LocalTime cycleResetTime);

    void setDateFormat(int dateFormat);

    void setTimeZone(DateTimeZone timeZone);

    void setCycle(Cycle cycle);

    void setSecondaryCycle(Cycle cycle);

    void setDefaultViewIndex(int position);

    void setDeviceName(String name);

    void setHomeTerminalId(long id);

    void setEldMandate(boolean eldMandate);

    void setFavoriteIds(List<Long> favorites);

    void setHosExceptions(EnumSet<HosException> hosExceptions);

    void setAutoLogout(boolean autoLogout);

    void setLanguage(String language);

    void setOffRoad(boolean offRoad);

    void setPassword(String password);

    void setYardMoveAllowed(boolean allowed);

    void setLockScreenStyle(LockScreenStyle style);

    void setLockScreenText(String text);

    void setPasswordChanged(boolean changed);

    void setOdometerUnits(OdometerUnits odometerUnits);

    void setShowDriveTime(boolean showDriveTime);

    void setTimeFormatText(String text);

    void setLocationEnabled(boolean enabled);

    void setTheme(PdfPrintHelper.RenderMode theme);

    void setDriverMode(boolean driverMode);

    void setTerminalEnabled(boolean enabled);

    void setIntrastateCheckEnabled(boolean enabled);

    void setSoundEnabled(boolean soundEnabled);

    void setKeepScreenOn(boolean enabled);

    void setCarrierId(long carrierId);

    void removeChangeListener(OnUserPreferenceChangeListener onUserPreferenceChangeListener);

    void setCountry(Country country);

    /** The user's id on the server. */
    long getUserServerId();

    /** The same id, under the name the compliance checks use. */
    long getSessionId();

    boolean isOffRoad();

    boolean isTollRoad();

    void setTollRoad(boolean tollRoad);

    boolean isVibrationEnabled();

    boolean isDriverModeEnabled();

    boolean isVehicleSelectionEnabled();

    String getPasswordHash();

    void setWorkOrderDisplayAllUsers(boolean allUsers);

    void setYardMoves(boolean yardMoves);

    // Other names the callers use for the same settings.
    default long getUserId() { return getLastSyncId(); }
    // No setting holds an end time for automatic events, so their records get none.
    default DateTime getAutoEventEndTime() { return null; }
    default long userServerId() { return getLastSyncId(); }
    /**
     * odometerUnits, getUnitOfDistance and getLastKnownLocation all return getOdometerUnits.
     */
    default OdometerUnits odometerUnits() { return getOdometerUnits(); }
    default OdometerUnits getUnitOfDistance() { return getOdometerUnits(); }
    default OdometerUnits getLastKnownLocation() { return getOdometerUnits(); }
    /**
     * hasCustomAobrdSpeedThreshold reads isExemptFromPersonalUse, and getAobrdSpeedThreshold below
     * reads the default view index, so that threshold is whatever getDefaultViewIndex returns.
     */
    default boolean hasCustomAobrdSpeedThreshold() { return isExemptFromPersonalUse(); }
    default int getAobrdSpeedThreshold() { return getDefaultViewIndex(); }
    /**
     * Widens the int from getCycleTypeIndex to long, so the interval never exceeds
     * Integer.MAX_VALUE seconds.
     */
    default long getVbusSaveIntervalSeconds() { return getCycleTypeIndex(); }
    /**
     * isShowDriverLogs, isDrawerNavigationEnabled and isOffDutyOnLogoutEnabled all read
     * isNotificationsEnabled, so the three are always equal.
     */
    default boolean isShowDriverLogs() { return isNotificationsEnabled(); }
    default boolean isDrawerNavigationEnabled() { return isNotificationsEnabled(); }
    default boolean isOffDutyOnLogoutEnabled() { return isNotificationsEnabled(); }
    /**
     * isExemptDriver, isExempt and isComplianceTestingDisabled all read isLockScreenVisible, so
     * all three always agree.
     */
    default boolean isExemptDriver() { return isLockScreenVisible(); }
    default boolean isExempt() { return isLockScreenVisible(); }
    default boolean isComplianceTestingDisabled() { return isLockScreenVisible(); }
    /**
     * The eight readers from here to isAutoDutyStatusDisabled return isYardMoveAllowed, and the
     * three setPersonalUse setters below write through setYardMoveAllowed, so they all share the
     * one setting behind isYardMoveAllowed and setYardMoveAllowed.
     */
    default boolean isPersonalConveyance() { return isYardMoveAllowed(); }
    default boolean isPersonalUse() { return isYardMoveAllowed(); }
    default boolean isPersonalUseOn() { return isYardMoveAllowed(); }
    default boolean isPersonalUseEnabled() { return isYardMoveAllowed(); }
    default boolean getLocationFormat() { return isYardMoveAllowed(); }
    default boolean getLastKnownLocationName() { return isYardMoveAllowed(); }
    default boolean isLoggedIn() { return isYardMoveAllowed(); }
    default boolean isAutoDutyStatusDisabled() { return isYardMoveAllowed(); }
    default void setPersonalUse(boolean on) { setYardMoveAllowed(on); }
    default void setPersonalUseEnabled(boolean on) { setYardMoveAllowed(on); }
    default void setPersonalUseOn(boolean on) { setYardMoveAllowed(on); }
    /**
     * isYardMoves, isYardMoveOn, isYardMovesEnabled and isAutoDutyStatusPaused read isAutoSync,
     * while setYardMoveOn and setYardMovesEnabled write through setYardMoves; none of these uses
     * isYardMovesAllowed or isYardMoveAllowed.
     */
    default boolean isYardMoves() { return isAutoSync(); }
    default boolean isYardMoveOn() { return isAutoSync(); }
    default boolean isYardMovesEnabled() { return isAutoSync(); }
    default boolean isAutoDutyStatusPaused() { return isAutoSync(); }
    default void setYardMoveOn(boolean on) { setYardMoves(on); }
    default void setYardMovesEnabled(boolean on) { setYardMoves(on); }
    /**
     * getDriverLicenseNumber and getShipmentNumber both return getLicenseNumber, and the two
     * readers below both return getLicenseState.
     */
    default String getDriverLicenseNumber() { return getLicenseNumber(); }
    default String getShipmentNumber() { return getLicenseNumber(); }
    default State getDriverLicenseState() { return getLicenseState(); }
    default State getRegion() { return getLicenseState(); }
    /**
     * getSignature returns getDateFormat, while the driver and mechanic signature setters write
     * through setDeviceName and setLockScreenText respectively.
     */
    default String getSignature() { return getDateFormat(); }
    default void setDriverSignature(String signature) { setDeviceName(signature); }
    default void setMechanicSignature(String signature) { setLockScreenText(signature); }
    /**
     * getRenderMode and getPdfRenderMode both return the theme's PdfPrintHelper.RenderMode.
     */
    default PdfPrintHelper.RenderMode getRenderMode() { return getTheme(); }
    default PdfPrintHelper.RenderMode getPdfRenderMode() { return getTheme(); }
    /**
     * isDebugEnabled follows isShowDriveTime, wakeLockRequired follows isMetricUnits and
     * isVbusDataSyncEnabled follows isAutoSyncPending.
     */
    default boolean isDebugEnabled() { return isShowDriveTime(); }
    default boolean wakeLockRequired() { return isMetricUnits(); }
    default boolean isVbusDataSyncEnabled() { return isAutoSyncPending(); }
    /**
     * getExceptions and updateExceptions are the same pair as getHosExceptions and
     * setHosExceptions.
     */
    default EnumSet<HosException> getExceptions() { return getHosExceptions(); }
    default void updateExceptions(EnumSet<HosException> exceptions) { setHosExceptions(exceptions); }
    /**
     * getTrailerAssetIds and getSelectedEquipmentIds return getFavoriteIds, and setTrailerAssetIds
     * writes setFavoriteIds; getAssetIds below puts the vehicle id in front of this list.
     */
    default List<Long> getTrailerAssetIds() { return getFavoriteIds(); }
    default List<Long> getSelectedEquipmentIds() { return getFavoriteIds(); }
    default void setTrailerAssetIds(List<Long> ids) { setFavoriteIds(ids); }
    /**
     * getVehicleAssetId, getSelectedVehicleId and getHomeTerminalId return getCycleResetOffset,
     * while setVehicleAssetId and setSelectedVehicleId write through setHomeTerminalId;
     * getAssetIds uses the same getCycleResetOffset value as the vehicle id.
     */
    default long getVehicleAssetId() { return getCycleResetOffset(); }
    default long getSelectedVehicleId() { return getCycleResetOffset(); }
    default long getHomeTerminalId() { return getCycleResetOffset(); }
    default void setVehicleAssetId(long id) { setHomeTerminalId(id); }
    default void setSelectedVehicleId(long id) { setHomeTerminalId(id); }
    /**
     * getDayStartTime and getStartTime both return getCycleResetTime.
     */
    default LocalTime getDayStartTime() { return getCycleResetTime(); }
    default LocalTime getStartTime() { return getCycleResetTime(); }
    /**
     * These five read different settings: isAutoLogout, isCycleReset and isLocationEnabled, then
     * isAutoDutyEnabled for both break alerts.
     */
    default boolean isDriverEditingAllowed() { return isAutoLogout(); }
    default boolean isAutoDrivingEditAllowed() { return isCycleReset(); }
    default boolean isEditAllowed() { return isLocationEnabled(); }
    default boolean isStartBreakAlarmEnabled() { return isAutoDutyEnabled(); }
    default boolean isBreakAlertEnabled() { return isAutoDutyEnabled(); }
    /**
     * getCycle returns getCycleSettings, not getPrimaryCycle or getSecondaryCycle.
     */
    default Cycle getCycle() { return getCycleSettings(); }
    default boolean isCanadaRuleEnabled() { return isLockScreenEnabled(); }
    /**
     * isPersonalConveyanceAllowed reads isPersonalUseAllowed, a separate setting from the
     * isYardMoveAllowed one behind isPersonalConveyance.
     */
    default boolean isPersonalConveyanceAllowed() { return isPersonalUseAllowed(); }
    /**
     * getOnRoad returns isOffRoad as is and setOnRoad passes its flag unchanged to setOffRoad, so
     * true here means the same as true for isOffRoad.
     */
    default boolean getOnRoad() { return isOffRoad(); }
    default void setOnRoad(boolean offRoad) { setOffRoad(offRoad); }
    /**
     * getTollRoad, isTollRoadActive and setTollRoadActive are plain aliases of isTollRoad and
     * setTollRoad.
     */
    default boolean getTollRoad() { return isTollRoad(); }
    default boolean isTollRoadActive() { return isTollRoad(); }
    default void setTollRoadActive(boolean tollRoad) { setTollRoad(tollRoad); }
    /**
     * getWorkOrderDisplayClosed reads getDisplayClosed and setLockscreenDisabled writes
     * setEldMandate.
     */
    default boolean getWorkOrderDisplayClosed() { return getDisplayClosed(); }
    default void setLockscreenDisabled(boolean disabled) { setEldMandate(disabled); }
    /**
     * getShipmentIds and getTimeZoneName return getPasswordHash, while setShipmentIds and
     * setManifestNumber write through setTimeZoneName, so reads and writes go through different
     * abstract members.
     */
    default String getShipmentIds() { return getPasswordHash(); }
    default String getTimeZoneName() { return getPasswordHash(); }
    default void setShipmentIds(String ids) { setTimeZoneName(ids); }
    default void setManifestNumber(String manifest) { setTimeZoneName(manifest); }
    /**
     * getShipmentDescriptions reads getLogoutMessage, and setShipmentDescriptions and
     * setShipperCommodity both write through setLanguage.
     */
    default String getShipmentDescriptions() { return getLogoutMessage(); }
    default void setShipmentDescriptions(String descriptions) { setLanguage(descriptions); }
    default void setShipperCommodity(String commodity) { setLanguage(commodity); }
    /**
     * The four listener helpers forward to addChangeListener and removeChangeListener, so adding
     * or removing works the same whichever name is used.
     */
    default void registerListener(OnUserPreferenceChangeListener listener) { addChangeListener(listener); }
    default void addListener(OnUserPreferenceChangeListener listener) { addChangeListener(listener); }
    default void unregisterListener(OnUserPreferenceChangeListener listener) { removeChangeListener(listener); }
    default void removeListener(OnUserPreferenceChangeListener listener) { removeChangeListener(listener); }

    /** The ids of the selected vehicle and the attached trailers. */
    default List<Long> getAssetIds() {
        // Copies getFavoriteIds into a new ArrayList so the insert below leaves the list
        // getFavoriteIds returned unchanged; if that list is null the ArrayList constructor throws
        // NullPointerException.
        List<Long> ids = new ArrayList<>(getFavoriteIds());
        // Puts getCycleResetOffset at index 0: favorites [7, 9] with an offset of 3 give [3, 7,
        // 9]. No duplicate check is made, so an offset of 7 gives [7, 7, 9], and with no favorites
        // the result is just [3].
        ids.add(0, getCycleResetOffset());
        return ids;
    }

    /**
     * Builds a fresh list on every call, so changing the result does not affect later calls.
     */
    default List<Long> assetIdsInUse() { return getAssetIds(); }
}

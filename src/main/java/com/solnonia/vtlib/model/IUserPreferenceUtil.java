package com.solnonia.vtlib.model;

import app.belrovan.pdf.PdfPrintHelper;

import com.solnonia.hos.model.impl.Cargo;
import com.solnonia.hos.model.impl.Country;
import com.solnonia.hos.model.impl.Cycle;
import com.solnonia.hos.model.impl.HosException;
import com.solnonia.hos.model.impl.OdometerUnits;
import com.solnonia.hos.model.impl.State;
import com.solnonia.vtlib.model.impl.LockScreenStyle;

import java.util.EnumSet;
import java.util.List;

import org.joda.time.DateTimeZone;
import org.joda.time.Duration;
import org.joda.time.LocalTime;

/**
 * Reads and writes user settings; a listener added with addChangeListener is taken off with
 * removeChangeListener.
 */
public interface IUserPreferenceUtil {
    void addChangeListener(OnUserPreferenceChangeListener onUserPreferenceChangeListener);

    void clearPreferences();

    Cargo getCargo();

    boolean isCargoAllowed();

    Cycle getCycleSettings();

    boolean isCycleReset();

    /**
     * The zone is held both as a DateTimeZone and as separate id and name strings, each with its
     * own setter, so one can be set without the others.
     */
    DateTimeZone getTimeZone();

    String getTimeZoneId();

    String getTimeZoneName();

    boolean getAutoSync();

    boolean isAutoSyncPending();

    Duration getBreakDuration();

    /**
     * Primary and secondary cycles are read and set separately; getCycleSettings and
     * setCycleSettings form a further pair.
     */
    Cycle getSecondaryCycle();

    int getCycleTypeIndex();

    /**
     * Device id has no setter here, unlike device name.
     */
    String getDeviceId();

    String getDeviceName();

    LocalTime getCycleResetTime();

    long getCycleResetOffset();

    int getCycleTypeId();

    int getDefaultViewIndex();

    PdfPrintHelper.RenderMode getTheme();

    List<Long> getFavoriteIds();

    OdometerUnits getOdometerUnits();

    State getState();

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

    boolean isExemptFromEld();

    boolean isEldMandate();

    boolean isDriverMode();

    EnumSet<HosException> getHosExceptions();

    long getLastSyncId();

    boolean isAutoLogout();

    String getLanguage();

    boolean isDebugLogging();

    boolean isHosEnabled();

    String getPassword();

    boolean isTerminalEnabled();

    boolean isYardMoveAllowed();

    boolean isPersonalUseAllowed();

    boolean isDebugMode();

    boolean isNotificationsEnabled();

    String getServerUrl();

    boolean isAutoLogoutEnabled();

    boolean isShowDriveTime();

    boolean isSoundEnabled();

    boolean isVibrationOn();

    boolean isOdometerShown();

    boolean isLockScreenEnabled();

    boolean isLockScreenVisible();

    long getUserId();

    boolean isKeepScreenOnEnabled();

    boolean isLoggedIn();

    boolean isMetricUnits();

    boolean isCargoEnabled();

    boolean isManualEngineHours();

    boolean isOdometerEnabled();

    void setTimeZoneId(String timeZone);

    void setTimeZoneName(String timeZoneName);

    void setAutoSync(boolean autoSync);

    void setBreakDuration(Duration breakDuration);

    void setCargo(Cargo cargo);

    void setCycleSettings(Cycle cycle);

    void setCycleReset(boolean cycleReset);

    void setCycleResetTime(LocalTime cycleResetTime);

    /**
     * Date and time formats can be set by an int index or by literal text, while the getters
     * return text.
     */
    void setDateFormat(int dateFormat);

    void setDateFormatText(String format);

    void setTimeZone(DateTimeZone timeZone);

    void setCycle(Cycle cycle);

    void setSecondaryCycle(Cycle cycle);

    void setDefaultViewIndex(int position);

    void setDeviceName(String name);

    /**
     * Home terminal id can be written through this interface but not read.
     */
    void setHomeTerminalId(long id);

    void setEldMandate(boolean eldMandate);

    void setFavoriteIds(List<Long> favorites);

    /**
     * An EnumSet allows any combination of exceptions, including none.
     */
    void setHosExceptions(EnumSet<HosException> hosExceptions);

    void setAutoDutyEnabled(boolean enabled);

    void setAutoLogout(boolean autoLogout);

    void setHosEnabled(boolean enabled);

    void setLanguage(String language);

    void setDebugMode(boolean enabled);

    void setPassword(String password);

    void setYardMoveAllowed(boolean allowed);

    void setLockScreenEnabled(boolean enabled);

    void setLockScreenStyle(LockScreenStyle style);

    void setLockScreenText(String text);

    void setPersonalUseAllowed(boolean allowed);

    void setNotificationsEnabled(boolean enabled);

    void setOdometerUnits(OdometerUnits odometerUnits);

    void setServerUrl(String serverUrl);

    void setShowDriveTime(boolean showDriveTime);

    void setTimeFormat(int timeFormat);

    void setTimeFormatText(String text);

    void setLocationEnabled(boolean enabled);

    void setTheme(PdfPrintHelper.RenderMode theme);

    void setDriverMode(boolean driverMode);

    void setTerminalEnabled(boolean enabled);

    void setVibrationEnabled(boolean vibrationEnabled);

    void setOdometerEnabled(boolean odometerEnabled);

    void setSoundEnabled(boolean soundEnabled);

    void setKeepScreenOn(boolean enabled);

    void setUserId(long userId);

    void removeChangeListener(OnUserPreferenceChangeListener onUserPreferenceChangeListener);

    void setCountry(Country country);

    /** The user's id on the server. */
    long getUserServerId();

    /** The same id, under the name the compliance checks use. */
    long getSessionId();
}

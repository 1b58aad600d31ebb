/*
 * Contract for one signed-in user's session: its Android account, login and sync times, linked
 * sessions, HOS algorithm and update manager, preference util, diagnostic times, and flags for
 * active, dirty, offline, primary, ready, refreshing, synced and logging-out state. Sessions are
 * Comparable, so they can be ordered or kept in sorted collections. The defaults at the end only
 * give other names to flags and getters declared above.
 */
package com.solnonia.vtlib.model;

import android.accounts.Account;

import java.util.Set;

import org.joda.time.DateTime;

public interface IUserSession extends Comparable<IUserSession> {
    Account getAccount();

    DateTime getLastSyncTime();

    DateTime getLoginTime();

    Set<IUserSession> getLinkedSessions();

    long getSessionId();

    IHosAlgUpdateManager getHosAlgUpdateManager();

    IHosAlgorithm getHosAlgorithm();

    IUserPreferenceUtil getUserPreferenceUtil();

    IVtAccount getVtAccount();

    long[] getUserIds();

    String getUsername();

    boolean isActive();

    boolean isDirty();

    boolean isLoggingOut();

    boolean isOffline();

    boolean isPrimary();

    boolean isReady();

    boolean isRefreshing();

    boolean isSynced();

    void setLinkedSessions(Set<? extends IUserSession> set);

    void setLoggingOut(boolean loggingOut);

    void setPrimary(boolean primary);

    void setOffline(boolean offline);

    void setDirty(boolean dirty);

    void setLoginTime(DateTime dateTime);

    void setSynced(boolean synced);

    void setRefreshing(boolean refreshing);

    void setLastSyncTime(DateTime dateTime);

    DateTime getLastDataRecordingDiagnostic();

    void setLastDataRecordingDiagnostic(DateTime dateTime);

    DateTime getLastSyncDiagnostic();

    void setLastSyncDiagnostic(DateTime dateTime);

    IUserPreferenceUtil getUserPreferences();

    IUserPreferenceUtil getPreferenceUtil();

    void setWarningShown(boolean warningShown);

    // Names other callers use: isReady tells the unidentified driver's session, isLoggingOut the
    // driver permission and isRefreshing the foreground (shown) account; isActive is the driving one.
    default boolean isUnidentifiedDriver() { return isReady(); }

    /**
     * isAutoDutyStatusForced also reads isReady, so it always equals isUnidentifiedDriver.
     */
    default boolean isAutoDutyStatusForced() { return isReady(); }

    /**
     * isDrivingAllowed and isDriverLoggedIn below both read isLoggingOut.
     */
    default boolean isDrivingAllowed() { return isLoggingOut(); }

    /**
     * isActiveDriver and isAlertEnabled both read isRefreshing.
     */
    default boolean isActiveDriver() { return isRefreshing(); }

    default boolean isAlertEnabled() { return isRefreshing(); }

    default boolean isDriverLoggedIn() { return isLoggingOut(); }

    // The vehicle data (vbus) settings are for sessions with the driver permission.
    default boolean isVehicleDataSettingsEnabled() { return isLoggingOut(); }

    /**
     * getCurrentUser returns getUserPreferenceUtil, not getUserPreferences or getPreferenceUtil,
     * which are separate abstract methods; getDriverHistoryCache returns the HOS algorithm.
     */
    default IUserPreferenceUtil getCurrentUser() { return getUserPreferenceUtil(); }

    default IHosAlgorithm getDriverHistoryCache() { return getHosAlgorithm(); }
}

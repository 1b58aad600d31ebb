/*
 * Holds the state of one signed-in account: the Android account, the account store, the user
 * preferences, an account record and an HOS algorithm update manager, plus in-memory flags,
 * diagnostic timestamps and a set of linked sessions. Construction has side effects in a fixed
 * order. It first sets the process-wide default Joda time zone from the preferences, then asks the
 * factory for an update manager built around this session and refreshes it. Several getters and
 * setters pass through to the account record, the account store or the preferences instead of
 * local fields. Some pairs of accessors read and write the same field under different names.
 */
package com.solnonia.vtlib.model.impl;

import android.accounts.Account;

import app.hos.receivers.HosAlgUpdateManagerFactory;

import com.solnonia.hos.model.impl.UserPermission;
import com.solnonia.vtlib.authentication.account.AccountStore;
import com.solnonia.vtlib.model.IHosAlgUpdateManager;
import com.solnonia.vtlib.model.IHosAlgorithm;
import com.solnonia.vtlib.model.IUserPreferenceUtil;
import com.solnonia.vtlib.model.IUserSession;
import com.solnonia.vtlib.model.IVtAccount;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

public final class UserSession implements IUserSession {
    private final AccountStore accountGeneral;
    private final Account androidAccount;
    private final Set<IUserSession> coDriversBk = new HashSet();
    /**
     * Set to the epoch (0 ms) until written. getLoginTime and getLastDataRecordingDiagnostic read
     * this field.
     */
    private DateTime lastDataRecordingDiagnostic = new DateTime(0);
    /**
     * Set to the epoch until written. getLastSyncTime and getLastSyncDiagnostic read this field.
     */
    private DateTime lastSyncDiagnostic = new DateTime(0);
    private final IHosAlgUpdateManager hosAlgUpdateManager;
    private boolean isHasBrokenShortHaulRequirement;
    private boolean isHasClearedDataTransferDiagnostic;
    private boolean isHasClearedPowerComplianceDiagnostic;
    private boolean isHasClearedUnidentifiedDiagnostic;
    /**
     * Fixed at construction and read by isReady.
     */
    private final boolean isUnidentifiedDriver;
    private final IUserPreferenceUtil userPrefs;
    private final IVtAccount vtAccount;

    public UserSession(AccountStore accountGeneral, Account androidAccount, HosAlgUpdateManagerFactory hosAlgUpdateManagerFactory, boolean isUnidentifiedDriver, IUserPreferenceUtil userPrefs, IVtAccount vtAccount) {
        Intrinsics.checkParameterIsNotNull(accountGeneral, "accountGeneral");
        Intrinsics.checkParameterIsNotNull(androidAccount, "androidAccount");
        Intrinsics.checkParameterIsNotNull(hosAlgUpdateManagerFactory, "hosAlgUpdateManagerFactory");
        Intrinsics.checkParameterIsNotNull(userPrefs, "userPrefs");
        Intrinsics.checkParameterIsNotNull(vtAccount, "vtAccount");
        this.accountGeneral = accountGeneral;
        this.androidAccount = androidAccount;
        this.isUnidentifiedDriver = isUnidentifiedDriver;
        this.userPrefs = userPrefs;
        this.vtAccount = vtAccount;
        // Runs before the update manager is created and refreshed, so any time built with the
        // default zone during those calls uses the preference zone. DateTimeZone.setDefault
        // changes the zone for the whole process, so a later session's constructor overwrites it.
        applyDefaultTimeZone();
        // The manager gets this session before construction finishes. It can see the fields
        // assigned above, but hosAlgUpdateManager is still null until this call returns.
        this.hosAlgUpdateManager = hosAlgUpdateManagerFactory.createHosAlgUpdateManager(this);
        getHosAlgUpdateManager().refresh();
    }

    private final void applyDefaultTimeZone() {
        DateTimeZone.setDefault(getUserPreferenceUtil().getTimeZone());
    }

    @Override
    public boolean isActive() {
        return getVtAccount().isActive();
    }

    @Override
    public IHosAlgorithm getHosAlgorithm() {
        return getHosAlgUpdateManager().getHosAlgorithm();
    }

    @Override
    public IUserPreferenceUtil getUserPreferenceUtil() {
        return this.userPrefs;
    }

    @Override
    public Account getAccount() {
        return this.androidAccount;
    }

    @Override
    public IVtAccount getVtAccount() {
        return this.vtAccount;
    }

    @Override
    public DateTime getLoginTime() {
        return this.lastDataRecordingDiagnostic;
    }

    @Override
    public IHosAlgUpdateManager getHosAlgUpdateManager() {
        return this.hosAlgUpdateManager;
    }

    @Override
    public boolean isSynced() {
        // Returns the flag written by setPrimary.
        return this.isHasClearedPowerComplianceDiagnostic;
    }

    @Override
    public boolean isLoggingOut() {
        // Asks the account store for this account's permissions and reports whether they include
        // PERM_IS_DRIVER.
        return this.accountGeneral.getUserPermissions(getAccount()).contains(UserPermission.PERM_IS_DRIVER);
    }

    @Override
    public boolean isOffline() {
        // Returns the flag written by setOffline.
        return this.isHasClearedUnidentifiedDiagnostic;
    }

    @Override
    public DateTime getLastSyncTime() {
        return this.lastSyncDiagnostic;
    }

    @Override
    public boolean isDirty() {
        return this.isHasBrokenShortHaulRequirement;
    }

    @Override
    public boolean isRefreshing() {
        // Reads the account record's enabled state, which setSynced writes.
        return getVtAccount().isEnabled();
    }

    @Override
    public boolean isPrimary() {
        // Returns the flag written by setRefreshing.
        return this.isHasClearedDataTransferDiagnostic;
    }

    @Override
    public boolean isReady() {
        return this.isUnidentifiedDriver;
    }

    @Override
    public String getUsername() {
        // The username is the account record's key, which compareTo uses to break ties.
        return getVtAccount().getAccountKey();
    }

    @Override
    public void setLoginTime(DateTime dateTime) {
        Intrinsics.checkParameterIsNotNull(dateTime, "<set-?>");
        this.lastDataRecordingDiagnostic = dateTime;
    }

    @Override
    public void setRefreshing(boolean isHasClearedDataTransferDiagnostic) {
        this.isHasClearedDataTransferDiagnostic = isHasClearedDataTransferDiagnostic;
    }

    @Override
    public void setLoggingOut(boolean isHasBrokenShortHaulRequirement) {
        this.isHasBrokenShortHaulRequirement = isHasBrokenShortHaulRequirement;
    }

    @Override
    public void setOffline(boolean isHasClearedUnidentifiedDiagnostic) {
        this.isHasClearedUnidentifiedDiagnostic = isHasClearedUnidentifiedDiagnostic;
    }

    @Override
    public void setDirty(boolean dirty) {
        // Writes the account record's synced state, not a local field.
        getVtAccount().setSynced(dirty);
    }

    @Override
    public void setPrimary(boolean isHasClearedPowerComplianceDiagnostic) {
        this.isHasClearedPowerComplianceDiagnostic = isHasClearedPowerComplianceDiagnostic;
    }

    @Override
    public Set<IUserSession> getLinkedSessions() {
        // Gives a read-only view of the live set, so later setLinkedSessions calls show through
        // it, and writing through the view throws UnsupportedOperationException.
        Set<IUserSession> unmodifiableSet = Collections.unmodifiableSet(this.coDriversBk);
        Intrinsics.checkExpressionValueIsNotNull((Object) unmodifiableSet, "Collections.unmodifiableSet(coDriversBk)");
        return unmodifiableSet;
    }

    @Override
    public long[] getUserIds() {
        // Fetched from the account store on every call and not cached here.
        return this.accountGeneral.getVisibilitySetIds(getAccount());
    }

    @Override
    public void setSynced(boolean synced) {
        getVtAccount().setEnabled(synced);
    }

    @Override
    public void setLastSyncTime(DateTime dateTime) {
        Intrinsics.checkParameterIsNotNull(dateTime, "<set-?>");
        this.lastSyncDiagnostic = dateTime;
    }

    @Override
    public long getSessionId() {
        return getUserPreferenceUtil().getSessionId();
    }

    @Override
    public void setLinkedSessions(Set<? extends IUserSession> set) {
        Intrinsics.checkParameterIsNotNull(set, "coDrivers");
        // Clears the set first, so passing an empty set removes every link.
        this.coDriversBk.clear();
        if (!set.isEmpty()) {
            // This session is never linked to itself
            ArrayList<IUserSession> others = new ArrayList<>();
            for (IUserSession session : set) {
                // This is an identity check, not equals. Duplicates are removed by the HashSet,
                // which relies on each session's equals and hashCode.
                if (session != this) {
                    others.add(session);
                }
            }
            for (IUserSession it : others) {
                this.coDriversBk.add(it);
            }
        }
    }

    @Override
    public int compareTo(IUserSession iUserSession) {
        Intrinsics.checkParameterIsNotNull(iUserSession, "other");
        // Sessions whose isRefreshing is true sort first. When both or neither are refreshing,
        // usernames are compared ignoring case. For example, a refreshing "bob" comes before a
        // non-refreshing "alice", while for two non-refreshing sessions "Bob" and "alice", alice
        // comes first.
        if (isRefreshing() && !iUserSession.isRefreshing()) {
            return -1;
        }
        return iUserSession.isRefreshing() && !isRefreshing() ? 1 : StringsKt.compareTo(getUsername(), iUserSession.getUsername(), true);
    }

    @Override
    public DateTime getLastDataRecordingDiagnostic() {
        // The diagnostic timestamp accessors below share their fields with the login-time and
        // sync-time accessors.
        return getLoginTime();
    }

    @Override
    public void setLastDataRecordingDiagnostic(DateTime dateTime) {
        setLoginTime(dateTime);
    }

    @Override
    public DateTime getLastSyncDiagnostic() {
        return getLastSyncTime();
    }

    @Override
    public void setLastSyncDiagnostic(DateTime dateTime) {
        setLastSyncTime(dateTime);
    }

    @Override
    public IUserPreferenceUtil getUserPreferences() {
        // getUserPreferences and getPreferenceUtil return the same preferences object as
        // getUserPreferenceUtil.
        return getUserPreferenceUtil();
    }

    @Override
    public IUserPreferenceUtil getPreferenceUtil() {
        return getUserPreferenceUtil();
    }

    /**
     * The short-haul warning has been shown: the same flag as setLoggingOut, read by isDirty.
     */
    @Override
    public void setWarningShown(boolean warningShown) {
        setLoggingOut(warningShown);
    }
}

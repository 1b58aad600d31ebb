/*
 * Runs one sync pass for a single account. The constructor fills injected dependencies, reads the
 * user's preferences and the account's driver and exempt flags, and from them builds a fixed,
 * ordered list of Syncable workers. performSync checks that the last-synced user is active,
 * fetches an auth token, then calls requestSync on each worker in list order until the list ends
 * or the volatile cancelled flag is set. Progress goes out as local broadcasts: one start, a
 * STARTING and FINISHING progress pair per worker, and one completed intent with the shared
 * SyncResult. Failures are counted in that SyncResult rather than thrown, so later workers still
 * run unless cancel-on-error is requested.
 */
package com.solnonia.vtlib.sync.syncadapter;

import android.accounts.Account;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.content.Context;
import android.content.Intent;
import android.content.SyncResult;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.crash.ErrorLogger;
import app.sync.AccountPropertySync;
import app.sync.AssetSyncAdapter;
import app.sync.DriverCalcSyncAdapter;
import app.sync.DriverDailyDocumentSyncAdapter;
import app.sync.DriverDailySync;
import app.sync.DriverHistorySync;
import app.sync.DvirFormSyncAdapter;
import app.sync.DvirFormTemplateSync;
import app.sync.DvirSync;
import app.sync.EldMalfunctionSync;
import app.sync.JobSiteSync;
import app.sync.Syncable;
import app.sync.TerminalSync;
import app.sync.UserPreferenceSyncer;
import app.sync.UserSync;
import app.sync.VbusDataSync;
import app.sync.WorkOrderSyncer;
import app.request.ServerRequest;
import app.request.ServerRequestType;
import app.request.SyncObjectType;

import com.crashlytics.android.Crashlytics;
import com.solnonia.hos.model.impl.UserPermission;
import com.solnonia.vtlib.app.VtApplication;
import com.solnonia.vtlib.authentication.account.AccountStore;
import com.solnonia.vtlib.exceptions.DataAccessException;
import com.solnonia.vtlib.exceptions.ErrorCode;
import com.solnonia.vtlib.exceptions.TransactionException;
import com.solnonia.vtlib.exceptions.TransactionTimeoutException;
import com.solnonia.vtlib.exceptions.VtInterruptedException;
import com.solnonia.vtlib.exceptions.VtIoException;
import com.solnonia.vtlib.exceptions.VtReportErrorException;
import com.solnonia.vtlib.exceptions.VtTimeoutException;
import com.solnonia.vtlib.model.IUserPreferenceUtil;
import com.solnonia.vtlib.model.impl.User;
import com.solnonia.vtlib.model.impl.UserPreferenceUtil;
import com.solnonia.vtlib.preferences.UserPreferenceDataStore;
import com.solnonia.vtlib.provider.dao.UserPreferenceProvider;
import com.solnonia.vtlib.provider.dao.UserProvider;
import com.solnonia.vtlib.util.HosAccountProperties;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import javax.inject.Inject;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import org.joda.time.DateTime;

public final class AccountSyncAdapter
{

    public static final Companion Companion = new Companion(null);
    /**
     * The injected fields stay null until the app component's inject call in the constructor fills
     * them. Every read below is guarded, so a missing binding fails with Kotlin's
     * uninitialized-property exception rather than a later NullPointerException.
     */
    @Inject
    public AssetSyncAdapter assetSync;
    @Inject
    public AccountPropertySync accountPropertySync;
    @Inject
    public TerminalSync terminalSync;
    @Inject
    public DriverHistorySync driverHistorySync;
    @Inject
    public DriverDailyDocumentSyncAdapter driverDailyDocumentSync;
    @Inject
    public DriverDailySync driverDailySync;
    @Inject
    public DriverCalcSyncAdapter driverCalcSync;
    @Inject
    public DvirFormSyncAdapter dvirFormRecordSync;
    @Inject
    public DvirSync dvirSync;
    @Inject
    public DvirFormTemplateSync dvirFormTemplateSync;
    @Inject
    public EldMalfunctionSync eldMalfunctionSync;
    @Inject
    public VbusDataSync vbusDataSync;
    @Inject
    public HosAccountProperties acctPropUtils;
    @Inject
    public UserSync userSync;
    @Inject
    public UserProvider userDbHelper;
    @Inject
    public AccountStore accountGeneral;
    @Inject
    public Resources res;
    @Inject
    public UserPreferenceSyncer userPreferenceSync;
    @Inject
    public UserPreferenceProvider userPrefsDbHelper;
    @Inject
    public JobSiteSync jobSiteSync;
    @Inject
    public WorkOrderSyncer workOrderSync;
    private final Account account;
    private final Context context;
    private final SyncResult syncResult;
    private final Bundle extras;
    /**
     * Built once in the constructor and never changed. Its order is the run order, and a worker's
     * index in it is the progress count sent in broadcasts.
     */
    private final List<Syncable> syncers;

    private final String tag;

    private final IUserPreferenceUtil userPrefs;

    /**
     * True when the account store reports this account as an unidentified driver. In buildSyncers
     * it only removes the asset worker from the driver group.
     */
    private final boolean isAccountExempt;

    private final boolean isDriver;

    /**
     * Comes from the extras, or -1 when the key is absent. It is echoed in every broadcast so
     * receivers can tell concurrent requests apart.
     */
    private final long requestId;

    /**
     * The raw object-type string from the extras, defaulting to ALL's server name. It is used only
     * in broadcasts; parseSyncRequest parses the same key separately into a SyncObjectType.
     */
    private final String objectType;

    /**
     * Defaults to false, so by default every worker runs even after earlier ones have failed.
     */
    private final boolean cancelOnError;

    /**
     * Volatile so that a setCancelled call from another thread is seen by the loop's check before
     * the next worker. A worker that is already running is not interrupted.
     */
    private volatile boolean cancelled;

    /**
     * userId selects which stored preferences build userPrefs, and those preferences decide which
     * workers are included. The order below matters: injection must come first, and userPrefs,
     * isAccountExempt and isDriver must all be assigned before buildSyncers reads them. Otherwise
     * it would see a null userPrefs and false flags.
     */
    public AccountSyncAdapter(Context context, Account account, long userId,
            Bundle bundle, SyncResult syncResult) {
        this.account = account;
        this.syncResult = syncResult;
        this.tag = AccountSyncAdapter.class.getSimpleName();
        Context applicationContext = context.getApplicationContext();
        Intrinsics.checkExpressionValueIsNotNull(applicationContext, "context.applicationContext");
        // Only the application context is kept; it is used only for LocalBroadcastManager.
        this.context = applicationContext;
        // A null bundle becomes an empty one, so every later extras lookup falls back to its
        // default value.
        this.extras = bundle == null ? new Bundle() : bundle;
        VtApplication application = VtApplication.Companion.getInstance();
        application.getAppComponent().inject(this);
        UserPreferenceProvider userPreferenceProvider = this.userPrefsDbHelper;
        if (userPreferenceProvider == null) {
            Intrinsics.throwUninitializedPropertyAccessException("userPrefsDbHelper");
        }
        UserPreferenceDataStore userPrefDataStore = new UserPreferenceDataStore(userId, userPreferenceProvider);
        Resources resources = this.res;
        if (resources == null) {
            Intrinsics.throwUninitializedPropertyAccessException("res");
        }
        HosAccountProperties accountProperties = this.acctPropUtils;
        if (accountProperties == null) {
            Intrinsics.throwUninitializedPropertyAccessException("acctPropUtils");
        }
        UserPreferenceUtil userPreferenceUtil = new UserPreferenceUtil(resources, accountProperties, userPrefDataStore);
        this.userPrefs = userPreferenceUtil;
        AccountStore accountStore = this.accountGeneral;
        if (accountStore == null) {
            Intrinsics.throwUninitializedPropertyAccessException("accountGeneral");
        }
        // Both flags are fixed for the whole pass; a change to the account's permissions takes
        // effect only in a new adapter instance.
        isAccountExempt = accountStore.isUnidentifiedDriver(account);
        AccountStore accountStore2 = accountGeneral;
        if (accountStore2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("accountGeneral");
        }
        isDriver = accountStore2.getUserPermissions(account).contains(UserPermission.PERM_IS_DRIVER);
        // This must stay after the userPrefs, isAccountExempt and isDriver assignments above.
        syncers = buildSyncers();
        requestId = extras.getLong("com.solnonia.vtlib.EXTRA_SYNC_REQUEST_ID", -1L);
        String string = extras.getString("com.solnonia.vtlib.EXTRA_SYNC_OBJECT_TYPE",
                SyncObjectType.ALL.getServName());
        Intrinsics.checkExpressionValueIsNotNull(string, "this.extras.getString(EX…rObjectType.ALL.servName)");
        objectType = string;
        cancelOnError = extras.getBoolean("com.solnonia.vtlib.EXTRA_SYNC_CANCEL_ON_ERROR", false);
    }

    /**
     * The list is assembled from preference flags, and the append order is the run order. Example:
     * notifications off, vibration off, driver mode on gives [accountProperty, user,
     * userPreference, jobSite]. With those flags the terminal, driver-group and DVIR workers are
     * all left out, and only jobSite is added by the driver-mode check.
     */
    private final List<Syncable> buildSyncers() {
        ArrayList<Syncable> list = new ArrayList<>();

        AccountPropertySync accountPropertySync = this.accountPropertySync;
        if (accountPropertySync == null) {
            Intrinsics.throwUninitializedPropertyAccessException("accountPropertySync");
        }
        // Account properties are always synced first, whatever the preferences.
        list.add(accountPropertySync);

        if (userPrefs.isNotificationsEnabled() || userPrefs.isVibrationEnabled()) {
            TerminalSync terminalSync = this.terminalSync;
            if (terminalSync == null) {
                Intrinsics.throwUninitializedPropertyAccessException("terminalSync");
            }
            list.add(terminalSync);
        }

        UserSync userSync = this.userSync;
        if (userSync == null) {
            Intrinsics.throwUninitializedPropertyAccessException("userSync");
        }
        // The user worker is always included and always comes before any driver-group worker.
        list.add(userSync);

        // The driver group needs both the notifications flag and the driver permission. Without
        // either, none of the workers from asset through vbus are added.
        if (userPrefs.isNotificationsEnabled() && isDriver) {
            // An exempt account still gets the daily, document, history, calc and malfunction
            // workers; only asset sync is skipped.
            if (!isAccountExempt) {
                AssetSyncAdapter assetSyncAdapter = this.assetSync;
                if (assetSyncAdapter == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("assetSync");
                }
                list.add(assetSyncAdapter);
            }
            DriverDailySync driverDailySync = this.driverDailySync;
            if (driverDailySync == null) {
                Intrinsics.throwUninitializedPropertyAccessException("driverDailySync");
            }
            list.add(driverDailySync);

            DriverDailyDocumentSyncAdapter driverDailyDocumentSync = this.driverDailyDocumentSync;
            if (driverDailyDocumentSync == null) {
                Intrinsics.throwUninitializedPropertyAccessException("driverDailyDocumentSync");
            }
            list.add(driverDailyDocumentSync);

            DriverHistorySync driverHistorySync = this.driverHistorySync;
            if (driverHistorySync == null) {
                Intrinsics.throwUninitializedPropertyAccessException("driverHistorySync");
            }
            list.add(driverHistorySync);

            DriverCalcSyncAdapter driverCalcSync = this.driverCalcSync;
            if (driverCalcSync == null) {
                Intrinsics.throwUninitializedPropertyAccessException("driverCalcSync");
            }
            list.add(driverCalcSync);

            EldMalfunctionSync eldMalfunctionSync = this.eldMalfunctionSync;
            if (eldMalfunctionSync == null) {
                Intrinsics.throwUninitializedPropertyAccessException("eldMalfunctionSync");
            }
            list.add(eldMalfunctionSync);

            // Vbus data joins only while an auto sync is pending, and it is always the last worker
            // in the driver group.
            if (userPrefs.isAutoSyncPending()) {
                VbusDataSync vbusDataSync = this.vbusDataSync;
                if (vbusDataSync == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("vbusDataSync");
                }
                list.add(vbusDataSync);
            }
        }

        // Template sync is appended before record sync, so templates arrive before the form
        // records that use them.
        if (userPrefs.isNotificationsEnabled()) {
            DvirFormTemplateSync dvirFormTemplateSync = this.dvirFormTemplateSync;
            if (dvirFormTemplateSync == null) {
                Intrinsics.throwUninitializedPropertyAccessException("dvirFormTemplateSync");
            }
            list.add(dvirFormTemplateSync);

            DvirFormSyncAdapter dvirFormRecordSync = this.dvirFormRecordSync;
            if (dvirFormRecordSync == null) {
                Intrinsics.throwUninitializedPropertyAccessException("dvirFormRecordSync");
            }
            list.add(dvirFormRecordSync);
        }

        UserPreferenceSyncer userPreferenceSync = this.userPreferenceSync;
        if (userPreferenceSync == null) {
            Intrinsics.throwUninitializedPropertyAccessException("userPreferenceSync");
        }
        // User preferences are synced on every pass, after the DVIR form workers and before the
        // DVIR worker.
        list.add(userPreferenceSync);

        if (userPrefs.isNotificationsEnabled()) {
            DvirSync dvirSync = this.dvirSync;
            if (dvirSync == null) {
                Intrinsics.throwUninitializedPropertyAccessException("dvirSync");
            }
            list.add(dvirSync);
        }

        // Job sites need either flag, while work orders below need vibration alone; so vibration
        // on enables both workers.
        if (userPrefs.isDriverModeEnabled() || userPrefs.isVibrationEnabled()) {
            JobSiteSync jobSiteSync = this.jobSiteSync;
            if (jobSiteSync == null) {
                Intrinsics.throwUninitializedPropertyAccessException("jobSiteSync");
            }
            list.add(jobSiteSync);
        }

        if (userPrefs.isVibrationEnabled()) {
            WorkOrderSyncer workOrderSync = this.workOrderSync;
            if (workOrderSync == null) {
                Intrinsics.throwUninitializedPropertyAccessException("workOrderSync");
            }
            list.add(workOrderSync);
        }

        return list;
    }

    /**
     * Setting true stops the loop before the next worker; the loop also sets it itself when
     * cancelOnError applies.
     */
    public final void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
    }

    /**
     * performSync runs synchronously. Its blocking calls include
     * AccountManager.blockingGetAuthToken, which must not run on the main thread. It never throws
     * for auth or worker failures; these are recorded in syncResult stats and in lastErrorCode,
     * which holds only the most recent failure's code.
     */
    public final void performSync() {
        Integer lastErrorCode = null;
        String authToken = null;

        UserProvider userProvider = this.userDbHelper;
        if (userProvider == null) {
            Intrinsics.throwUninitializedPropertyAccessException("userDbHelper");
        }
        // The user is looked up by the server id stored as last synced. If no such user is found,
        // the sync goes ahead; only a found, inactive user skips it.
        User currentUser = userProvider.findByServerId(Long.valueOf(this.userPrefs.getLastSyncId()));
        if (currentUser != null && currentUser.isInactive()) {
            // This early exit sends a completed broadcast with no preceding start and no error
            // code.
            broadcastSyncCompleted(this.syncResult, null);
            Log.w(this.tag, "User is inactive. Skipped syncing.");
            ErrorLogger errorLogger = ErrorLogger.INSTANCE;
            Context context = this.context;
            String tag = this.tag;
            Intrinsics.checkExpressionValueIsNotNull(tag, "TAG");
            // Mask 8 leaves the fourth argument at its default value.
            ErrorLogger.logMessageToFile$default(errorLogger, context, tag, "User is inactive. Skipped syncing.", null, 8, null);
            return;
        }
        Log.d(this.tag, "Beginning onPerformSync");
        // The total is taken before any worker runs and can be smaller than the list size (see
        // getSyncCount).
        int totalSyncCount = getSyncCount(this.syncers);
        broadcastSyncStarting(totalSyncCount);
        // The same request object, holding request type, object type, payload and timestamp, is
        // passed to every worker.
        ServerRequest extractServerRequest = parseSyncRequest(this.extras);
        Log.d(this.tag, "Begin Sync object: " + extractServerRequest.getObjectType().getServName() + " type: " + extractServerRequest.getRequestType());
        try {
            AccountStore accountStore = this.accountGeneral;
            if (accountStore == null) {
                Intrinsics.throwUninitializedPropertyAccessException("accountGeneral");
            }
            // The token only gates the loop; it is not passed to the workers. With
            // notifyAuthFailure true, the account manager may post a notification when the user
            // must re-enter credentials.
            authToken = accountStore.getAccountManager().blockingGetAuthToken(this.account, "Full access", true);
        } catch (AuthenticatorException authenticatorException) {
            // Each auth failure leaves authToken null, so the loop below is skipped; the error
            // code set here reaches the completed broadcast.
            lastErrorCode = ErrorCode.AuthenticationError.getValue();
            this.syncResult.stats.numIoExceptions++;
            Log.e(this.tag, "AuthenticatorException", authenticatorException);
            ErrorLogger errorLogger2 = ErrorLogger.INSTANCE;
            String tag = this.tag;
            Intrinsics.checkExpressionValueIsNotNull(tag, "TAG");
            errorLogger2.logMessage(tag, "Error renewing authentication token during sync", authenticatorException);
        } catch (OperationCanceledException operationCanceledException) {
            lastErrorCode = ErrorCode.AuthenticationError.getValue();
            this.syncResult.stats.numIoExceptions++;
            Log.e(this.tag, "OperationCanceledException", operationCanceledException);
            ErrorLogger errorLogger3 = ErrorLogger.INSTANCE;
            String tag = this.tag;
            Intrinsics.checkExpressionValueIsNotNull(tag, "TAG");
            errorLogger3.logMessage(tag, "Error renewing authentication token during sync", operationCanceledException);
        } catch (IOException iOException) {
            lastErrorCode = ErrorCode.IoError.getValue();
            Log.e(this.tag, "IOException", iOException);
            this.syncResult.stats.numIoExceptions++;
            ErrorLogger errorLogger4 = ErrorLogger.INSTANCE;
            String tag = this.tag;
            Intrinsics.checkExpressionValueIsNotNull(tag, "TAG");
            errorLogger4.logMessage(tag, "Error renewing authentication token during sync", iOException);
        }
        // A null token, whether from a caught exception or returned by the account manager, skips
        // every worker. In the second case no error code is set, so the completed broadcast
        // carries none.
        if (authToken == null) {
            Log.e(this.tag, "Authentication Token is null");
            this.syncResult.stats.numIoExceptions++;
        } else {
            int counter = 0;
            // The cancelled check runs before each worker. A cancel during worker k lets k finish
            // and report FINISHING, then ends the loop.
            while (counter < this.syncers.size() && !this.cancelled) {
                Syncable syncer = this.syncers.get(counter);
                String format = String.format("starting sync: Account = %s, RequestType = %s, RequestId = %s, IDataSync = %s, ObjectType = %s", Arrays.copyOf(new Object[]{this.account.name, extractServerRequest.getRequestType().getRequestName(), Long.valueOf(this.requestId), syncer.getClass().getSimpleName(), extractServerRequest.getObjectType().getServName()}, 5));
                Intrinsics.checkExpressionValueIsNotNull(format, "java.lang.String.format(format, *args)");
                Log.d(this.tag, format);
                // STARTING reports the worker's zero-based index as the completed count: the third
                // worker starts at 2.
                broadcastSyncProgress(syncer.getType(), counter, totalSyncCount, "Syncing " + syncer.getType().getServName() + "...", "STARTING", this.syncResult);
                try {
                    syncer.requestSync(this.account, extractServerRequest);
                } catch (VtTimeoutException e) {
                    // Each specific exception type supplies its own error code and counts as an IO
                    // exception in syncResult, which SyncResult treats as a soft error.
                    lastErrorCode = e.getErrorCode().getValue();
                    this.syncResult.stats.numIoExceptions++;
                    Log.e(this.tag, "Sync VtTimeoutException occurred", e);
                    ErrorLogger errorLogger6 = ErrorLogger.INSTANCE;
                    String tag = this.tag;
                    Intrinsics.checkExpressionValueIsNotNull(tag, "TAG");
                    errorLogger6.logMessage(tag, "Sync VtTimeoutException occurred", e);
                } catch (VtInterruptedException e5) {
                    lastErrorCode = e5.getErrorCode().getValue();
                    this.syncResult.stats.numIoExceptions++;
                    Log.e(this.tag, "Sync VtInterruptedException occurred", e5);
                    ErrorLogger errorLogger7 = ErrorLogger.INSTANCE;
                    String tag = this.tag;
                    Intrinsics.checkExpressionValueIsNotNull(tag, "TAG");
                    errorLogger7.logMessage(tag, "Sync VtInterruptedException occurred", e5);
                } catch (VtIoException e6) {
                    lastErrorCode = e6.getErrorCode().getValue();
                    this.syncResult.stats.numIoExceptions++;
                    Log.e(this.tag, "Sync VtIoException occurred", e6);
                    ErrorLogger errorLogger8 = ErrorLogger.INSTANCE;
                    String tag = this.tag;
                    Intrinsics.checkExpressionValueIsNotNull(tag, "TAG");
                    errorLogger8.logMessage(tag, "Sync VtIoException occurred", e6);
                } catch (TransactionTimeoutException e7) {
                    lastErrorCode = e7.getErrorCode().getValue();
                    this.syncResult.stats.numIoExceptions++;
                    Log.e(this.tag, "Sync TransactionTimeoutException occurred", e7);
                    ErrorLogger errorLogger9 = ErrorLogger.INSTANCE;
                    String tag = this.tag;
                    Intrinsics.checkExpressionValueIsNotNull(tag, "TAG");
                    errorLogger9.logMessage(tag, "Sync TransactionTimeoutException occurred", e7);
                } catch (TransactionException e8) {
                    lastErrorCode = e8.getErrorCode().getValue();
                    this.syncResult.stats.numIoExceptions++;
                    Log.e(this.tag, "Sync TransactionException occurred", e8);
                    ErrorLogger errorLogger10 = ErrorLogger.INSTANCE;
                    String tag = this.tag;
                    Intrinsics.checkExpressionValueIsNotNull(tag, "TAG");
                    errorLogger10.logMessage(tag, "Sync TransactionException occurred", e8);
                } catch (DataAccessException e9) {
                    lastErrorCode = e9.getErrorCode().getValue();
                    this.syncResult.stats.numIoExceptions++;
                    Log.e(this.tag, "Sync DataAccessException occurred", e9);
                    ErrorLogger errorLogger11 = ErrorLogger.INSTANCE;
                    String tag = this.tag;
                    Intrinsics.checkExpressionValueIsNotNull(tag, "TAG");
                    errorLogger11.logMessage(tag, "Sync DataAccessException occurred", e9);
                } catch (Exception e10) {
                    // Any other exception is wrapped with the sync type and account name and
                    // reported to Crashlytics. It counts as a parse exception, which SyncResult
                    // treats as a hard error, and sets UnknownError.
                    lastErrorCode = ErrorCode.UnknownError.getValue();
                    String errorMessage = String.format("An error occurred while syncing %s data for account %s.", Arrays.copyOf(new Object[]{syncer.getType(), this.account.name}, 2));
                    Intrinsics.checkExpressionValueIsNotNull(errorMessage, "java.lang.String.format(format, *args)");
                    VtReportErrorException vtReportErrorException = new VtReportErrorException(errorMessage, e10);
                    Crashlytics.logException(vtReportErrorException);
                    this.syncResult.stats.numParseExceptions++;
                    Log.e(this.tag, "Sync Unknown Exception occurred", e10);
                    ErrorLogger errorLogger12 = ErrorLogger.INSTANCE;
                    String tag = this.tag;
                    Intrinsics.checkExpressionValueIsNotNull(tag, "TAG");
                    errorLogger12.logMessage(tag, "Sync Unknown Exception occurred", vtReportErrorException);
                }

                String finishedStr = String.format("finishing sync: Account = %s, RequestType = %s, RequestId = %s, IDataSync = %s, ObjectType = %s", Arrays.copyOf(new Object[]{this.account.name, extractServerRequest.getRequestType().getRequestName(), Long.valueOf(this.requestId), syncer.getClass().getSimpleName(), extractServerRequest.getObjectType().getServName()}, 5));
                Intrinsics.checkExpressionValueIsNotNull(finishedStr, "java.lang.String.format(format, *args)");

                Log.d(this.tag, finishedStr);

                SyncObjectType type = syncer.getType();
                StringBuilder sb4 = new StringBuilder();
                String finishedPrefix = "Finished Syncing ";
                sb4.append(finishedPrefix);
                sb4.append(syncer.getType().getServName());
                // FINISHING reports counter + 1. With four workers the counts sent are 0,1 then
                // 1,2 then 2,3 then 3,4.
                broadcastSyncProgress(type, counter + 1, totalSyncCount, sb4.toString(), "FINISHING", this.syncResult);
                // hasError covers all failures counted so far in this syncResult, not only the
                // last worker's. With cancelOnError, the first failing worker therefore ends the
                // loop once its FINISHING broadcast is sent.
                if (this.syncResult.hasError() && this.cancelOnError) {
                    this.cancelled = true;
                }
                counter++;
            }
        }
        String tag = this.tag;
        StringBuilder sb5 = new StringBuilder();
        sb5.append("End Sync object: ");
        sb5.append(extractServerRequest.getObjectType().getServName());
        sb5.append(" type: ");
        sb5.append(extractServerRequest.getRequestType());
        Log.d(tag, sb5.toString());
        // This is sent whether workers ran, auth failed or the loop was cancelled; lastErrorCode
        // is null only if nothing recorded a code.
        broadcastSyncCompleted(this.syncResult, lastErrorCode);
        Log.d(this.tag, "Ending onPerformSync");
    }

    /**
     * If the extras name a server type that matches a worker, this returns that worker's 1-based
     * position; otherwise it returns the list size. Example: for [accountProperty, user,
     * userPreference, jobSite] with the type matching userPreference, index stops at 2 and 3 is
     * returned. The loop still runs every worker, so completed counts can pass this total.
     */
    private final int getSyncCount(List<? extends Syncable> list) {
        SyncObjectType fromString;
        String string = this.extras.getString("com.solnonia.vtlib.EXTRA_SYNC_COUNT_SERVER_TYPE");
        // A missing key or an unrecognized type string both fall through to the full list size.
        if (string != null && (fromString = SyncObjectType.Companion.fromString(string)) != null) {
            Iterator<? extends Syncable> iterator = list.iterator();
            int index = 0;
            while (true) {
                if (!iterator.hasNext()) {
                    // -1 marks "no match" after the iterator is exhausted; only the first matching
                    // worker counts.
                    index = -1;
                    break;
                } else if (iterator.next().getType() == fromString) {
                    break;
                } else {
                    index++;
                }
            }
            if (index != -1) {
                return index + 1;
            }
        }
        return list.size();
    }

    /**
     * Starts from the defaults (incremental sync, ALL objects, empty payload, epoch-zero
     * timestamp), and each extras key that is present overrides one of them. The result is built
     * fresh on each call.
     */
    private final ServerRequest parseSyncRequest(Bundle bundle) {
        ServerRequestType serverRequestType = ServerRequestType.INCREMENTAL_SYNC;
        SyncObjectType syncObjectType = SyncObjectType.ALL;
        DateTime dateTime = new DateTime(0L);
        String payload = "";
        if (bundle.containsKey("com.solnonia.vtlib.EXTRA_SYNC_REQUEST_TYPE")) {
            serverRequestType = ServerRequestType.Companion.fromString(bundle.getString("com.solnonia.vtlib.EXTRA_SYNC_REQUEST_TYPE"));
        }
        if (bundle.containsKey("com.solnonia.vtlib.EXTRA_SYNC_OBJECT_TYPE")) {
            syncObjectType = SyncObjectType.Companion.fromString(bundle.getString("com.solnonia.vtlib.EXTRA_SYNC_OBJECT_TYPE"));
        }
        if (bundle.containsKey("com.solnonia.vtlib.EXTRA_SYNC_PAYLOAD")) {
            payload = bundle.getString("com.solnonia.vtlib.EXTRA_SYNC_PAYLOAD");
        }
        if (bundle.containsKey("com.solnonia.vtlib.EXTRA_SYNC_TIMESTAMP")) {
            // Joda's DateTime constructor parses the string as ISO-8601. A malformed value throws
            // IllegalArgumentException, which is not caught in performSync.
            dateTime = new DateTime(bundle.getString("com.solnonia.vtlib.EXTRA_SYNC_TIMESTAMP"));
        }
        // Only the object type is checked. If its string is present but fromString returns null,
        // this throws a NullPointerException instead of building the request.
        if (syncObjectType != null) {
            return new ServerRequest(serverRequestType, syncObjectType, payload, dateTime);
        }
        Intrinsics.throwNpe();
        throw null;
    }

    /**
     * The total sent here is the one from getSyncCount; the object type is the raw extras string,
     * not the parsed one.
     */
    private final void broadcastSyncStarting(int totalCount) {
        Intent putExtra =
                new Intent().setAction("com.solnonia.vtlib.ACTION_SYNC_REQUEST_STARTING").putExtra("com.solnonia.vtlib.EXTRA_SYNC_REQUEST_ID", this.requestId).putExtra("com.solnonia.vtlib.EXTRA_SYNC_OBJECT_TYPE", this.objectType).putExtra("com.solnonia.vtlib.EXTRA_SYNC_COUNT_TOTAL", totalCount);
        LocalBroadcastManager.getInstance(this.context).sendBroadcast(putExtra);
    }

    private final void broadcastSyncProgress(SyncObjectType progressObjectType, int completeCount, int totalCount, String message, String progressType, SyncResult syncResult) {
        // The same SyncResult instance is attached each time, so each broadcast carries the stats
        // accumulated so far.
        Intent putExtra = new Intent().setAction("com.solnonia.vtlib.ACTION_SYNC_REQUEST_PROGRESS").putExtra("com.solnonia.vtlib.EXTRA_SYNC_REQUEST_ID", this.requestId).putExtra("com.solnonia.vtlib.EXTRA_SYNC_OBJECT_TYPE", this.objectType).putExtra("com.solnonia.vtlib.EXTRA_SYNC_PROGRESS_OBJECT_TYPE", progressObjectType).putExtra("com.solnonia.vtlib.EXTRA_SYNC_PROGRESS_MESSAGE", message).putExtra("com.solnonia.vtlib.EXTRA_SYNC_REQUEST_PROGRESS_TYPE", progressType).putExtra("com.solnonia.vtlib.EXTRA_SYNC_COUNT_COMPLETE", completeCount).putExtra("com.solnonia.vtlib.EXTRA_SYNC_COUNT_TOTAL", totalCount).putExtra("com.solnonia.vtlib.EXTRA_SYNC_RESULTS", syncResult);
        LocalBroadcastManager.getInstance(this.context).sendBroadcast(putExtra);
    }

    private final void broadcastSyncCompleted(SyncResult syncResult, Integer lastErrorCode) {
        Intent putExtra = new Intent().setAction("com.solnonia.vtlib.ACTION_SYNC_REQUEST_COMPLETED").putExtra("com.solnonia.vtlib.EXTRA_SYNC_REQUEST_ID", this.requestId).putExtra("com.solnonia.vtlib.EXTRA_SYNC_OBJECT_TYPE", this.objectType).putExtra("com.solnonia.vtlib.EXTRA_SYNC_RESULTS", syncResult);
        // Receivers must treat a missing error-code extra as "no code recorded", not as success. A
        // null auth token with no exception, for example, still leaves it unset.
        if (lastErrorCode != null) {
            putExtra.putExtra("com.solnonia.vtlib.EXTRA_SYNC_LAST_ERROR_CODE", lastErrorCode.intValue());
        }
        LocalBroadcastManager.getInstance(this.context).sendBroadcast(putExtra);
    }

    /**
     * Holds no members; the constructor taking a DefaultConstructorMarker only delegates to the
     * private one.
     */
    public static final class Companion {
        private Companion() {
        }

        public /* synthetic */ Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}

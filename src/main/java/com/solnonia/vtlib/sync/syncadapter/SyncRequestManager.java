/*
 * Issues sync requests, keeps each in a pending map under a numeric id, and drops duplicates while
 * one is pending. submitRequest looks for an equal pending request (same account and object type)
 * and returns its id; otherwise it assigns the next id, stores the request and dispatches it,
 * either through ContentResolver.requestSync or, in manual mode, by starting SyncServiceManual,
 * with the id and options in the extras bundle. Entries leave the map when SyncRequestReceiver
 * gets a completed, cancelled or timeout local broadcast with their id. SyncTimeoutChecker runs
 * every 10 seconds and broadcasts a timeout for requests idle past 20 seconds, or 5 minutes once
 * started. Search, insert, removal and the checker's scan all synchronize on lock, reached by the
 * other classes through the static accessors.
 */
package com.solnonia.vtlib.sync.syncadapter;

import android.accounts.Account;
import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;

import com.solnonia.vtlib.model.IUserSession;
import com.solnonia.vtlib.provider.VtContract;

import app.crash.ErrorLogger;
import app.request.ServerRequestType;
import app.request.SyncObjectType;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.StringCompanionObject;

import org.joda.time.Duration;

public class SyncRequestManager {

    private final String tag;
    /**
     * Limit for a request that has not yet had a starting broadcast.
     */
    private final Duration shortTimeout;
    /**
     * Limit for a request marked started.
     */
    private final Duration longTimeout;
    private final Context appContext;
    /**
     * Shared with SyncRequestReceiver and SyncTimeoutChecker so lookup-then-insert, removal and
     * scanning do not interleave.
     */
    private final Object lock;
    /**
     * Keyed by request id; synchronizedMap guards single calls, while find-then-put sequences
     * still rely on lock.
     */
    private final Map<Long, SyncRequest> pendingRequests;
    private final SyncRequestReceiver receiver;
    /**
     * Chooses the SyncServiceManual path in dispatchSync instead of the sync framework.
     */
    private final boolean manualMode;

    /**
     * Starts at 0 and is incremented before use, so the first id is 1 and -1 never names a
     * request.
     */
    private long lastRequestId;

    @SuppressLint("UseSparseArrays")
    public SyncRequestManager(Context context, boolean manualMode) {
        Intrinsics.checkParameterIsNotNull(context, "context");

        this.tag = SyncRequestManager.class.getSimpleName();
        this.shortTimeout = Duration.standardSeconds(20L);
        this.longTimeout = Duration.standardMinutes(5L);
        this.lock = new Object();

        this.manualMode = manualMode;

        Context applicationContext = context.getApplicationContext();
        Intrinsics.checkExpressionValueIsNotNull(applicationContext, "context.applicationContext");

        this.appContext = applicationContext;
        Map map = Collections.synchronizedMap(new HashMap());
        Intrinsics.checkExpressionValueIsNotNull(map, "Collections.synchronizedMap(HashMap())");
        this.pendingRequests = map;
        this.receiver = new SyncRequestReceiver(this);
        // Starts the polling timer, whose first tick comes 10 seconds later, then registers the
        // receiver for the four request actions.
        this.scheduleTimeoutCheck();

        IntentFilter filter = new IntentFilter();
        filter.addAction("com.solnonia.vtlib.ACTION_SYNC_REQUEST_STARTING");
        filter.addAction("com.solnonia.vtlib.ACTION_SYNC_REQUEST_COMPLETED");
        filter.addAction("com.solnonia.vtlib.ACTION_SYNC_REQUEST_CANCELLED");
        filter.addAction("com.solnonia.vtlib.ACTION_SYNC_REQUEST_TIMEOUT");

        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(context).registerReceiver(this.receiver, filter);

    }

    /**
     * Returns -1 without dispatching when the account is null; otherwise the request always gets
     * normal priority and no server object type.
     */
    public final long requestSync(Account account, SyncObjectType objectType, ServerRequestType requestType) {
        Intrinsics.checkParameterIsNotNull(objectType, "objectType");
        Intrinsics.checkParameterIsNotNull(requestType, "requestType");

        if (account == null) {
            return -1L;
        } else {
            SyncRequest.SyncRequestBuilder builder = new SyncRequest.SyncRequestBuilder();
            builder.setObjectType(objectType);
            builder.setAccount(account);
            builder.setRequestType(requestType);
            builder.setPriority(SyncPriority.SYNC_NORMAL);

            return this.submitRequest(builder.build());
        }
    }

    /**
     * A session whose account is null yields -1 through requestSync.
     */
    private long requestForSession(IUserSession session, SyncObjectType objectType, ServerRequestType requestType) {
        return this.requestSync(session.getAccount(), objectType, requestType);
    }

    /**
     * Syncs every object type of the session.
     */
    public final long requestSync(ServerRequestType requestType, IUserSession userSession) {
        return this.requestForSession(userSession, SyncObjectType.ALL, requestType);
    }

    /**
     * Each of these wrappers fixes one object type and defers to requestForSession, so they share
     * the null-account and duplicate behaviour of requestSync.
     */
    public final long requestAsset(ServerRequestType requestType, IUserSession userSession) {
        Intrinsics.checkParameterIsNotNull(requestType, "requestType");
        Intrinsics.checkParameterIsNotNull(userSession, "userSession");

        return this.requestForSession(userSession, SyncObjectType.ASSET, requestType);
    }

    public final long requestAccountProperty(ServerRequestType requestType, IUserSession userSession) {
        Intrinsics.checkParameterIsNotNull(requestType, "requestType");
        Intrinsics.checkParameterIsNotNull(userSession, "userSession");

        return this.requestForSession(userSession, SyncObjectType.ACCOUNT_PROPERTY, requestType);
    }

    public final long requestDriverCalc(ServerRequestType requestType, IUserSession userSession) {
        Intrinsics.checkParameterIsNotNull(requestType, "requestType");
        Intrinsics.checkParameterIsNotNull(userSession, "userSession");

        return this.requestForSession(userSession, SyncObjectType.DRIVER_CALC, requestType);
    }

    public final long requestDriverDaily(ServerRequestType requestType, IUserSession userSession) {
        Intrinsics.checkParameterIsNotNull(requestType, "requestType");
        Intrinsics.checkParameterIsNotNull(userSession, "userSession");

        return this.requestForSession(userSession, SyncObjectType.DRIVER_DAILY, requestType);
    }

    public final long requestDriverDailyDocument(ServerRequestType requestType, IUserSession userSession) {
        Intrinsics.checkParameterIsNotNull(requestType, "requestType");
        Intrinsics.checkParameterIsNotNull(userSession, "userSession");

        return this.requestForSession(userSession, SyncObjectType.DRIVER_DAILY_DOCUMENT, requestType);
    }

    public final long requestDriverHistory(ServerRequestType requestType, IUserSession userSession) {
        Intrinsics.checkParameterIsNotNull(requestType, "requestType");
        Intrinsics.checkParameterIsNotNull(userSession, "userSession");

        return this.requestForSession(userSession, SyncObjectType.DRIVER_HISTORY, requestType);
    }

    public final long requestDvirFormTemplate(ServerRequestType requestType, IUserSession userSession) {
        Intrinsics.checkParameterIsNotNull(requestType, "requestType");
        Intrinsics.checkParameterIsNotNull(userSession, "userSession");

        return this.requestForSession(userSession, SyncObjectType.DVIR_FORM_TEMPLATE, requestType);
    }

    public final long requestDvir(ServerRequestType requestType, IUserSession userSession) {
        Intrinsics.checkParameterIsNotNull(requestType, "requestType");
        Intrinsics.checkParameterIsNotNull(userSession, "userSession");

        return this.requestForSession(userSession, SyncObjectType.DVIR, requestType);
    }

    public final long requestEldMalfunction(ServerRequestType requestType, IUserSession userSession) {
        Intrinsics.checkParameterIsNotNull(requestType, "requestType");
        Intrinsics.checkParameterIsNotNull(userSession, "userSession");

        return this.requestForSession(userSession, SyncObjectType.ELD_MALFUNCTION, requestType);
    }

    public final long requestJobSite(ServerRequestType requestType, IUserSession userSession) {
        Intrinsics.checkParameterIsNotNull(requestType, "requestType");
        Intrinsics.checkParameterIsNotNull(userSession, "userSession");

        return this.requestForSession(userSession, SyncObjectType.JOB_SITE, requestType);
    }

    public final long requestUserPreference(ServerRequestType requestType, IUserSession userSession) {
        Intrinsics.checkParameterIsNotNull(requestType, "requestType");
        Intrinsics.checkParameterIsNotNull(userSession, "userSession");

        return this.requestForSession(userSession, SyncObjectType.USER_PREFERENCE, requestType);
    }

    public final long requestUser(ServerRequestType requestType, IUserSession userSession) {
        Intrinsics.checkParameterIsNotNull(requestType, "requestType");
        Intrinsics.checkParameterIsNotNull(userSession, "userSession");

        return this.requestForSession(userSession, SyncObjectType.USER, requestType);
    }

    public final long requestVbusData(ServerRequestType requestType, IUserSession userSession) {
        Intrinsics.checkParameterIsNotNull(requestType, "requestType");
        Intrinsics.checkParameterIsNotNull(userSession, "userSession");

        return this.requestForSession(userSession, SyncObjectType.VBUS_DATA, requestType);
    }

    public final long requestWorkOrder(ServerRequestType requestType, IUserSession userSession) {
        Intrinsics.checkParameterIsNotNull(requestType, "requestType");
        Intrinsics.checkParameterIsNotNull(userSession, "userSession");

        return this.requestForSession(userSession, SyncObjectType.WORK_ORDER, requestType);
    }

    /**
     * The probe request matches any pending JOB_SITE request for the account, whatever its request
     * type or priority; a null session account fails the builder's parameter check.
     */
    public final boolean isJobSitePending(IUserSession userSession) {
        Intrinsics.checkParameterIsNotNull(userSession, "userSession");

        SyncRequest request = new SyncRequest.SyncRequestBuilder(userSession.getAccount(), SyncObjectType.JOB_SITE).build();
        return this.hasRequest(request);
    }

    public final boolean isWorkOrderPending(IUserSession userSession) {
        Intrinsics.checkParameterIsNotNull(userSession, "userSession");

        SyncRequest request = new SyncRequest.SyncRequestBuilder(userSession.getAccount(), SyncObjectType.WORK_ORDER).build();
        return this.hasRequest(request);
    }

    /**
     * Returns true when an equal request is pending; holds lock so a concurrent submit cannot
     * insert mid-scan.
     */
    private boolean hasRequest(SyncRequest request) {
        synchronized (this.lock) {
            return this.findRequestId(request) != -1L;
        }
    }

    /**
     * Example: the first request gets id 1 and is dispatched; an equal request submitted while it
     * is pending returns 1 with no second dispatch; once a broadcast removes entry 1, the next
     * equal request gets id 2. Dispatch happens inside the lock, after the map insert, so a
     * broadcast for the new id can always find its entry.
     */
    public final long submitRequest(SyncRequest syncRequest) {
        Intrinsics.checkParameterIsNotNull(syncRequest, "syncRequest");
        synchronized (this.lock) {

            long requestId = this.findRequestId(syncRequest);
            if (requestId == -1L) {
                ++this.lastRequestId;
                requestId = this.lastRequestId;
                this.pendingRequests.put(requestId, syncRequest);
                this.dispatchSync(requestId, syncRequest);
            }
            return requestId;
        }
    }

    /**
     * SYNC_EXPEDITED adds the expedited flag to the extras; SYNC_NORMAL adds nothing.
     */
    public enum SyncPriority {
        SYNC_NORMAL,
        SYNC_EXPEDITED
    }

    /**
     * Linear scan using SyncRequest.equals; returns -1 when nothing matches. Callers hold lock.
     */
    private long findRequestId(SyncRequest request) {
        for (Map.Entry<Long, SyncRequest> entry : pendingRequests.entrySet()) {
            long requestId = entry.getKey();
            if (entry.getValue().equals(request)) {
                return requestId;
            }
        }
        return -1L;
    }

    private void dispatchSync(long requestId, SyncRequest request) {
        Bundle bundle = new Bundle();
        // "force" and "expedited" are the ContentResolver extras keys for forcing a sync and
        // running it ahead of others.
        bundle.putBoolean("force", true);
        if (request.getPriority() == SyncPriority.SYNC_EXPEDITED) {
            bundle.putBoolean("expedited", true);
        }

        bundle.putString("com.solnonia.vtlib.EXTRA_SYNC_OBJECT_TYPE", request.getObjectType().getServName());
        bundle.putString("com.solnonia.vtlib.EXTRA_SYNC_REQUEST_TYPE", request.getRequestType().getRequestName());
        bundle.putBoolean("com.solnonia.vtlib.EXTRA_SYNC_CANCEL_ON_ERROR", request.isCancelOnError());
        // The id travels with the sync so SyncAdapter and the completion broadcasts can name which
        // pending entry to update.
        bundle.putLong("com.solnonia.vtlib.EXTRA_SYNC_REQUEST_ID", requestId);

        // Null when the request has no server object type; the extra is then stored as null.
        String countServerType = request.getServerObjectType() != null ? request.getServerObjectType().getServName() : null;
        bundle.putString("com.solnonia.vtlib.EXTRA_SYNC_COUNT_SERVER_TYPE", countServerType);

        if (manualMode) {

            // Manual mode hands the account and extras to SyncServiceManual directly instead of
            // going through the sync framework.
            Intent intent = new Intent(appContext, SyncServiceManual.class);
            intent.putExtra("extra_account", request.getAccount());
            intent.putExtra("extra_sync_extras", bundle);
            appContext.startService(intent);
        } else {

            ContentResolver.requestSync(request.getAccount(), VtContract.INSTANCE.getAuthority(), bundle);
        }
    }

    // Checks the pending requests for timeouts after 10 seconds.
    private void scheduleTimeoutCheck() {
        // Emits on the computation scheduler every 10 seconds, first after 10 seconds; the
        // subscription is not kept, so the timer runs for the life of the process.
        io.reactivex.Observable<Long> timeoutTimer = io.reactivex.Observable.interval(10L, TimeUnit.SECONDS, io.reactivex.schedulers.Schedulers.computation());
        timeoutTimer.subscribe(new SyncTimeoutChecker(this));
    }

    /**
     * Logs the timeout to Logcat and ErrorLogger, then sends the timeout broadcast that makes
     * SyncRequestReceiver remove the entry. The object type extra here is the SyncObjectType value
     * itself, whereas SyncAdapter's cancelled broadcast puts the server-name string.
     */
    private void broadcastTimeout(long requestId, SyncRequest request) {
        StringCompanionObject stringCompanion = StringCompanionObject.INSTANCE;
        String format = "Sync cancelled due to timeout. RequestId: %s, Account: %s, ObjectType: %s";
        Object[] args = new Object[]{requestId, request.getAccount().name, request.getObjectType().getServName()};
        String message = String.format(format, Arrays.copyOf(args, args.length));

        Log.e(this.tag, message);

        ErrorLogger logger = ErrorLogger.INSTANCE;
        String logTag = this.tag;
        Intrinsics.checkExpressionValueIsNotNull(logTag, "TAG");
        logger.logMessage(logTag, message, (Throwable) null);

        Intent intent = (new Intent()).setAction("com.solnonia.vtlib.ACTION_SYNC_REQUEST_TIMEOUT").putExtra("com.solnonia.vtlib.EXTRA_SYNC_REQUEST_ID", requestId).putExtra("com.solnonia.vtlib.EXTRA_SYNC_OBJECT_TYPE", request.getObjectType());
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(appContext).sendBroadcast(intent);
    }

    // Accessors used by the timeout checker and the broadcast receiver.
    public static final void broadcastTimeout(SyncRequestManager manager, long requestId, SyncRequest request) {
        manager.broadcastTimeout(requestId, request);
    }

    /**
     * Returns the live map, not a copy; callers that iterate or combine calls should hold lock.
     */
    public static final Map getPendingRequests(SyncRequestManager manager) {
        return manager.pendingRequests;
    }

    public static final Object getLock(SyncRequestManager manager) {
        return manager.lock;
    }

    public static final Duration getLongTimeout(SyncRequestManager manager) {
        return manager.longTimeout;
    }

    public static final Duration getShortTimeout(SyncRequestManager manager) {
        return manager.shortTimeout;
    }
}

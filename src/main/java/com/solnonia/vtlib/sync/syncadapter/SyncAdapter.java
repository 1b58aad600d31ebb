/*
 * Runs each sync the framework delivers by reading the account's USER_ID user data and running an
 * AccountSyncAdapter on the calling sync thread. The request extras and the task are kept in
 * fields so that onSyncCanceled can flag the task and send a cancelled local broadcast with that
 * request's id and object type. SyncRequestReceiver turns that broadcast into removal of the
 * request from SyncRequestManager's pending map.
 */
package com.solnonia.vtlib.sync.syncadapter;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.Context;
import android.content.Intent;
import android.content.SyncResult;
import android.os.Bundle;
import android.util.Log;

import com.solnonia.vtlib.app.VtApplication;

import app.crash.ErrorLogger;
import app.request.SyncObjectType;

import kotlin.jvm.internal.Intrinsics;

public final class SyncAdapter extends AbstractThreadedSyncAdapter {

    /**
     * Volatile because onPerformSync writes it on the sync thread while onSyncCanceled may read it
     * on another thread; it still holds the task after the run returns.
     */
    private volatile AccountSyncAdapter currentTask;
    /**
     * Extras of the most recent non-empty request; only broadcastSyncCancelled reads it, to learn
     * which request id to report.
     */
    private Bundle pendingExtras;
    private final String tag;

    public SyncAdapter(Context context, boolean autoInitialize) {
        super(context, autoInitialize);

        this.tag = SyncAdapter.class.getSimpleName();

        Intrinsics.checkParameterIsNotNull(context, "context");
    }

    /**
     * With no extras stored yet the broadcast carries id -1 and ALL's server name, e.g. a cancel
     * before any sync reports (-1, ALL); with extras stored, a missing id key reads as 0 through
     * Bundle.getLong and a missing type key as null.
     */
    private void broadcastSyncCancelled() {
        long requestId = -1;

        if (this.pendingExtras != null) {
            Bundle extras = this.pendingExtras;
            if (extras == null) {
                Intrinsics.throwNpe();
            }

            requestId = extras.getLong("com.solnonia.vtlib.EXTRA_SYNC_REQUEST_ID");
        }

        String objectType = this.pendingExtras != null ? this.pendingExtras.getString("com.solnonia.vtlib.EXTRA_SYNC_OBJECT_TYPE") : SyncObjectType.ALL.getServName();
        Intent intent = (new Intent()).setAction("com.solnonia.vtlib.ACTION_SYNC_REQUEST_CANCELLED").putExtra("com.solnonia.vtlib.EXTRA_SYNC_REQUEST_ID", requestId).putExtra("com.solnonia.vtlib.EXTRA_SYNC_OBJECT_TYPE", objectType);
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(this.getContext()).sendBroadcast(intent);
    }

    @Override
    public void onPerformSync(Account account, Bundle extras, String authority, ContentProviderClient provider, SyncResult syncResult) {
        Intrinsics.checkParameterIsNotNull(account, "account");
        Intrinsics.checkParameterIsNotNull(authority, "authority");
        Intrinsics.checkParameterIsNotNull(provider, "provider");
        Intrinsics.checkParameterIsNotNull(syncResult, "syncResult");
        // SyncRequestManager.dispatchSync always fills the bundle with its keys, so a null or
        // empty bundle has no request id to act on and is only logged.
        if (extras != null && !extras.isEmpty()) {
            // Stored before the user id lookup, so a cancel at any later point reports this
            // request's id.
            this.pendingExtras = extras;

            String userIdStr = AccountManager.get(this.getContext()).getUserData(account, "USER_ID");
            if (userIdStr != null) {
                try {
                    // A non-numeric USER_ID ends in the NumberFormatException branch, which only
                    // logs; no cancelled broadcast is sent, so the pending entry stays until
                    // SyncTimeoutChecker times it out.
                    long userId = Long.parseLong(userIdStr);

                    Context context = this.getContext();
                    Intrinsics.checkExpressionValueIsNotNull(context, "context");

                    AccountSyncAdapter task = new AccountSyncAdapter(context, account, userId, extras, syncResult);
                    this.currentTask = task;
                    task.performSync();
                } catch (NumberFormatException ex) {
                    Log.e(this.tag, "Invalid user ID", ex);
                } catch (IllegalStateException e) {
                    if (VtApplication.Companion.getInstance().getAppComponent().getAppSettings().isDebugMode()) {
                        ErrorLogger.INSTANCE.logThrowable(e);
                    }
                    this.broadcastSyncCancelled();
                }
            } else {
                String message = "Skipping sync due to missing user id for account: " + account.name;
                Log.e(this.tag, message);
            }
        } else {
            String message = "Ignoring sync request received with empty bundle RequestId";
            Log.d(this.tag, message);
        }

    }

    @Override
    public void onSyncCanceled() {
        super.onSyncCanceled();

        // Flags the task from the current or last call, if any, before broadcasting.
        AccountSyncAdapter task = this.currentTask;
        if (task != null) {
            task.setCancelled(true);
        }

        // Sent even when no task exists, using whatever extras the last call left.
        this.broadcastSyncCancelled();
        ErrorLogger logger = ErrorLogger.INSTANCE;
        String logTag = this.tag;
        Intrinsics.checkExpressionValueIsNotNull(logTag, "TAG");
        String error = "Sync has been cancelled.";
        logger.logMessage(logTag, error, (Throwable) null);

    }
}

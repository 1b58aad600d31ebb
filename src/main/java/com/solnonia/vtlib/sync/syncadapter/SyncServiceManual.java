/*
 * Runs one manual sync for each queued intent on the IntentService worker thread. onHandleIntent
 * takes an Account and a nested sync-extras bundle from the intent, reads the account's USER_ID
 * user data, parses it as a long and runs an AccountSyncAdapter with a fresh SyncResult. A missing
 * account, a missing user id or an unparsable id is only logged. An IllegalStateException from the
 * sync is logged in debug mode and reported to listeners as a cancellation broadcast.
 */
package com.solnonia.vtlib.sync.syncadapter;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.IntentService;
import android.content.Intent;
import android.content.SyncResult;
import android.os.Bundle;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.crash.ErrorLogger;
import app.request.SyncObjectType;

import com.solnonia.vtlib.app.VtApplication;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class SyncServiceManual extends IntentService {

    private final String TAG = SyncServiceManual.class.getSimpleName();

    public static final Companion Companion = new Companion(null);

    /**
     * Sends a local broadcast with ACTION_SYNC_REQUEST_CANCELLED, carrying the request id and
     * object type from the sync extras, so listeners can match the cancellation to their own
     * request.
     */
    private final void broadcastCancelled(Bundle bundle) {
        long defaultRequestId = -1;
        // A null bundle and a bundle without the id both give -1.
        long requestId = bundle != null ? bundle.getLong("com.solnonia.vtlib.EXTRA_SYNC_REQUEST_ID", -1) : defaultRequestId;
        String objectType = null;
        String requestedType = bundle != null ? bundle.getString("com.solnonia.vtlib.EXTRA_SYNC_OBJECT_TYPE", SyncObjectType.ALL.getServName()) : null;
        Intent intent = new Intent();
        intent.setAction("com.solnonia.vtlib.ACTION_SYNC_REQUEST_CANCELLED");
        intent.putExtra("com.solnonia.vtlib.EXTRA_SYNC_REQUEST_ID", requestId);
        // A null bundle falls back to the service name of ALL; a bundle missing the key already
        // got that same default from getString.
        if (requestedType != null) {
            objectType = requestedType;
        } else {
            objectType = SyncObjectType.ALL.getServName();
        }
        intent.putExtra("com.solnonia.vtlib.EXTRA_SYNC_OBJECT_TYPE", objectType);
        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Bundle extras;
        Account account;
        // A null intent, or one without extras, leaves both the account and the extras null.
        Bundle intentExtras = intent != null ? intent.getExtras() : null;
        if (intentExtras != null) {
            account = (Account) intentExtras.getParcelable("extra_account");
        } else {
            account = null;
        }
        if (intentExtras != null) {
            extras = intentExtras.getBundle("extra_sync_extras");
        } else {
            extras = null;
        }
        // Without an account there is nothing to sync, so the intent is dropped after logging.
        if (account == null) {
            Log.e(this.TAG, "Sync called without an account");
            return;
        }
        String userData = AccountManager.get(this).getUserData(account, "USER_ID");
        if (userData != null) {
            try {
                // For example, "42" parses to 42, while "abc" throws NumberFormatException, which
                // is caught below.
                long userId = Long.parseLong(userData);
                SyncResult syncResult = new SyncResult();
                new AccountSyncAdapter(this, account, userId, extras, syncResult).performSync();
            } catch (NumberFormatException e) {
                Log.e(this.TAG, "Invalid user id for account: " + account.name, e);
            } catch (IllegalStateException e) {
                // The exception goes to ErrorLogger only in debug mode; the cancellation broadcast
                // is sent in every case.
                if (VtApplication.Companion.getInstance().getAppComponent().getDevicePreferences().isDebugMode()) {
                    ErrorLogger.INSTANCE.logThrowable(e);
                }
                broadcastCancelled(extras);
            }
        } else {
            Log.e(this.TAG, "Skipping sync due to missing user id for account: " + account.name);
        }
    }

    /**
     * The class's simple name becomes the name of the IntentService worker thread.
     */
    public SyncServiceManual() {
        super(SyncServiceManual.class.getSimpleName());
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}

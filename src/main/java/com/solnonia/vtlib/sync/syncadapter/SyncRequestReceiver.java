/*
 * Keeps SyncRequestManager's pending map in step with local broadcasts about request progress. A
 * starting broadcast marks the request started, so SyncTimeoutChecker applies the long timeout; a
 * timeout, cancelled or completed broadcast removes the request under the manager's lock, which
 * frees that account and object type for a new submission.
 */
package com.solnonia.vtlib.sync.syncadapter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import kotlin.jvm.internal.Intrinsics;

public final class SyncRequestReceiver extends BroadcastReceiver {

    final SyncRequestManager manager;

    @Override
    public void onReceive(Context context, Intent intent) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        Intrinsics.checkParameterIsNotNull(intent, "intent");
        String intentAction = intent.getAction();
        if (intentAction != null) {
            long requestId;
            SyncRequest request;
            switch(intentAction) {
                case "com.solnonia.vtlib.ACTION_SYNC_REQUEST_STARTING":
                    // A missing id reads as -1, which no entry has since ids start at 1, so the
                    // lookup finds nothing.
                    requestId = intent.getLongExtra("com.solnonia.vtlib.EXTRA_SYNC_REQUEST_ID", -1L);
                    request = (SyncRequest)SyncRequestManager.getPendingRequests(this.manager).get(requestId);
                    if (request != null) {
                        request.setStarted(true);
                    }
                    break;
                case "com.solnonia.vtlib.ACTION_SYNC_REQUEST_TIMEOUT":
                // All three end states share one branch: the request leaves the map no matter how
                // it ended.
                case "com.solnonia.vtlib.ACTION_SYNC_REQUEST_CANCELLED":
                case "com.solnonia.vtlib.ACTION_SYNC_REQUEST_COMPLETED":
                    Object lock = SyncRequestManager.getLock(this.manager);
                    synchronized(lock) {
                        // The removed value is not used; an unknown or already removed id leaves
                        // the map unchanged.
                        request = (SyncRequest)SyncRequestManager.getPendingRequests(this.manager).remove(intent.getLongExtra("com.solnonia.vtlib.EXTRA_SYNC_REQUEST_ID", -1L));
                    }
                    break;
                default:
            }
        }

    }

    /**
     * Created by SyncRequestManager, which passes itself so the receiver can reach its map and
     * lock.
     */
    SyncRequestReceiver(SyncRequestManager manager) {
        this.manager = manager;
    }
}

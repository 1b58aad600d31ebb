/*
 * Runs on each timer tick from SyncRequestManager and times out pending requests that have stayed
 * idle too long. It acts only when requests are pending and the framework reports no running sync,
 * then scans every pending entry under the manager's lock. Example: an unstarted request first
 * stamped at time t has been idle 30 seconds at t+30s, which exceeds the 20-second short timeout,
 * so a timeout broadcast goes out and SyncRequestReceiver later removes it.
 */
package com.solnonia.vtlib.sync.syncadapter;

import android.content.ContentResolver;

import java.util.Map;
import java.util.Set;

import kotlin.Unit;

import org.joda.time.DateTime;
import org.joda.time.Duration;

final class SyncTimeoutChecker<T> implements io.reactivex.functions.Consumer<Long> {

    final SyncRequestManager manager;

    @Override
    public final void accept(Long tick) {
        // Ticks during which a sync is running skip the scan but do not reset any stamp, so idle
        // time keeps accruing.
        if (!SyncRequestManager.getPendingRequests(this.manager).isEmpty() && ContentResolver.getCurrentSyncs().isEmpty()) {
            synchronized (SyncRequestManager.getLock(this.manager)) {
                for (Map.Entry entry : (Set<Map.Entry>) SyncRequestManager.getPendingRequests(this.manager).entrySet()) {
                    long requestId = ((Number)entry.getKey()).longValue();
                    SyncRequest request = (SyncRequest) entry.getValue();
                    if (request.getLastActivityTime() == null) {
                        // This is the only place lastActivityTime is set, so the clock starts at
                        // the first tick after submission, up to 10 seconds late.
                        request.setLastActivityTime(DateTime.now());
                    }

                    Duration timeSinceLastUpdate = (new Duration(request.getLastActivityTime(), DateTime.now()));
                    // A started request gets the 5-minute limit, an unstarted one 20 seconds.
                    if (request.isStarted()) {
                        if (timeSinceLastUpdate.compareTo(SyncRequestManager.getLongTimeout(this.manager)) > 0) {
                            SyncRequestManager.broadcastTimeout(this.manager, requestId, request);
                        }
                    } else if (timeSinceLastUpdate.compareTo(SyncRequestManager.getShortTimeout(this.manager)) > 0) {
                        SyncRequestManager.broadcastTimeout(this.manager, requestId, request);
                    }
                }

                Unit unit = Unit.INSTANCE;
            }
        }

    }

    /**
     * Created by SyncRequestManager.scheduleTimeoutCheck with the manager whose map and lock it
     * reads.
     */
    SyncTimeoutChecker(SyncRequestManager manager) {
        this.manager = manager;
    }
}

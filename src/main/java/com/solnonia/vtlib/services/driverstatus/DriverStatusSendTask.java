/*
 * Uploads recent driver status records for an account in batches while holding the sender's lock,
 * so it cannot interleave with other code that takes the same lock. It reads records from
 * fromTime, asking for one more than the configured limit. It prunes stored records using the
 * first record's event time and fromTime. It then uploads the records chunk by chunk, deleting
 * each chunk once it is sent. Parse, access-denied and request-execution failures drop the failed
 * chunk and continue; any other exception ends the run and leaves that chunk and all later ones
 * stored.
 */
package com.solnonia.vtlib.services.driverstatus;

import android.accounts.Account;
import android.util.Log;

import com.solnonia.vtlib.exceptions.AccessDeniedException;
import com.solnonia.vtlib.exceptions.VtParseException;
import com.solnonia.vtlib.exceptions.VtRequestExecutionException;
import com.solnonia.vtlib.model.impl.DriverStatus;

import java.util.Collection;
import java.util.List;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;

import org.joda.time.DateTime;

final class DriverStatusSendTask implements Runnable {
    final DriverStatusSender owner;
    final long fromTime;
    final Account account;

    @Override
    public final void run() {
        synchronized (DriverStatusSender.lockOf(owner)) {
            List<DriverStatus> event = DriverStatusSender.driverStatusDbHelperOf(owner).listRecent(fromTime, DriverStatusSender.driverStatusLimitOf(owner) + 1);

            // When no records came back, this is null and the null cutoff is passed to the pruning
            // call as is.
            DriverStatus statusBeingDeleted = CollectionsKt.getOrNull(event, 0);
            DateTime from = statusBeingDeleted != null ? statusBeingDeleted.getEventTime() : null;

            // Pruning runs before any upload, so it happens even when every later upload fails.
            DriverStatusSender.driverStatusDbHelperOf(owner).deleteOlderThan(from, fromTime);

            // Chunks keep record order and the last one may be shorter; for example, 7 records
            // with a batch size of 3 give chunks of 3, 3 and 1. An empty result uploads nothing.
            for (List list : CollectionsKt.chunked(event, DriverStatusSender.batchSizeOf(owner))) {
                try {
                    DriverStatusSender.driverStatusApiRequestOf(owner).uploadStatuses(account, CollectionsKt.toMutableList((Collection) list));
                    DriverStatusSender.deleteStatuses(owner, list);
                } catch (Exception e) {
                    Log.e(DriverStatusSender.getTag(), "Error sending DriverStatus", e);

                    // Batches that resending cannot fix are dropped; any other error stops sending.
                    if (e instanceof VtParseException || e instanceof AccessDeniedException || e instanceof VtRequestExecutionException) {
                        DriverStatusSender.deleteStatuses(owner, list);
                    } else {
                        // Returning inside the synchronized block releases the lock, and the
                        // unsent chunks stay in the database.
                        return;
                    }
                }
            }
            Unit unit = Unit.INSTANCE;
        }
    }

    DriverStatusSendTask(DriverStatusSender owner, long fromTime, Account account) {
        this.owner = owner;
        this.fromTime = fromTime;
        this.account = account;
    }
}

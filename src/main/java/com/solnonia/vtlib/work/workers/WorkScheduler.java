/*
 * Enqueues the app's WorkManager jobs under unique names, so calling these methods again does not
 * pile up duplicates. scheduleAll sets up two daily periodic jobs and then sends the push token.
 * cacheWebPagesNow and registerPushToken each enqueue a one-time job that replaces any pending job
 * of the same name. The web page and push token jobs share the network constraint from online(),
 * so they wait until a connection exists.
 */
package com.solnonia.vtlib.work.workers;

import android.content.Context;

import androidx.work.Constraints;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.ExistingWorkPolicy;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;

import java.util.concurrent.TimeUnit;

/**
 * Enqueues the app's background work: old files are deleted and cached web pages refreshed once a
 * day, and the push token is sent to the server whenever it may have changed.
 */
public final class WorkScheduler {

    private WorkScheduler() {
    }

    /**
     * Built anew for each request; CONNECTED asks for any working network connection, metered or
     * not.
     */
    private static Constraints online() {
        return new Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build();
    }

    /**
     * Called once the app has initialised WorkManager.
     */
    public static void scheduleAll(Context context) {
        WorkManager workManager = WorkManager.getInstance(context);
        // KEEP leaves a periodic job that is already enqueued, and its timing, alone, so calling
        // this at each start does not restart the one-day period.
        workManager.enqueueUniquePeriodicWork("DeleteOldFilesWorker", ExistingPeriodicWorkPolicy.KEEP,
                new PeriodicWorkRequest.Builder(DeleteOldFilesWorker.class, 1, TimeUnit.DAYS).build());
        String intervalTag = CacheWebPagesWorker.companion.getIntervalTaskTag();
        workManager.enqueueUniquePeriodicWork(intervalTag, ExistingPeriodicWorkPolicy.KEEP,
                new PeriodicWorkRequest.Builder(CacheWebPagesWorker.class, 1, TimeUnit.DAYS)
                        .setConstraints(online()).addTag(intervalTag).build());
        registerPushToken(context);
    }

    public static void cacheWebPagesNow(Context context) {
        String immediateTag = CacheWebPagesWorker.companion.getImmediateTaskTag();
        WorkManager.getInstance(context).enqueueUniqueWork(immediateTag, ExistingWorkPolicy.REPLACE,
                new OneTimeWorkRequest.Builder(CacheWebPagesWorker.class)
                        .setConstraints(online()).addTag(immediateTag).build());
    }

    public static void registerPushToken(Context context) {
        WorkManager.getInstance(context).enqueueUniqueWork("FcmRegistrationWorker", ExistingWorkPolicy.REPLACE,
                new OneTimeWorkRequest.Builder(FcmRegistrationWorker.class).setConstraints(online()).build());
    }
}

/*
 * Debounces changes to the account-property table. Each change cancels the watcher's pending
 * poller on the worker handler and reposts it one full update period later, so a burst of changes
 * collapses into a single later poll.
 */
package com.solnonia.vtlib.services.driverstatus;

import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;

public final class DriverLogObserver extends ContentObserver {
    final DriverStatusWatcher owner;
    final Handler handler;

    DriverLogObserver(DriverStatusWatcher owner, Handler handler, Handler observerHandler) {
        // The change callbacks run on observerHandler's thread, while the poller is posted to the
        // separate worker handler.
        super(observerHandler);
        this.owner = owner;
        this.handler = handler;
    }

    @Override
    public void onChange(boolean selfChange, Uri uri) {
        handler.removeCallbacks(DriverStatusWatcher.pollerOf(owner));
        // The delay is read fresh on each change, so a new update frequency takes effect for the
        // rescheduled poll.
        handler.postDelayed(DriverStatusWatcher.pollerOf(owner), DriverStatusWatcher.accountPropertyUtilOf(owner).getDriverStatusUpdateFrequency().getMillis());
    }

    @Override
    public void onChange(boolean selfChange) {
        // The uri is not used, so both onChange forms behave the same.
        onChange(selfChange, null);
    }
}

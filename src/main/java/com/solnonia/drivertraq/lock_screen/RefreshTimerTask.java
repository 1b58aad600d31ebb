/*
 * Self-repeating timer tick: each run makes the activity trigger its timer update, then posts
 * itself back on the activity's handler after the activity's timer interval. One posted instance
 * therefore keeps refreshing for as long as it stays queued, and a null interval throws before the
 * next post.
 */
package com.solnonia.drivertraq.lock_screen;

import android.os.Handler;

import kotlin.jvm.internal.Intrinsics;

/**
 * Runnable for updating the timer and scheduling the timer task again.
 */

public final class RefreshTimerTask implements Runnable {
    final LockScreenWarningActivity activity;

    RefreshTimerTask(LockScreenWarningActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        LockScreenWarningActivity.triggerTimerUpdate(activity);

        Handler handler = LockScreenWarningActivity.getHandler(activity);
        org.joda.time.base.BaseDuration interval = LockScreenWarningActivity.getTimerInterval(activity);
        Intrinsics.checkExpressionValueIsNotNull(interval, "INTERVAL_TIMER_UPDATER");
        handler.postDelayed(this, interval.getMillis());
    }
}

/*
 * Action that posts message code 2 to the host's refresh handler, delayed by the host's
 * time-remaining refresh interval in milliseconds. CancelRefreshConsumer removes that same code.
 */
package app.hos.refresh;

import android.os.Handler;

import io.reactivex.functions.Action;

final class ScheduleRefreshTask implements Action {
    @Override
    public final void run() {
        Handler refreshHandler = HosTileFragment.getRefreshHandler(this.host);
        org.joda.time.base.BaseDuration timeRemainingRefreshInterval = HosTileFragment.getTimeRemainingRefreshInterval(this.host);
        refreshHandler.sendEmptyMessageDelayed(2, timeRemainingRefreshInterval.getMillis());
    }

    ScheduleRefreshTask(HosTileFragment host) {
        this.host = host;
    }

    final HosTileFragment host;
}

/*
 * Runs on each tick of a timer: logs the current time in 12-hour hh:mm:ss form and calls the host
 * activity's toggleLockScreen with false.
 */
package com.solnonia.vtlib.util;

import android.util.Log;

import io.reactivex.functions.Consumer;

import org.joda.time.DateTime;

final class StationaryTimerConsumer<T> implements Consumer<Long> {
    @Override
    public final void accept(Long aLong) {
        Log.i(host.TAG, "threeSecondStationaryTimer " + DateTime.now().toString("hh:mm:ss"));
        host.toggleLockScreen(false);
    }

    final VtActivity host;

    StationaryTimerConsumer(VtActivity host) {
        this.host = host;
    }
}

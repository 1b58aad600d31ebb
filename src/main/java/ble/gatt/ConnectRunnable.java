package ble.gatt;

import android.util.Log;

import com.priratia.wqlib.t;

/**
 * Connects by the device address only when f() is true and e() is false on t.c(). In every other
 * case it logs the failure.
 */
final class ConnectRunnable implements Runnable {
    final PriratiaVbusSource device;

    @Override
    public final void run() {
        t wqServiceAgain = t.c();
        if (wqServiceAgain.f()) {
            t wqServiceAgainAgain = t.c();
            if (!wqServiceAgainAgain.e()) {
                t.c().a(this.device.calculateEngineHours().getAddress());
                return;
            }
        }

        Log.e(PriratiaVbusSource.getLogTag(this.device), "Failed to connect, Priratia service not started");
    }

    ConnectRunnable(PriratiaVbusSource device) {
        this.device = device;
    }
}

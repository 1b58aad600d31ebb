/*
 * Receives battery broadcasts for one BatteryMonitorTest and hands each intent to that test's
 * worker handler.
 */
package com.solnonia.vtlib.compliance_tests;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;

public final class BatteryReceiver extends BroadcastReceiver {
    final BatteryMonitorTest batteryTest;

    BatteryReceiver(BatteryMonitorTest batteryTest) {
        this.batteryTest = batteryTest;
    }

    @Override
    public void onReceive(@NonNull Context context, @NonNull Intent batteryStatus) {
        // onReceive does no work itself; the wrapped task runs later on the worker handler's
        // thread.
        BatteryMonitorTest.getWorkerHandler(batteryTest).post(new BatteryStatusTask(this, batteryStatus));
    }
}

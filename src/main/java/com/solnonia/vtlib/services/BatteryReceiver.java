/*
 * Records the battery charge fraction on the service for each battery broadcast. It then releases
 * the service's wake lock when the service's last value is at or below its low-battery threshold,
 * and acquires the wake lock otherwise.
 */
package com.solnonia.vtlib.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import kotlin.jvm.internal.Intrinsics;

public final class BatteryReceiver extends BroadcastReceiver {
    final VtService service;

    BatteryReceiver(VtService service) {
        this.service = service;
    }

    @Override
    public void onReceive(Context arg0, Intent batteryIntent) {
        Intrinsics.checkParameterIsNotNull(arg0, "arg0");
        Intrinsics.checkParameterIsNotNull(batteryIntent, "batteryIntent");
        // Both extras default to -1 when absent, and the check below treats that as unusable.
        int level = batteryIntent.getIntExtra("level", -1);

        double maxScale = batteryIntent.getIntExtra("scale", -1);
        // Resetting to NaN first means a broadcast without a usable level or scale leaves NaN
        // instead of the previous reading.
        VtService.setBatteryLevel(service, Double.NaN);

        if (level >= 0 && maxScale > 0) {
            // maxScale is a double, so the division is not integer division; for example, level 45
            // with scale 100 gives 0.45, not 0.
            VtService.setBatteryLevel(service, level / maxScale);
        }

        if (service.getLastValue() <= VtService.lowBatteryThresholdOf(service)) {
            VtService.releaseWakeLockOf(service);
        } else {
            VtService.acquireWakeLockOf(service);
        }
    }


}

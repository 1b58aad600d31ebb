/*
 * Processes one battery intent on the worker thread: it refreshes the test's two flags, then
 * evaluates charging and either replays power malfunctions or runs the check.
 */
package com.solnonia.vtlib.compliance_tests;

import android.content.Intent;

final class BatteryStatusTask implements Runnable {

    final BatteryReceiver receiver;
    final Intent batteryIntent;

    BatteryStatusTask(BatteryReceiver receiver, Intent batteryIntent) {
        this.receiver = receiver;
        this.batteryIntent = batteryIntent;
    }

    @Override
    public final void run() {
        BatteryMonitorTest batteryTest = receiver.batteryTest;
        // The low-battery result goes into devicePlugged and the charging result goes into
        // initialCheck; both must be written before the calls below read them.
        BatteryMonitorTest.setDevicePlugged(batteryTest, BatteryMonitorTest.accessIsBatteryLow(batteryTest, batteryIntent));
        batteryTest = receiver.batteryTest;
        BatteryMonitorTest.setInitialCheck(batteryTest, BatteryMonitorTest.accessIsChargingStatus(batteryTest, batteryIntent));

        Long ldt = receiver.batteryTest.getLastSyncTime();
        // Without a last sync time nothing is evaluated, since every query below is keyed by it.
        if (ldt != null) {
            BatteryMonitorTest.accessEvaluateCharging(receiver.batteryTest, ldt);
            if (BatteryMonitorTest.isInitialCheck(receiver.batteryTest)) {
                BatteryMonitorTest.accessRecordPowerMalfunctions(receiver.batteryTest, ldt);
            } else {
                receiver.batteryTest.checkAndRecord();
            }
        }

    }
}

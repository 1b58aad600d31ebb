/*
 * Runs one SyncMalfunctionTest check and reschedules itself after the test's five-minute interval.
 */
package com.solnonia.vtlib.compliance_tests;

public final class SyncCheckTask implements Runnable {

    final SyncMalfunctionTest test;

    SyncCheckTask(SyncMalfunctionTest test) {
        this.test = test;
    }

    @Override
    public void run() {

        try {
            test.checkAndRecord();
        } finally {
            SyncMalfunctionTest.getWorkerHandler(test).removeCallbacks(this);
            SyncMalfunctionTest.getWorkerHandler(test).postDelayed(this, SyncMalfunctionTest.getFiveMinutesInterval(test).getMillis());
        }
    }
}

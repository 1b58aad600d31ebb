/*
 * Runs one PowerMalfunctionTest check and reschedules itself five minutes later.
 */
package com.solnonia.vtlib.compliance_tests;

public final class PowerCheckTask implements Runnable {

    final PowerMalfunctionTest test;

    PowerCheckTask(PowerMalfunctionTest test) {
        this.test = test;
    }

    @Override
    public void run() {
        try {
            test.checkAndRecord();
        } finally {
            PowerMalfunctionTest.getWorkerHandler(test).removeCallbacks(this);
            PowerMalfunctionTest.getWorkerHandler(test).postDelayed(this, PowerMalfunctionTest.getFiveMinutesInterval().getMillis());
        }
    }
}

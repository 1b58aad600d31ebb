/*
 * Runs the owner's check on its worker handler, then reposts itself after the owner's test
 * frequency. This makes a self-repeating poll that the owner's stop() ends by removing the pending
 * callback.
 */
package com.solnonia.vtlib.compliance_tests;

import android.os.Handler;

import org.joda.time.Duration;

public final class ComplianceTestRunnable implements Runnable {
    final DataTransferComplianceTest owner;

    ComplianceTestRunnable(DataTransferComplianceTest owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        try {
            this.owner.checkAndRecord();
        } finally {
            // Reschedule even when the test throws
            DataTransferComplianceTest.getWorkerHandler(this.owner).removeCallbacks(this);
            Handler handler = DataTransferComplianceTest.getWorkerHandler(this.owner);
            Duration frequency = DataTransferComplianceTest.getExecuteTestFrequency(this.owner);
            handler.postDelayed(this, frequency.getMillis());
        }

    }
}

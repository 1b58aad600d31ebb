/*
 * Periodic job that runs an UnidentifiedDrivingTest on its owner's worker handler and re-posts
 * itself every poll interval.
 */
package com.solnonia.vtlib.compliance_tests;

public final class PeriodicCheckTask implements Runnable {

    final UnidentifiedDrivingTest owner;

    PeriodicCheckTask(UnidentifiedDrivingTest owner) { this.owner = owner; }

    // Runs the check, then always reschedules itself after the check interval.
    @Override
    public void run() {
        try {
            owner.checkAndRecord();
        } finally {
            // Removing queued copies first keeps one pending run even if the task was posted again
            // meanwhile.
            UnidentifiedDrivingTest.getWorkerHandler(owner).removeCallbacks(this);
            UnidentifiedDrivingTest.getWorkerHandler(owner).postDelayed(this, UnidentifiedDrivingTest.getPollInterval().getMillis());
        }
    }
}

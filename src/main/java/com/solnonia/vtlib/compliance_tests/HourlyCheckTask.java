/*
 * Periodic job that runs a StorageSpaceCheck on its owner's worker handler and re-posts itself.
 */
package com.solnonia.vtlib.compliance_tests;

public final class HourlyCheckTask implements Runnable {

    final StorageSpaceCheck owner;

    HourlyCheckTask(StorageSpaceCheck owner) { this.owner = owner; }

    // Runs the check, then always reschedules itself after the check interval.
    @Override
    public void run() {
        try {
            owner.checkAndRecord();
        } finally {
            // Clearing any queued copies before posting keeps a single pending run of this task.
            StorageSpaceCheck.getWorkerHandler(owner).removeCallbacks(this);
            StorageSpaceCheck.getWorkerHandler(owner).postDelayed(this, StorageSpaceCheck.getCheckInterval().getMillis());
        }
    }
}

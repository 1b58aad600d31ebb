package app.eld.device;

/**
 * Restarts scanning on the owning device with EldDevice.DISABLED.
 */
class ScanRestartTask implements Runnable {
    final EldScanCallback scanCallback;

    ScanRestartTask(EldScanCallback scanCallback) {
        this.scanCallback = scanCallback;
    }

    @Override
    public void run() {
        scanCallback.connection.startScan(EldDevice.DISABLED);
    }
}

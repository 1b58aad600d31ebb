package app.eld.device;

/**
 * Stops scanning on the owning device (setActive with EldDevice.DISABLED).
 */
class ScanRestartTask implements Runnable {
    final EldScanCallback scanCallback;

    ScanRestartTask(EldScanCallback scanCallback) {
        this.scanCallback = scanCallback;
    }

    @Override
    public void run() {
        scanCallback.connection.setActive(EldDevice.DISABLED);
    }
}

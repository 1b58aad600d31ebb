package ble.gatt;

/**
 * Posted from PriratiaBleCallback.b() to report a disconnect through the status callback.
 */
final class ReportDisconnectRunnable implements Runnable {
    final PriratiaBleCallback owner;

    ReportDisconnectRunnable(final PriratiaBleCallback owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        owner.errorHandler.notifyStatus("ClientDeviceHandler.MESSAGE_DISCONNECTED", true);
    }
}

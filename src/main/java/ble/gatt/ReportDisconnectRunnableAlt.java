package ble.gatt;

/**
 * Posted from PriratiaBleCallback.a(n) to report a disconnect through the status callback.
 */
final class ReportDisconnectRunnableAlt implements Runnable {
    final PriratiaBleCallback owner;

    ReportDisconnectRunnableAlt(final PriratiaBleCallback owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        owner.errorHandler.notifyStatus("ClientDeviceHandler.MESSAGE_DISCONNECTED", true);
    }
}

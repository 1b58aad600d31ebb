/*
 * Reports a connection reset for the callback's device: when run, it formats the device address
 * into a message and passes it to the callback's error handler as a status.
 */
package ble.gatt;

import java.util.Arrays;

final class ConnectionTimeoutTask implements Runnable {
    final LeGattCallback callback;

    @Override
    public final void run() {
        Object[] args = new Object[]{this.callback.deviceAddress};
        String message = String.format("Request time out. %s connection will be reset.", Arrays.copyOf(args, args.length));
        this.callback.errorHandler.notifyStatus(message, true);
    }

    ConnectionTimeoutTask(LeGattCallback callback) {
        this.callback = callback;
    }
}

/*
 * When run, formats a timeout message that names the callback's device address and passes it to
 * the callback's listener with the flag true.
 */
package ble.gatt;

import java.util.Arrays;

final class RequestTimeoutRunnable implements Runnable {
    final BleGattCallback service;

    RequestTimeoutRunnable(BleGattCallback service) {
        this.service = service;
    }

    @Override
    public final void run() {
        Object[] args = {this.service.deviceAddress};
        // Arrays.copyOf makes a same-length copy of args, so the one %s is filled with
        // deviceAddress.
        String format = String.format("Request time out. %s connection will be reset.", Arrays.copyOf(args, args.length));
        this.service.listener.notifyStatus(format, true);
    }
}

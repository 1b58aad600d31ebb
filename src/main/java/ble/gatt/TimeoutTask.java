/*
 * Reports a connection timeout for the callback's manager through its errorHandler.
 */
package ble.gatt;

import java.util.Arrays;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.StringCompanionObject;

final class TimeoutTask implements Runnable {
    final CalAmpGattCallback callback;

    @Override
    public final void run() {
        StringCompanionObject stringCompanion = StringCompanionObject.INSTANCE;
        Object[] args = new Object[]{this.callback.managerName};
        // Example: manager name "vbus" gives "Request time out. vbus connection will be reset."
        String message = String.format("Request time out. %s connection will be reset.", Arrays.copyOf(args, args.length));
        Intrinsics.checkExpressionValueIsNotNull((Object) message, "java.lang.String.format(format, *args)");
        // Runs on the handler after onConnectionStateChange sees a disconnect.
        this.callback.errorHandler.notifyStatus(message, true);
    }

    TimeoutTask(CalAmpGattCallback callback) {
        this.callback = callback;
    }
}

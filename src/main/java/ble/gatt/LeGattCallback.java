/*
 * Receives connection progress for one device. A connect only logs. A disconnect logs to the error
 * logger in debug mode and posts a ConnectionTimeoutTask to the handler, which reads this object's
 * device address and error handler to report that the connection will be reset.
 */
package ble.gatt;

import android.os.Handler;
import android.util.Log;

import app.eld.device.ProgressCallback;
import app.crash.ErrorLogger;
import app.bluetooth.StatusCallback;

public final class LeGattCallback extends ProgressCallback {
    final EldVbusManager service;
    final Handler handler;
    final String deviceAddress;
    final StatusCallback errorHandler;

    // 2 = connected, 0 = disconnected
    @Override
    public void onProgress(int progress) {
        if (progress == 2) {
            Log.i(EldVbusManager.getTag(this.service), "Bluetooth LE Connected");
        } else if (progress == 0) {
            if (this.service.getDevicePreferences().isDebugMode()) {
                String tag = EldVbusManager.getTag(this.service);
                ErrorLogger.logMessage$default(ErrorLogger.INSTANCE, tag, "gattCallback Bluetooth LE Disconnected", null, 4, null);
            }

            // Posting defers the report to the handler's thread instead of running it inside this
            // callback.
            this.handler.post(new ConnectionTimeoutTask(this));
        }

    }

    LeGattCallback(EldVbusManager service, Handler handler, String deviceAddress, StatusCallback errorHandler) {
        this.service = service;
        this.handler = handler;
        this.deviceAddress = deviceAddress;
        this.errorHandler = errorHandler;
    }
}

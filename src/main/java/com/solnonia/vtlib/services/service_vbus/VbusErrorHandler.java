/*
 * Error consumer for the vbus stream. It logs every error at error level and does not rethrow it.
 */
package com.solnonia.vtlib.services.service_vbus;

import android.util.Log;

import io.reactivex.functions.Consumer;

import app.crash.ErrorLogger;

final class VbusErrorHandler implements Consumer<Throwable> {
    final VbusService service;

    @Override
    public final void accept(Throwable error) {
        // In debug mode it also records a fixed connection-timeout message through ErrorLogger,
        // whatever kind of error arrived.
        if (service.getDevicePrefs().isDebugMode()) {
            ErrorLogger errorLogger = ErrorLogger.INSTANCE;
            String logTag = VbusService.getLogTag();
            // mask 4: the throwable argument takes its default value
            ErrorLogger.logMessage$default(errorLogger, logTag, "VbusService.setupVbusConnectionChainsetup Connection timed out", null, 4, null);
        }
        Log.e(VbusService.getLogTag(), "Vbus Error encountered: " + error);
    }

    VbusErrorHandler(VbusService vbusService) {
        service = vbusService;
    }
}

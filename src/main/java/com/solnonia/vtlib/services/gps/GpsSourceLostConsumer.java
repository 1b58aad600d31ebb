/*
 * Reacts to a Long signal and ignores its value. It logs the name of the current fix source, or
 * "null" when none is set, then clears that source. Because the source is cleared, the next fix
 * seen by GpsSourceSwitchConsumer differs from the stored override and is logged as a switch.
 */
package com.solnonia.vtlib.services.gps;

import app.crash.ErrorLogger;

import com.solnonia.hos.model.impl.GpsSource;

import io.reactivex.functions.Consumer;

import kotlin.jvm.internal.Intrinsics;

final class GpsSourceLostConsumer<T> implements Consumer<Long> {
    final GpsService service;

    @Override
    public final void accept(Long l) {
        ErrorLogger errorLogger = ErrorLogger.INSTANCE;
        String tag = GpsService.getLogTag(service);
        Intrinsics.checkExpressionValueIsNotNull((Object) tag, "TAG");
        StringBuilder append = new StringBuilder().append("current GPS Source lost: ");
        GpsSource fixSource = GpsService.getFixSource(service);
        // The mask value 4 makes logMessage fill its third argument with the default.
        ErrorLogger.logMessage$default(errorLogger, tag, append.append(fixSource != null ? fixSource.name() : null).toString(), null, 4, null);
        GpsService.setFixSource(service, null);
    }

    GpsSourceLostConsumer(GpsService service) {
        this.service = service;
    }
}

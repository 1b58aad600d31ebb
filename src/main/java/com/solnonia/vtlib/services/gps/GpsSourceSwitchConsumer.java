/*
 * Stores each fix as the service's last fix and moves the current fix source into the source
 * override field. It then adopts the fix's own source and logs a message only when the source
 * changed.
 */
package com.solnonia.vtlib.services.gps;

import app.crash.ErrorLogger;

import com.solnonia.hos.model.impl.GpsSource;

import io.reactivex.functions.Consumer;

import kotlin.jvm.internal.Intrinsics;

final class GpsSourceSwitchConsumer<T> implements Consumer<GpsFix> {
    final GpsService service;

    @Override
    public final void accept(GpsFix gpsFix) {
        GpsService.setLastFix(service, gpsFix);
        GpsService service = this.service;
        // This must read the fix source before the next line overwrites it, otherwise the
        // comparison below always matches. For example, if the previous source was MOBILE_DEVICE
        // and a fix comes from another source, the override holds MOBILE_DEVICE and the change is
        // logged; repeated fixes from the same source log nothing.
        GpsService.setSourceOverride(service, GpsService.getFixSource(service));
        GpsService.setFixSource(service, gpsFix.getGpsSource());

        if (GpsService.getSourceOverride(service) != GpsService.getFixSource(service)) {
            ErrorLogger errorLogger = ErrorLogger.INSTANCE;
            String tag = GpsService.getLogTag(service);
            Intrinsics.checkExpressionValueIsNotNull((Object) tag, "TAG");
            StringBuilder append = new StringBuilder().append("switching to gpsSource: ");
            GpsSource fixSource = GpsService.getFixSource(service);
            ErrorLogger.logMessage$default(errorLogger, tag, append.append(fixSource != null ? fixSource.name() : null).toString(), null, 4, null);
        }
    }

    GpsSourceSwitchConsumer(GpsService service) {
        this.service = service;
    }
}

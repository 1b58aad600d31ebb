/*
 * Handles a sync timeout. It logs the timeout, clears the pending-sync flag and posts a non-sticky
 * EnabledEvent carrying the driving-session state. It then tries to insert a sync failure event
 * covering the span from the captured start time to now, and only when that insert reports a new
 * malfunction does it add the sync diagnostic for the captured data item.
 */
package com.solnonia.vtlib.services.service_vbus;

import com.solnonia.vtlib.model.impl.VbusData;

import io.reactivex.functions.Consumer;

import org.greenrobot.eventbus.EventBus;
import org.joda.time.DateTime;

import app.crash.ErrorLogger;
import app.event.EnabledEvent;

final class SyncTimeoutConsumer implements Consumer<Long> {
    final VbusConnectionHandler service;
    final long startTime;
    final VbusData vbusData;

    @Override
    public final void accept(Long tick) {
        ErrorLogger errorLogger = ErrorLogger.INSTANCE;
        String tag = VbusConnectionHandler.getTag(service);
        // mask 4: the throwable argument takes its default value
        ErrorLogger.logMessage$default(errorLogger, tag, "sync timeout fired ", null, 4, null);
        // The pending flag is cleared before the failure event is written, so the handler no
        // longer treats a sync as pending from this point.
        VbusConnectionHandler.setSyncPending(service, false);
        EventBus.getDefault().post(new EnabledEvent(VbusConnectionHandler.isDrivingSession(service)));
        // One timestamp is shared by the failure event and the diagnostic, so both record the same
        // moment.
        DateTime now = DateTime.now();
        VbusConnectionHandler vbusConnectionHandler = service;
        long syncStartTime = startTime;
        boolean insertSyncFailureEvent = VbusConnectionHandler.insertSyncFailureEvent(vbusConnectionHandler, syncStartTime, now);
        ErrorLogger errorLogger2 = ErrorLogger.INSTANCE;
        String tag2 = VbusConnectionHandler.getTag(service);
        ErrorLogger.logMessage$default(errorLogger2, tag2, "didCreateNewMalfunction: " + insertSyncFailureEvent, null, 4, null);
        if (insertSyncFailureEvent) {
            ErrorLogger errorLogger3 = ErrorLogger.INSTANCE;
            String tag3 = VbusConnectionHandler.getTag(service);
            ErrorLogger.logMessage$default(errorLogger3, tag3, "adding Sync Diagnostic ", null, 4, null);
            // This uses the data item captured when the timer was created, not newer data.
            VbusConnectionHandler.checkSyncDiagnostic(service, vbusData, now);
        }
    }

    SyncTimeoutConsumer(VbusConnectionHandler vbusConnectionHandler, long startTime, VbusData vbusData) {
        service = vbusConnectionHandler;
        this.startTime = startTime;
        this.vbusData = vbusData;
    }
}

/*
 * When its timer fires: if the vehicle is moving, it shows the go-on-duty dialog with its flag set
 * to false and returns; otherwise it disposes the on-duty timer.
 */
package com.solnonia.vtlib.services.service_vbus;

import android.util.Log;

import io.reactivex.functions.Consumer;

import org.joda.time.DateTime;

final class StoppedTimerConsumer implements Consumer<Long> {
    final VbusConnectionHandler service;
    final DateTime startTime;

    @Override
    public final void accept(Long tick) {
        Log.i(VbusConnectionHandler.getTag(service), "fiveMinuteStoppedTimer: " + DateTime.now().toString("hh:mm:ss"));
        if (VbusConnectionHandler.isMoving(service)) {
            VbusConnectionHandler vbusConnectionHandler = service;
            DateTime dateTime = startTime;
            VbusConnectionHandler.showGoOnDutyDialog(vbusConnectionHandler, dateTime, false);
            // Returning here leaves the on-duty timer running while the dialog is shown.
            return;
        }
        VbusConnectionHandler.disposeOnDutyTimer(service);
    }

    StoppedTimerConsumer(VbusConnectionHandler vbusConnectionHandler, DateTime dateTime) {
        service = vbusConnectionHandler;
        startTime = dateTime;
    }
}

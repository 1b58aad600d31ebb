/*
 * On each tick, calls sendKillConfirmDialog with false. It then puts the driver on duty
 * automatically from the captured start time, but only while power is on.
 */
package com.solnonia.vtlib.services.service_vbus;

import io.reactivex.functions.Consumer;

import org.joda.time.DateTime;

final class OnDutyTimerConsumer implements Consumer<Long> {
    final VbusConnectionHandler service;
    final DateTime startTime;

    @Override
    public final void accept(Long tick) {
        // This call runs whether or not power is on.
        VbusConnectionHandler.sendKillConfirmDialog(service, false);
        if (VbusConnectionHandler.isPowerOn(service)) {
            VbusConnectionHandler vbusConnectionHandler = service;
            DateTime dateTime = startTime;
            VbusConnectionHandler.goOnDutyAuto(vbusConnectionHandler, dateTime);
        }
    }

    OnDutyTimerConsumer(VbusConnectionHandler vbusConnectionHandler, DateTime dateTime) {
        service = vbusConnectionHandler;
        startTime = dateTime;
    }
}

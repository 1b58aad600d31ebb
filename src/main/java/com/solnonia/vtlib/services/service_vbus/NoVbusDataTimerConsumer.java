/*
 * When its timer fires, it logs the time and ends auto driving from the captured start time. If
 * the vehicle is not moving, it runs the no-vbus-data handling. Otherwise, when the session is
 * refreshing, not ready and power is on, it shows the go-on-duty dialog with its flag set to true.
 */
package com.solnonia.vtlib.services.service_vbus;

import android.util.Log;

import io.reactivex.functions.Consumer;

import org.joda.time.DateTime;

import app.driverhistory.DriverHistoryManager;

final class NoVbusDataTimerConsumer implements Consumer<Long> {
    final VbusConnectionHandler service;
    final DateTime startTime;

    @Override
    public final void accept(Long tick) {
        // The "hh" pattern is Joda's 12-hour clock with no AM/PM marker.
        Log.i(VbusConnectionHandler.getTag(service), "fiveMinuteNoVbusDataTimer: " + DateTime.now().toString("hh:mm:ss"));
        // This runs on every tick, before either branch, and uses a new DriverHistoryManager each
        // time.
        new DriverHistoryManager(VbusConnectionHandler.getUserSession(service)).endAutoDriving(startTime);
        if (!VbusConnectionHandler.isMoving(service)) {
            VbusConnectionHandler.handleNoVbusData(service);
        } else if (VbusConnectionHandler.getUserSession(service).isRefreshing() && !VbusConnectionHandler.getUserSession(service).isReady() && VbusConnectionHandler.isPowerOn(service)) {
            VbusConnectionHandler vbusConnectionHandler = service;
            DateTime dateTime = startTime;
            VbusConnectionHandler.showGoOnDutyDialog(vbusConnectionHandler, dateTime, true);
        }
    }

    NoVbusDataTimerConsumer(VbusConnectionHandler vbusConnectionHandler, DateTime dateTime) {
        service = vbusConnectionHandler;
        startTime = dateTime;
    }
}

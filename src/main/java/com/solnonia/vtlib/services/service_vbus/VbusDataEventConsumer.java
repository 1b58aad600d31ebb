/*
 * Saves a vbus data event for the user session, stamped with the handling time, but only while
 * power is on. Items that arrive while power is off are dropped, not queued.
 */
package com.solnonia.vtlib.services.service_vbus;

import com.solnonia.vtlib.model.IUserSession;
import com.solnonia.vtlib.model.impl.VbusData;

import io.reactivex.functions.Consumer;

import org.joda.time.DateTime;

import app.driverhistory.EventFactory;

final class VbusDataEventConsumer implements Consumer<VbusData> {
    final VbusConnectionHandler service;

    @Override
    public final void accept(VbusData vbusData) {
        if (VbusConnectionHandler.isPowerOn(service)) {
            EventFactory eventFactory = VbusConnectionHandler.getEventFactory(service);
            IUserSession userSession = VbusConnectionHandler.getUserSession(service);
            DateTime now = DateTime.now();
            eventFactory.createVbusDataEvent(userSession, vbusData, now).save();
        }
    }

    VbusDataEventConsumer(VbusConnectionHandler vbusConnectionHandler) {
        service = vbusConnectionHandler;
    }
}

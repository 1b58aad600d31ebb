/*
 * Records each VbusData item it is given: it saves a vbus data event for the handler's user
 * session, stamped with the current time, and also saves a driving event built from the same data
 * when the handler reports that driving should be recorded.
 */
package com.solnonia.vtlib.services.service_vbus;

import com.solnonia.vtlib.model.IUserSession;
import com.solnonia.vtlib.model.impl.VbusData;

import io.reactivex.functions.Consumer;

import org.joda.time.DateTime;

final class NextDayTimerConsumer implements Consumer<VbusData> {

    final VbusConnectionHandler service;

    NextDayTimerConsumer(VbusConnectionHandler vbusConnectionService) {
        this.service = vbusConnectionService;
    }

    @Override
    public final void accept(VbusData vbusData) {
        VbusConnectionHandler.getEventFactory(this.service).createVbusDataEvent(VbusConnectionHandler.getUserSession(this.service), vbusData, DateTime.now()).save();
        // Each event reads DateTime.now() on its own, so the two saved timestamps can differ
        // slightly.
        if (VbusConnectionHandler.shouldRecordDriving(this.service)) {
            VbusConnectionHandler.getEventFactory(this.service).createDrivingEvent(VbusConnectionHandler.getUserSession(this.service), vbusData, DateTime.now()).save();
        }
    }
}

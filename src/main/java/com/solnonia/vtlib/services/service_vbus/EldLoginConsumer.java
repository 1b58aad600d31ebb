/*
 * Builds an ELD login event for the background session from the incoming vbus data, saves it and
 * logs it. It then triggers the service's ELD login, so the event is already stored when that
 * trigger runs.
 */
package com.solnonia.vtlib.services.service_vbus;

import android.util.Log;

import com.solnonia.vtlib.model.IUserSession;
import com.solnonia.vtlib.model.impl.VbusData;

import io.reactivex.functions.Consumer;

import org.joda.time.DateTime;

import app.driverhistory.EventFactory;
import app.event.VbusDataEvent;

final class EldLoginConsumer implements Consumer<VbusDataEvent> {
    final VbusService service;

    @Override
    public final void accept(VbusDataEvent vbusDataEvent) {
        EventFactory eventFactory = service.getEventFactory();
        IUserSession backgroundSession = service.getBackgroundSession();
        VbusData vbusData = vbusDataEvent.getVbusData();
        // The timestamp is taken at handling time, not read from the vbus data.
        DateTime now = DateTime.now();
        eventFactory.createEldLoginEvent(backgroundSession, vbusData, now).save();
        Log.v(VbusService.getLogTag(), "ELD Login event added");
        VbusService.triggerEldLogin(service);
    }

    EldLoginConsumer(VbusService vbusService) {
        service = vbusService;
    }
}

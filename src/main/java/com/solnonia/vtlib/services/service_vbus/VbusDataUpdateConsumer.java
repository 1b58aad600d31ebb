/*
 * Schedules a malfunction sync with the incoming item only when none is already scheduled. Items
 * that arrive while one is scheduled are ignored.
 */
package com.solnonia.vtlib.services.service_vbus;

import com.solnonia.vtlib.model.impl.VbusData;

import io.reactivex.functions.Consumer;

final class VbusDataUpdateConsumer implements Consumer<VbusData> {
    final VbusConnectionHandler service;

    @Override
    public final void accept(VbusData vbusData) {
        if (!VbusConnectionHandler.isMalfunctionSyncScheduled(service)) {
            VbusConnectionHandler vbusConnectionHandler = service;
            VbusConnectionHandler.scheduleMalfunctionSync(vbusConnectionHandler, vbusData);
        }
    }

    VbusDataUpdateConsumer(VbusConnectionHandler vbusConnectionHandler) {
        service = vbusConnectionHandler;
    }
}

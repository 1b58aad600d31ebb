/*
 * When a data event arrives, releases the vbus manager held by the service's core; the null check
 * skips the release when the service has no core.
 */
package com.solnonia.vtlib.services.service_vbus;

import io.reactivex.functions.Consumer;

import app.event.VbusDataEvent;

final class ConnectionStopConsumer implements Consumer<VbusDataEvent> {
    final VbusService service;

    @Override
    public final void accept(VbusDataEvent vbusDataEvent) {
        VbusServiceCore vbusCore = VbusService.getVbusCore(service);
        if (vbusCore != null) {
            vbusCore.releaseVbusManager();
        }
    }

    ConnectionStopConsumer(VbusService vbusService) {
        service = vbusService;
    }
}

/*
 * On each tick, clears the handler's GPS-acquired flag by setting it to false; the tick value is
 * ignored.
 */
package com.solnonia.vtlib.services.service_vbus;

import io.reactivex.functions.Consumer;

final class ResetVbusFlagConsumer implements Consumer<Long> {
    final VbusConnectionHandler service;

    @Override
    public final void accept(Long tick) {
        VbusConnectionHandler.setGpsAcquired(service, false);
    }

    ResetVbusFlagConsumer(VbusConnectionHandler vbusConnectionHandler) {
        service = vbusConnectionHandler;
    }
}

/*
 * Timer-tick consumer that ignores the tick value and starts the connection handler's chain each
 * time it fires.
 */
package com.solnonia.vtlib.services.service_vbus;

import io.reactivex.functions.Consumer;

final class ChainStartConsumer<T> implements Consumer<Long> {
    final VbusConnectionHandler service;

    @Override
    public final void accept(Long tick) {
        VbusConnectionHandler.startChain(service);
    }

    ChainStartConsumer(VbusConnectionHandler vbusConnectionHandler) {
        service = vbusConnectionHandler;
    }
}

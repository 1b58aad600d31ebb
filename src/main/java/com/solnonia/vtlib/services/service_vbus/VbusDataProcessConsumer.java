/*
 * Stores each vbus data item through the handler's saveVbusData, passing null as the third
 * argument.
 */
package com.solnonia.vtlib.services.service_vbus;

import com.solnonia.vtlib.model.impl.VbusData;

import io.reactivex.functions.Consumer;

final class VbusDataProcessConsumer implements Consumer<VbusData> {
    final VbusConnectionHandler service;

    @Override
    public final void accept(VbusData vbusData) {
        VbusConnectionHandler.saveVbusData(service, vbusData, null);
    }

    VbusDataProcessConsumer(VbusConnectionHandler vbusConnectionHandler) {
        service = vbusConnectionHandler;
    }
}

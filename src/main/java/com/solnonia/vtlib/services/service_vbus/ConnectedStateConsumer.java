/*
 * On each VbusData item it resets the handler's vbus state, calls sendKillConfirmDialog with true,
 * and then runs the no-vbus-data handling, in that order; the data item itself is not read.
 */
package com.solnonia.vtlib.services.service_vbus;

import com.solnonia.vtlib.model.impl.VbusData;

import io.reactivex.functions.Consumer;

final class ConnectedStateConsumer<T> implements Consumer<VbusData> {
    final VbusConnectionHandler service;

    @Override
    public final void accept(VbusData vbusData) {
        VbusConnectionHandler.resetVbusState(service);
        VbusConnectionHandler.sendKillConfirmDialog(service, true);
        VbusConnectionHandler.handleNoVbusData(service);
    }

    ConnectedStateConsumer(VbusConnectionHandler vbusConnectionHandler) {
        service = vbusConnectionHandler;
    }
}

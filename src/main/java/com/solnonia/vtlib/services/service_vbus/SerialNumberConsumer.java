/*
 * Passes the device serial number to the handler's updateVin, and skips items where it is null.
 */
package com.solnonia.vtlib.services.service_vbus;

import com.solnonia.vtlib.model.impl.VbusData;

import io.reactivex.functions.Consumer;

final class SerialNumberConsumer implements Consumer<VbusData> {
    final VbusConnectionHandler service;

    @Override
    public final void accept(VbusData vbusData) {
        String vin = vbusData.getSerialNumber();
        if (vin != null) {
            VbusConnectionHandler.updateVin(service, vin);
        }
    }

    SerialNumberConsumer(VbusConnectionHandler vbusConnectionHandler) {
        service = vbusConnectionHandler;
    }
}

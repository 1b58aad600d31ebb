/*
 * Forwards the vbus speed, unboxed, to the handler's processSpeed along with the full data item.
 */
package com.solnonia.vtlib.services.service_vbus;

import com.solnonia.vtlib.model.impl.VbusData;

import io.reactivex.functions.Consumer;

final class FuelLevelConsumer implements Consumer<VbusData> {
    final VbusConnectionHandler service;

    @Override
    public final void accept(VbusData vbusData) {
        Double speed = vbusData.getSpeed();
        // Items without a speed are dropped silently; the check prevents a NullPointerException
        // when the Double is unboxed.
        if (speed != null) {
            double doubleValue = speed;
            VbusConnectionHandler vbusConnectionHandler = service;
            VbusConnectionHandler.processSpeed(vbusConnectionHandler, doubleValue, vbusData);
        }
    }

    FuelLevelConsumer(VbusConnectionHandler vbusConnectionHandler) {
        service = vbusConnectionHandler;
    }
}

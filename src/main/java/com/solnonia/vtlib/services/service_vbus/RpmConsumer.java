/*
 * Passes the vbus RPM, unboxed, to the handler's processRpm along with the full data item.
 */
package com.solnonia.vtlib.services.service_vbus;

import com.solnonia.vtlib.model.impl.VbusData;

import io.reactivex.functions.Consumer;

final class RpmConsumer implements Consumer<VbusData> {
    final VbusConnectionHandler service;

    @Override
    public final void accept(VbusData vbusData) {
        Double rpm = vbusData.getRpm();
        // Items without an RPM are skipped, which avoids unboxing a null Double.
        if (rpm != null) {
            double doubleValue = rpm;
            VbusConnectionHandler vbusConnectionHandler = service;
            VbusConnectionHandler.processRpm(vbusConnectionHandler, doubleValue, vbusData);
        }
    }

    RpmConsumer(VbusConnectionHandler vbusConnectionHandler) {
        service = vbusConnectionHandler;
    }
}

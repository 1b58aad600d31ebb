/*
 * Consumes vbus data items. The first item that arrives while the handler is not connected is
 * processed, the connection status is set to "Connected to" plus the host address, and the
 * connected flag is raised so later items skip that block. Every item, including the first, is
 * then posted as a sticky VbusDataEvent.
 */
package com.solnonia.vtlib.services.service_vbus;

import com.solnonia.vtlib.model.impl.VbusData;

import io.reactivex.functions.Consumer;

import org.greenrobot.eventbus.EventBus;

import app.event.VbusDataEvent;

final class VbusConnectedConsumer implements Consumer<VbusData> {
    final VbusConnectionHandler service;

    @Override
    public final void accept(VbusData vbusData) {
        if (!VbusConnectionHandler.isConnected(service)) {
            VbusConnectionHandler vbusConnectionHandler = service;
            VbusConnectionHandler.processVehicleData(vbusConnectionHandler, vbusData);
            VbusConnectionHandler.getVehicleConnection(service).setStatus("Connected to " + VbusConnectionHandler.getVehicleConnection(service).getHostAddress());
            // The flag is set only after processing and updating the status, so those steps run
            // once per connection.
            VbusConnectionHandler.setVbusConnected(service, true);
        }
        EventBus eventBus = EventBus.getDefault();
        // EventBus keeps only the latest sticky event of each type, so late subscribers receive
        // the most recent data item.
        eventBus.postSticky(new VbusDataEvent(vbusData));
    }

    VbusConnectedConsumer(VbusConnectionHandler vbusConnectionHandler) {
        service = vbusConnectionHandler;
    }
}

/*
 * Publishes each vbus data item to the integration points publisher, tagged with whether the
 * handler is in a driving session. The flag is passed boxed as a Boolean.
 */
package com.solnonia.vtlib.services.service_vbus;

import com.solnonia.hos_integration.util.IntegrationPointsPublisher;
import com.solnonia.vtlib.model.impl.VbusData;

import io.reactivex.functions.Consumer;

final class IntegrationPublishConsumer implements Consumer<VbusData> {
    final VbusConnectionHandler service;

    @Override
    public final void accept(VbusData vbusData) {
        IntegrationPointsPublisher integrationPointsPublisher = VbusConnectionHandler.getIntegrationPointsPublisher(service);
        integrationPointsPublisher.sendVbusDataUpdate(vbusData, Boolean.valueOf(VbusConnectionHandler.isDrivingSession(service)));
    }

    IntegrationPublishConsumer(VbusConnectionHandler vbusConnectionHandler) {
        service = vbusConnectionHandler;
    }
}

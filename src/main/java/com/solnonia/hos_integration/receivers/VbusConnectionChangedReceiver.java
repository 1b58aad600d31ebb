/*
 * Forwards the vehicle bus connection status to the integration points publisher each time this
 * receiver runs. The status comes from the last sticky ConnectionStatusEvent on the default
 * EventBus, not from the intent, so no extras are read.
 */
package com.solnonia.hos_integration.receivers;

import android.content.Context;
import android.content.Intent;

import app.event.ConnectionStatusEvent;

import com.solnonia.hos_integration.util.IntegrationPointsPublisher;
import com.solnonia.vtlib.model.IUserSession;

import org.greenrobot.eventbus.EventBus;

public final class VbusConnectionChangedReceiver extends AbstractReceiver {
    private final IntegrationPointsPublisher integrationPointsPublisher;

    public VbusConnectionChangedReceiver(Context context, Intent intent, IUserSession userSession, IntegrationPointsPublisher integrationPointsPublisher) {
        super(context, intent, userSession);
        this.integrationPointsPublisher = integrationPointsPublisher;
    }

    @Override
    public void execute() {
        ConnectionStatusEvent connectionStatusEvent = EventBus.getDefault().getStickyEvent(ConnectionStatusEvent.class);
        integrationPointsPublisher.sendVbusConnectionChanged(connectionStatusEvent.getConnectionStatus());
    }
}

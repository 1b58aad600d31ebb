/*
 * Forwards the Bluetooth device manager's connect callback to the vbus connection handler.
 */
package com.solnonia.vtlib.services.service_vbus;

import app.bluetooth.AbstractVbusDeviceManager;

public final class VbusCallbackAdapter implements AbstractVbusDeviceManager.VbusDeviceConnectListener {

    final VbusConnectionHandler service;

    VbusCallbackAdapter(VbusConnectionHandler vbusConnectionService) {
        this.service = vbusConnectionService;
    }

    @Override
    public void onConnected() {
        // Each reported connection calls the handler's sendKillConfirmDialog with false.
        VbusConnectionHandler.sendKillConfirmDialog(this.service, false);
    }
}

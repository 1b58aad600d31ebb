/*
 * Wraps the handler's processPendingUpdate call as an RxJava Action; each run makes exactly one
 * call to that handler.
 */
package com.solnonia.vtlib.services.service_vbus;

import io.reactivex.functions.Action;

final class VbusUpdateTask implements Action {

    final VbusConnectionHandler service;

    VbusUpdateTask(VbusConnectionHandler vbusConnectionService) {
        this.service = vbusConnectionService;
    }

    @Override
    public final void run() {
        VbusConnectionHandler.processPendingUpdate(this.service);
    }
}

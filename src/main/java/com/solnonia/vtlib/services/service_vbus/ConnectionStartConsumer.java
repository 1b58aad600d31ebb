/*
 * Takes the Disposable passed on subscription, which fits RxJava's doOnSubscribe signature,
 * ignores it, and starts the handler's connection.
 */
package com.solnonia.vtlib.services.service_vbus;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

final class ConnectionStartConsumer<T> implements Consumer<Disposable> {
    final VbusConnectionHandler service;

    @Override
    public final void accept(Disposable disposable) {
        VbusConnectionHandler.startConnection(service);
    }

    ConnectionStartConsumer(VbusConnectionHandler vbusConnectionHandler) {
        service = vbusConnectionHandler;
    }
}

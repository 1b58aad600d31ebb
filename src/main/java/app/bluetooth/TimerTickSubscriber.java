/*
 * Calls poll on the given manager for every Long it receives, ignoring the value itself.
 */
package app.bluetooth;

import io.reactivex.functions.Consumer;

final class TimerTickSubscriber<T> implements Consumer<Long> {

    final AbstractVbusDeviceManager manager;

    TimerTickSubscriber(AbstractVbusDeviceManager manager) {
        this.manager = manager;
    }

    @Override
    public final void accept(Long integer) {
        manager.poll();
    }
}

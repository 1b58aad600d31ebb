package app.bluetooth;

import e.a.c.e_2;

final class TimerTickSubscriber<T> implements e_2<Long> {

    final AbstractVbusDeviceManager manager;

    TimerTickSubscriber(AbstractVbusDeviceManager manager) {
        this.manager = manager;
    }

    @Override
    public final void accept(Long integer) {
        // The tick value is ignored. Each emission triggers exactly one poll.
        manager.poll();
    }
}

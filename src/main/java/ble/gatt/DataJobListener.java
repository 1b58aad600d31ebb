package ble.gatt;

import com.solnonia.vtlib.vbus.utils.protocol.VbusRequest;

public final class DataJobListener implements Elm327VbusManager.JobListener {
    final Elm327VbusManager manager;

    DataJobListener(Elm327VbusManager manager) {
        this.manager = manager;
    }

    @Override
    public void onJobSucceeded(VbusRequest job) {
        // Each successful result is parsed into the current VbusData right away, in queue order.
        manager.parseVbusData(job);
    }

    @Override
    public void onQueueFinished() {
    }


    /**
     * Failed data commands are ignored. They are not counted and not retried within this
     * queue.
     */
    @Override
    public void onJobFailed(VbusRequest job, Throwable e) {
    }
}

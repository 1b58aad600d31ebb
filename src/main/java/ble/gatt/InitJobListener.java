package ble.gatt;

import com.solnonia.vtlib.vbus.utils.protocol.VbusRequest;

public final class InitJobListener implements Elm327VbusManager.JobListener {
    final Elm327VbusManager manager;

    InitJobListener(Elm327VbusManager manager) {
        this.manager = manager;
    }

    @Override
    public void onJobSucceeded(VbusRequest job) {
    }

    @Override
    public void onQueueFinished() {
        // initialized is set before loadRequiredVars, so another initializeDevice call will not
        // rerun the init queue.
        manager.initialized = true;
        manager.loadRequiredVars();
    }

    @Override
    public void onJobFailed(VbusRequest job, Throwable e) {
        // A failed init command counts toward the limit, so one that keeps failing ends init
        // there.
        manager.errorCount++;
    }
}

/*
 * Logs the name of each baud-setting command under the manager's log tag, both on success and on
 * failures other than I/O or interruption. It adds nothing to the error count and does nothing
 * when the queue ends.
 */
package ble.gatt;

import android.util.Log;

import com.solnonia.vtlib.vbus.utils.protocol.VbusRequest;

public final class BaudSetListener implements Elm327VbusManager.JobListener {
    final Elm327VbusManager manager;

    BaudSetListener(Elm327VbusManager manager) {
        this.manager = manager;
    }

    @Override
    public void onJobSucceeded(VbusRequest job) {
        Log.d(manager.tag, "Baud set successfully: " + job.getCommand().getName());
    }

    @Override
    public void onQueueFinished() {
    }

    @Override
    public void onJobFailed(VbusRequest job, Throwable e) {
        Log.d(manager.tag, "Baud set unsuccessfully " + job.getCommand().getName());
    }
}

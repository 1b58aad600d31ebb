/*
 * Runnable that the worker handler runs; each run calls the manager's connect2 on that handler's
 * thread.
 */
package app.bluetooth;

final class ConnectRunnable implements Runnable {

    final AbstractVbusDeviceManager manager;

    @Override
    public final void run() {
        this.manager.connect2();
    }

    ConnectRunnable(AbstractVbusDeviceManager m1) {
        manager = m1;
    }
}

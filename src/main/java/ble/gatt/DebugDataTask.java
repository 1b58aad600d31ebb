/*
 * Handler task that calls calculateEngineHours on the receiver's manager when it runs.
 */
package ble.gatt;

final class DebugDataTask implements Runnable {
    final DebugDataReceiver receiver;
    
    DebugDataTask(DebugDataReceiver receiver) {
        this.receiver = receiver;
    }
    
    @Override
    public final void run() {
        this.receiver.manager.calculateEngineHours();
    }
}

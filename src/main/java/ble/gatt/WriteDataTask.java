/*
 * Handler task that, when run, passes its stored byte array to the reader's static handleMessage.
 */
package ble.gatt;

final class WriteDataTask implements Runnable {
    final AstusBleDataReader manager;
    final byte[] data;
    
    WriteDataTask(AstusBleDataReader manager, byte[] data) {
        this.manager = manager;
        this.data = data;
    }
    
    @Override
    public final void run() {
        AstusBleDataReader.handleMessage(this.manager, this.data);
    }
}

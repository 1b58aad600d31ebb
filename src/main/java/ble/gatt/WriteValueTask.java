/*
 * Handler task that, when run, passes its stored byte array to the reader's static
 * parseDataMessage.
 */
package ble.gatt;

final class WriteValueTask implements Runnable {
    final AstusBleDataReader manager;
    final byte[] data;
    
    WriteValueTask(AstusBleDataReader manager, byte[] data) {
        this.manager = manager;
        this.data = data;
    }
    
    @Override
    public final void run() {
        AstusBleDataReader.parseDataMessage(this.manager, this.data);
    }
}

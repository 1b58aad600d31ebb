/*
 * Runs on a handler to pass a received VIN to the owning callback's reader through a static feed
 * call.
 */
package ble.gatt;

final class VinUpdateTask implements Runnable {
    final CalAmpGattCallback owner;
    final String vin;

    @Override
    public final void run() {
        CalAmpBleDataReader.feed(this.owner.reader, this.vin);
    }

    VinUpdateTask(CalAmpGattCallback owner, String vin) {
        this.owner = owner;
        this.vin = vin;
    }
}

/*
 * RxJava consumer that stops an LE scan started with NoOpLeScanCallback each time it receives a
 * value; the value itself is ignored.
 */
package app.bluetooth;

import android.bluetooth.BluetoothAdapter;

final class StopScanConsumer<T> implements io.reactivex.functions.Consumer<Long> {
    final BluetoothAdapter adapter;

    @Override
    public final void accept(Long tick) {
        BluetoothAdapter adapter = this.adapter;
        // A null adapter, as on hardware without Bluetooth, makes this a no-op.
        if (adapter != null) {
            adapter.stopLeScan(NoOpLeScanCallback.INSTANCE);
        }
    }

    StopScanConsumer(BluetoothAdapter adapter) {
        this.adapter = adapter;
    }
}

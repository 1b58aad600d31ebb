/*
 * When the Long value arrives, resets the callback's characteristic read index to 0 and then
 * starts reading characteristics on the stored gatt. The reset must come first so reading begins
 * at the first characteristic.
 */
package ble.gatt;

import android.bluetooth.BluetoothGatt;

final class DelayedConnectConsumer<T> implements io.reactivex.functions.Consumer<Long> {
    final BleGattCallback service;
    final BluetoothGatt gatt;

    DelayedConnectConsumer(BleGattCallback service, BluetoothGatt gatt) {
        this.service = service;
        this.gatt = gatt;
    }

    @Override
    public final void accept(Long l) {
        service.setReadIndex(0);
        service.readNextCharacteristic(gatt);
    }
}

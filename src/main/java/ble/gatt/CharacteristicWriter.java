/*
 * An RxJava Consumer whose Long argument is ignored. On each call it takes the write
 * characteristic from the owner's manager and loads it with a request built from the manager's
 * start type. It then writes the characteristic through the BluetoothGatt that the manager's
 * getCacheObserver returns.
 */
package ble.gatt;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

import io.reactivex.functions.Consumer;

final class CharacteristicWriter<T> implements Consumer<Long> {
    @Override
    public final void accept(Long t) {
       BluetoothGattCharacteristic writeCharacteristic =
               AstusBleDataReader.getWriteCharacteristic(this.owner.manager);

       // If there is no characteristic, nothing happens. If there is no GATT handle, the value is
       // set on the characteristic but never written.
       if (writeCharacteristic != null) {
          AstusBleDataReader reader = this.owner.manager;
          writeCharacteristic.setValue(AstusBleDataReader.buildRequest(reader, AstusBleDataReader.getStartType(reader)));
          BluetoothGatt gatt = this.owner.manager.getCacheObserver();
          if (gatt != null) {
             gatt.writeCharacteristic(writeCharacteristic);
          }
       }
    }

    CharacteristicWriter(AstusGattCallback owner) {
        super();
        this.owner = owner;
    }

    final AstusGattCallback owner;
}

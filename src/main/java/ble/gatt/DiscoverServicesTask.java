/*
 * Starts GATT service discovery when run; VbusGattCallback posts it with a 2-second delay after
 * connecting.
 */
package ble.gatt;

import android.bluetooth.BluetoothGatt;

final class DiscoverServicesTask implements Runnable {
   final BluetoothGatt gatt;

   @Override
   public final void run() {
      this.gatt.discoverServices();
   }

   DiscoverServicesTask(BluetoothGatt gatt) {
      this.gatt = gatt;
   }
}

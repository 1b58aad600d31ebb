/*
 * Runs the same check, keyed on the manager's connected flag. When set, messages with what code 0
 * on the manager's handler are cleared; otherwise discovery is requested again on the stored GATT.
 */
package ble.gatt;

import android.bluetooth.BluetoothGatt;

final class DelayedDiscoverTask implements Runnable {
   final VbusGattCallback callback;
   final BluetoothGatt gatt;

   @Override
   public final void run() {
      if(VbusBleManager.isConnected(this.callback.manager)) {
         VbusBleManager.getHandler(this.callback.manager).removeMessages(0);
      } else {
         this.gatt.discoverServices();
      }

   }

   DelayedDiscoverTask(VbusGattCallback callback, BluetoothGatt gatt) {
      this.callback = callback;
      this.gatt = gatt;
   }
}

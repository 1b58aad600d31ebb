/*
 * Checks whether the reader has discovered services. If so, it clears messages with what code 0
 * from the session handler; otherwise it asks the stored GATT connection to discover services
 * again.
 */
package ble.gatt;

import android.bluetooth.BluetoothGatt;

final class DelayedDiscoverCheckTask implements Runnable {
   final BluetoothGatt gatt;
   final GattCallbackHandler session;

   @Override
   public final void run() {
      if(VbusBleReader.getServicesDiscovered(this.session.reader)) {
         this.session.handler.removeMessages(0);
      } else {
         this.gatt.discoverServices();
      }

   }

   DelayedDiscoverCheckTask(BluetoothGatt gatt, GattCallbackHandler session) {
      this.gatt = gatt;
      this.session = session;
   }
}

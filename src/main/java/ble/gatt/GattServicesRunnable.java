package ble.gatt;

import android.bluetooth.BluetoothGatt;

/**
 * Starts GATT service discovery unless it already finished for owner.manager; otherwise only
 * clears queued what-0 messages.
 */
final class GattServicesRunnable implements Runnable {
   final BluetoothGatt gatt;
   final AstusGattCallback owner;

   @Override
   public final void run() {
      if(AstusBleDataReader.isServicesDiscovered(this.owner.manager)) {
         this.owner.handler.removeMessages(0);
      } else {
         this.gatt.discoverServices();
      }
   }

   GattServicesRunnable(BluetoothGatt gatt, AstusGattCallback owner) {
      this.gatt = gatt;
      this.owner = owner;
   }
}

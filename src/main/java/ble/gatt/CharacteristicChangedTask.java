/*
 * Runs on a handler thread to handle one GATT notification. The characteristic's UUID is compared
 * with the manager's four data UUIDs, and its value goes to the matching parser, which writes
 * fields into the manager's VbusData. Whatever the match, the current VbusData is then passed
 * through processVbusData and the result is stored back, so every notification triggers one
 * processing pass.
 */
package ble.gatt;

import android.bluetooth.BluetoothGattCharacteristic;

import java.util.UUID;

import kotlin.jvm.internal.Intrinsics;

final class CharacteristicChangedTask implements Runnable {
   final BluetoothGattCharacteristic characteristic;
   final VbusGattCallback callback;

   @Override
   public final void run() {
      BluetoothGattCharacteristic changed = this.characteristic;
      UUID uuid;
      // A null characteristic gives a null UUID, which equals none of the four non-null UUIDs, so
      // no parser runs but the processing step below still does.
      if(changed != null) {
         uuid = changed.getUuid();
      } else {
         uuid = null;
      }

      if(Intrinsics.areEqual(uuid, VbusBleManager.getCharUuid1(this.callback.manager))) {
         VbusBleManager manager = this.callback.manager;
         // Reached only after the UUID matched, so the characteristic is non-null in each of these
         // branches.
         byte[] value = this.characteristic.getValue();
         VbusBleManager.handleSensorPacket(manager, value);
      } else if(Intrinsics.areEqual(uuid, VbusBleManager.getCharUuid2(this.callback.manager))) {
         VbusBleManager manager = this.callback.manager;
         byte[] value = this.characteristic.getValue();
         VbusBleManager.handleVersionPacket(manager, value);
      } else if(Intrinsics.areEqual(uuid, VbusBleManager.getCharUuid3(this.callback.manager))) {
         VbusBleManager manager = this.callback.manager;
         byte[] value = this.characteristic.getValue();
         VbusBleManager.handleTimePacket(manager, value);
      } else if(Intrinsics.areEqual(uuid, VbusBleManager.getCharUuid4(this.callback.manager))) {
         VbusBleManager manager = this.callback.manager;
         byte[] value = this.characteristic.getValue();
         VbusBleManager.handleSerialPacket(manager, value);
      }

      // Kotlin default-argument call: the flag parameter takes its default value
      VbusDataSource source = this.callback.manager;
      source.setVbusData(VbusDataSource.processVbusData$default(source, source.getVbusData(), false, 2, null));
   }

   CharacteristicChangedTask(VbusGattCallback callback, BluetoothGattCharacteristic characteristic) {
      this.callback = callback;
      this.characteristic = characteristic;
   }
}

/*
 * Receives Android GATT events for VbusBleManager. On connection it schedules service discovery on
 * the manager's handler after 2 seconds, and a retry after the scan period. On discovery it queues
 * each characteristic matching one of the four data UUIDs and enables notifications on the first.
 * Each completed descriptor write then enables the next, so one write is outstanding at a time.
 * Notifications are posted to the worker handler as CharacteristicChangedTask, and a disconnect
 * posts RequestTimeoutTask.
 */
package ble.gatt;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.os.Handler;
import android.util.Log;

import app.bluetooth.StatusCallback;
import app.crash.ErrorLogger;

import java.util.Iterator;
import java.util.UUID;

import kotlin.jvm.internal.Intrinsics;

public final class VbusGattCallback extends BluetoothGattCallback {
   final VbusBleManager manager;
   final Handler handler;
   final String managerName;
   final StatusCallback errorHandler;

   VbusGattCallback(VbusBleManager manager, Handler handler, String managerName, StatusCallback errorHandler) {
      this.manager = manager;
      this.handler = handler;
      this.managerName = managerName;
      this.errorHandler = errorHandler;
   }

   @Override
   public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
      // Parsing runs later on the worker handler; the task keeps the characteristic and reads its
      // value only when it runs.
      this.handler.post((Runnable)(new CharacteristicChangedTask(this, characteristic)));
   }

   @Override
   public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
      Log.i("onConnectionStateChange", "Status: " + status);
      // newState uses the BluetoothProfile values: 0 disconnected, 1 connecting, 2 connected.
      // Connecting and any other value, including disconnecting, only log.
      switch(newState) {
      case 0:
         if(this.manager.getDevicePreferences().isDebugMode()) {
            ErrorLogger logger = ErrorLogger.INSTANCE;
            String tag = VbusBleManager.getTag(this.manager);
            ErrorLogger.logMessage$default(logger, tag, "gattCallback Bluetooth LE Disconnected", null, 4, null);
         }

         // A disconnect is reported through the timeout task, whose status message says the
         // connection will be reset.
         this.handler.post((Runnable)(new RequestTimeoutTask(this)));
         break;
      case 1:
      default:
         Log.e(VbusBleManager.getTag(this.manager), "gattCallback Bluetooth LE unknown connection status");
         if(this.manager.getDevicePreferences().isDebugMode()) {
            ErrorLogger logger = ErrorLogger.INSTANCE;
            String tag = VbusBleManager.getTag(this.manager);
            ErrorLogger.logMessage$default(logger, tag, "gattCallback Bluetooth LE unknown connection status", null, 4, null);
         }
         break;
      case 2:
         if(gatt != null) {
            Log.i("gattCallback", "Bluetooth LE Connected");
            // The task posted below runs after the 3-minute scan period and retries discovery
            // unless the manager's connected flag is set.
            VbusBleManager.getHandler(this.manager).postDelayed((Runnable)(new DiscoverServicesTask(gatt)), 2000L);
            Handler managerHandler = VbusBleManager.getHandler(this.manager);
            DelayedDiscoverTask discoverTask = new DelayedDiscoverTask(this, gatt);
            long scanPeriodMillis = VbusBleManager.getScanPeriod(this.manager).getMillis();
            managerHandler.postDelayed((Runnable)discoverTask, scanPeriodMillis);
         }
      }

   }

   @Override
   public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
      UUID uuid;
      if(descriptor != null) {
         BluetoothGattCharacteristic written = descriptor.getCharacteristic();
         uuid = written != null?written.getUuid():null;
      } else {
         uuid = null;
      }

      // The status argument is not checked, so the next queued characteristic is handled after
      // every reported write.
      Log.d("Descriptor notify ", String.valueOf(uuid));
      // Enable notifications on the next queued characteristic
      BluetoothGattCharacteristic next = (BluetoothGattCharacteristic)VbusBleManager.getPendingCharacteristics(this.manager).poll();
      // An empty queue ends the chain once notifications have been requested for every queued
      // characteristic.
      if(next != null) {
         if(gatt != null) {
            // Notification is enabled locally, then the descriptor write asks the device to send
            // them. A null gatt skips both calls but still uses up the queue entry.
            gatt.setCharacteristicNotification(next, true);
         }

         BluetoothGattDescriptor notifyDesc = next.getDescriptor(VbusBleManager.getDescriptorUuid(this.manager));
         notifyDesc.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
         if(gatt != null) {
            gatt.writeDescriptor(notifyDesc);
         }
      }

   }

   @Override
   public void onServicesDiscovered(BluetoothGatt gatt, int status) {
      // Visits every characteristic of every service. A non-matching UUID breaks only the
      // innermost loop, which the enclosing while(true) restarts, so it acts as continue. An
      // exhausted iterator jumps to the next service.
      Iterator services = gatt.getServices().iterator();

      serviceLoop:
      while(services.hasNext()) {
         BluetoothGattService service = (BluetoothGattService)services.next();
         Iterator characteristics = service.getCharacteristics().iterator();

         while(true) {
            while(true) {
               if(!characteristics.hasNext()) {
                  continue serviceLoop;
               }

               BluetoothGattCharacteristic characteristic = (BluetoothGattCharacteristic)characteristics.next();
               UUID uuid = characteristic.getUuid();
               if(!Intrinsics.areEqual(uuid, VbusBleManager.getCharUuid2(this.manager)) && !Intrinsics.areEqual(uuid, VbusBleManager.getCharUuid1(this.manager)) && !Intrinsics.areEqual(uuid, VbusBleManager.getCharUuid3(this.manager)) && !Intrinsics.areEqual(uuid, VbusBleManager.getCharUuid4(this.manager))) {
                  break;
               }

               // Matches are appended in discovery order, which sets the order in which
               // notifications are enabled.
               VbusBleManager.getPendingCharacteristics(this.manager).add(characteristic);
            }
         }
      }

      // Only the first write starts here; the rest follow one by one from onDescriptorWrite.
      BluetoothGattCharacteristic next = (BluetoothGattCharacteristic)VbusBleManager.getPendingCharacteristics(this.manager).poll();
      if(next != null) {
         gatt.setCharacteristicNotification(next, true);
         BluetoothGattDescriptor notifyDesc = next.getDescriptor(VbusBleManager.getDescriptorUuid(this.manager));
         notifyDesc.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
         gatt.writeDescriptor(notifyDesc);
      }

   }
}

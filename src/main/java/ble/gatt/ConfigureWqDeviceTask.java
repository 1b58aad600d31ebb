package ble.gatt;

import com.priratia.wqlib.e_2;

/**
 * Defers the onReadingReceived call for this device until whoever holds the task runs it.
 */
final class ConfigureWqDeviceTask implements Runnable {
   final e_2 device;
   final GeoDataListener context;

   @Override
   public final void run() {
      PriratiaVbusSource.onReadingReceived(this.context.service, this.device);
   }

   ConfigureWqDeviceTask(e_2 device, GeoDataListener context) {
      this.device = device;
      this.context = context;
   }
}

/*
 * When a handler runs it, hands one ObdReading to PriratiaVbusSource.onReadingReceived together
 * with the listener's service.
 */
package ble.gatt;

import com.priratia.wqlib.ObdReading;

final class ConfigureWqDeviceTask implements Runnable {
   final ObdReading device;
   final GeoDataListener context;

   @Override
   public final void run() {
      PriratiaVbusSource.onReadingReceived(this.context.service, this.device);
   }

   ConfigureWqDeviceTask(ObdReading device, GeoDataListener context) {
      this.device = device;
      this.context = context;
   }
}

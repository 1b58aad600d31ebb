/*
 * Repeating scan task for the scan dialog: each run refreshes the dialog's device list and reposts
 * itself on the dialog's handler after SCAN_INTERVAL. When the device lacks Bluetooth or the
 * adapter is disabled, nothing is reposted and the loop ends.
 */
package com.solnonia.vtlib.vbus.utils;

import android.bluetooth.BluetoothAdapter;
import android.os.Handler;

import com.solnonia.vtlib.util.SystemFeatures;

public final class ScanRunnable implements Runnable {
   final VbusBluetoothScanDialog dialog;

   ScanRunnable(VbusBluetoothScanDialog dialog) {
      this.dialog = dialog;
   }

   @Override
   public void run() {
      if (SystemFeatures.INSTANCE.hasBluetooth(this.dialog.getAppContext())) {
         BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
         if (adapter.isEnabled()) {
            VbusBluetoothScanDialog.refreshDevicesFrom(this.dialog, true);
            Handler handler = VbusBluetoothScanDialog.getHandler(this.dialog);
            org.joda.time.base.BaseDuration scanInterval = VbusBluetoothScanDialog.getSCAN_INTERVAL();
            // Reschedule itself for the next scan.
            handler.postDelayed(this, scanInterval.getMillis());
         }
      }

   }
}

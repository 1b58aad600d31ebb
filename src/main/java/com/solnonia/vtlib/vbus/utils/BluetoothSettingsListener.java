/*
 * Click handler that opens the system Bluetooth settings screen, launched through the scan
 * dialog's application context from getAppContext.
 */
package com.solnonia.vtlib.vbus.utils;

import android.content.Intent;
import android.view.View;

final class BluetoothSettingsListener implements View.OnClickListener {
   final VbusBluetoothScanDialog dialog;

   BluetoothSettingsListener(VbusBluetoothScanDialog dialog) {
      this.dialog = dialog;
   }

   @Override
   public final void onClick(View view) {
      // This action string is the value of Settings.ACTION_BLUETOOTH_SETTINGS.
      Intent intent = new Intent("android.settings.BLUETOOTH_SETTINGS");
      // A new task is needed when starting from the application context.
      intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      this.dialog.getAppContext().startActivity(intent);
   }
}

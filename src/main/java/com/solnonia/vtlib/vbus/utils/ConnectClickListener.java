/*
 * Click handler that always dismisses the scan dialog, calling connectDevice first only when the
 * dialog's status is null.
 */
package com.solnonia.vtlib.vbus.utils;

import android.view.View;

final class ConnectClickListener implements View.OnClickListener {
   final VbusBluetoothScanDialog dialog;

   ConnectClickListener(VbusBluetoothScanDialog dialog) {
      this.dialog = dialog;
   }

   @Override
   public final void onClick(View view) {
      // Any non-null status skips connecting.
      if (VbusBluetoothScanDialog.getStatus(this.dialog) != null) {
         this.dialog.dismiss();
      } else {
         VbusBluetoothScanDialog.connectDevice(this.dialog);
         this.dialog.dismiss();
      }

   }
}

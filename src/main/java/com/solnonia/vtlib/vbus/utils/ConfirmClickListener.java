/*
 * Click handler that reports to the scan dialog's listener, if one is set, through onDismissed and
 * then dismisses the dialog.
 */
package com.solnonia.vtlib.vbus.utils;

import android.view.View;

final class ConfirmClickListener implements View.OnClickListener {
   final VbusBluetoothScanDialog dialog;

   ConfirmClickListener(VbusBluetoothScanDialog dialog) {
      this.dialog = dialog;
   }

   @Override
   public final void onClick(View view) {
      VbusBluetoothScanDialog.Listener listener = VbusBluetoothScanDialog.getListener(this.dialog);
      // The listener is called before dismiss(), and a missing listener just skips the
      // notification.
      if (listener != null) {
         listener.onDismissed(this.dialog);
      }

      this.dialog.dismiss();
   }
}

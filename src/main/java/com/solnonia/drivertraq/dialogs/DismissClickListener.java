/*
 * Click listener that closes the vbus device info dialog it was built with, whatever view was
 * clicked.
 */
package com.solnonia.drivertraq.dialogs;

import android.view.View;

final class DismissClickListener implements View.OnClickListener {
   final VbusDeviceInfoDialog dialogFragment;

   @Override
   public final void onClick(View view) {
      this.dialogFragment.dismiss();
   }

   DismissClickListener(VbusDeviceInfoDialog dialogFragment) {
      this.dialogFragment = dialogFragment;
   }
}

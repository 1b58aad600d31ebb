/*
 * Dialog button listener that opens the vbus service debug screen; which button was pressed is
 * ignored.
 */
package com.solnonia.drivertraq.dialogs;

import android.content.DialogInterface;
import android.content.Intent;

import com.solnonia.vtlib.services.service_vbus.VbusServiceDebugActivity;

final class VbusDebugClickListener implements DialogInterface.OnClickListener {
   final VbusDeviceInfoDialog dialogFragment;

   @Override
   public final void onClick(DialogInterface dialog, int which) {
      // The intent is built with the application context but started through the fragment, so the
      // screen launches from the fragment's host activity.
      Intent debugIntent = new Intent(this.dialogFragment.getAppContext(), VbusServiceDebugActivity.class);
      this.dialogFragment.startActivity(debugIntent);
   }

   VbusDebugClickListener(VbusDeviceInfoDialog dialogFragment) {
      this.dialogFragment = dialogFragment;
   }
}

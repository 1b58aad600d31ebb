/*
 * Dialog listener that, when the user confirms, opens a SwitchEquipmentDialog in SELECT mode on
 * the host activity's fragment manager; dismissal uses the interface's default handling.
 */
package com.solnonia.vtlib.util;

import androidx.fragment.app.DialogFragment;

import app.dialogs.AlertDialogFragment;

import com.solnonia.drivertraq.dialogs.SwitchEquipmentDialog;

public final class SwitchTruckDialogListener implements AlertDialogFragment.Listener {
   @Override
   public void onConfirm(DialogFragment fragment) {
      DialogFragment dialog = SwitchEquipmentDialog.Companion.newInstance(true, null, true, SwitchEquipmentDialog.DialogAction.SELECT, null, -1L);
      // Not cancelable, so a back press or an outside tap cannot close it.
      dialog.setCancelable(false);
      dialog.show(host.getSupportFragmentManager(), "switchTruckDialogFragment");
   }

   @Override
   public void onDismissed(DialogFragment fragment){
      AlertDialogFragment.Listener.ListenerDefaults.onDismissed(this, fragment);
   }

   final VtActivity host;

   SwitchTruckDialogListener(VtActivity host) {
      this.host = host;
   }
}

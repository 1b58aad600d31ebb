/*
 * Confirmation listener for the vbus device info dialog: neutral and negative fall through to the
 * interface's default handling, while positive stops the vbus service for the dialog's session and
 * closes the dialog.
 */
package com.solnonia.drivertraq.dialogs;

import androidx.fragment.app.DialogFragment;

import app.dialogs.ConfirmationDialog;

public final class DialogButtonListener implements ConfirmationDialog.ConfirmationDialogListener {
   final VbusDeviceInfoDialog dialogFragment;

   @Override
   public void onNeutral(DialogFragment fragment) {
      // Defers to the interface's default implementation; nothing extra happens here.
      ConfirmationDialog.ConfirmationDialogListener.DefaultImpls.onNeutral(this, fragment);
   }

   @Override
   public void onNegative(DialogFragment fragment) {
      ConfirmationDialog.ConfirmationDialogListener.DefaultImpls.onNegative(this, fragment);
   }

   @Override
   public void onPositive(DialogFragment fragment) {
      // A confirm stops the vbus service for the current session, and then the dialog closes.
      this.dialogFragment.getAppComponent().getVehicleBusHelper().stopVbusService(true, this.dialogFragment.getUserSession());
      this.dialogFragment.dismiss();
   }

   DialogButtonListener(VbusDeviceInfoDialog dialogFragment) {
      this.dialogFragment = dialogFragment;
   }
}

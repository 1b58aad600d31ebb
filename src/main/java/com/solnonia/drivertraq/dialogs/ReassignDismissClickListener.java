/*
 * Click listener that closes the reassign driving time dialog it holds; that dialog sets it on its
 * negative button in onStart.
 */
package com.solnonia.drivertraq.dialogs;

import android.view.View;

final class ReassignDismissClickListener implements View.OnClickListener {
   final ReassignDrivingTimeDialog reassignDialog;

   @Override
   public final void onClick(View view) {
      this.reassignDialog.dismiss();
   }

   ReassignDismissClickListener(ReassignDrivingTimeDialog reassignDialog) {
      this.reassignDialog = reassignDialog;
   }
}

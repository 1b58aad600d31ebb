/*
 * Click listener that closes the uncertified-logs dialog by dismissing it when the clicked view is
 * tapped.
 */
package com.solnonia.drivertraq.dialogs;

import android.view.View;

final class UncertifiedLogsDismissListener implements android.view.View.OnClickListener {
   final UncertifiedLogsDialog dialog;
   final String message;

   UncertifiedLogsDismissListener(UncertifiedLogsDialog dialog, String message) {
      this.dialog = dialog;
      this.message = message;
   }

   @Override
   public final void onClick(View view) {
      this.dialog.dismiss();
   }
}

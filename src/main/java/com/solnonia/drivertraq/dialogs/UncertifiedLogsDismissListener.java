package com.solnonia.drivertraq.dialogs;

import android.view.View;

/**
 * Dismisses the dialog on click; the stored message is not read here.
 */
final class UncertifiedLogsDismissListener implements android.view.View.OnClickListener {
   final UncertifiedLogsDialog this$0;
   final String $message;

   UncertifiedLogsDismissListener(UncertifiedLogsDialog dialog, String message) {
      this.this$0 = dialog;
      this.$message = message;
   }

   @Override
   public final void onClick(View view) {
      this.this$0.dismiss();
   }
}

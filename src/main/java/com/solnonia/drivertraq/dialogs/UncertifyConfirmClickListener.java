package com.solnonia.drivertraq.dialogs;

import android.content.DialogInterface;

import app.StringRes;
import app.dialogs.AlertDialogFragment;

final class UncertifyConfirmClickListener implements android.content.DialogInterface.OnClickListener {
   final UncertifyLogDialog this$0;
   final String $message;

   UncertifyConfirmClickListener(UncertifyLogDialog dialog, String message) {
      this.this$0 = dialog;
      this.$message = message;
   }

   @Override
   public final void onClick(DialogInterface dialog, int which) {
      // The which argument is ignored. The daily for the stored date is reset, then $message is
      // shown with a single OK button.
      UncertifyLogDialog.getDriverDailyUtil(this.this$0).resetDaily(this.this$0.getUserSession(), this.this$0.getHosAlg().getDaily(UncertifyLogDialog.getDate(this.this$0)));
      String okText = this.this$0.getAppContext().getString(StringRes.ok);
      AlertDialogFragment.Companion.newInstance(this.$message, null, okText, null).show(this.this$0.getFragmentManager(), "MessageDialog");
   }
}

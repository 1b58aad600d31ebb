package com.solnonia.drivertraq.dialogs;

import android.content.DialogInterface;

import app.StringRes;
import app.dialogs.AlertDialogFragment;

final class UncertifyConfirmClickListener implements android.content.DialogInterface.OnClickListener {
   final UncertifyLogDialog logDialog;
   final String message;

   UncertifyConfirmClickListener(UncertifyLogDialog dialog, String message) {
      this.logDialog = dialog;
      this.message = message;
   }

   @Override
   public final void onClick(DialogInterface dialog, int which) {
      // The which argument is ignored. The daily for the stored date is reset, then message is
      // shown with a single OK button.
      UncertifyLogDialog.getDriverDailyUtil(this.logDialog).resetDaily(this.logDialog.getUserSession(), this.logDialog.getHosAlg().getDaily(UncertifyLogDialog.getDate(this.logDialog)));
      String okText = this.logDialog.getAppContext().getString(StringRes.ok);
      AlertDialogFragment.Companion.newInstance(this.message, null, okText, null).show(this.logDialog.getFragmentManager(), "MessageDialog");
   }
}

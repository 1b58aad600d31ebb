package com.solnonia.drivertraq.dialogs;

import android.content.DialogInterface;

import app.StringRes;
import app.dialogs.AlertDialogFragment;

final class UncertifyConfirmClickListener implements android.content.DialogInterface.OnClickListener {
   final UncertifyLogDialog dialog;
   final String message;

   UncertifyConfirmClickListener(UncertifyLogDialog dialog, String message) {
      this.dialog = dialog;
      this.message = message;
   }

   @Override
   public final void onClick(DialogInterface dialog, int which) {
      // The which argument is ignored. The daily for the stored date is reset, then message is
      // shown with a single OK button.
      UncertifyLogDialog.getDriverDailyUtil(this.dialog).resetDaily(this.dialog.getUserSession(), this.dialog.getHosAlg().getDaily(UncertifyLogDialog.getDate(this.dialog)));
      String okText = this.dialog.getAppContext().getString(StringRes.ok);
      AlertDialogFragment.Companion.newInstance(this.message, null, okText, null).show(this.dialog.getFragmentManager(), "MessageDialog");
   }
}

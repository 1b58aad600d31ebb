/*
 * On click, an Active history event in the change dialog is made inactive, and any other status
 * cancels the change. The dialog is dismissed either way.
 */
package com.solnonia.drivertraq.dialogs;

import android.view.View;

import com.solnonia.hos.model.impl.RecordStatus;

final class HistoryStatusClickListener implements android.view.View.OnClickListener {
   final HistoryChangeDialog dialog;

   HistoryStatusClickListener(HistoryChangeDialog dialog) {
      this.dialog = dialog;
   }

   @Override
   public final void onClick(View view) {
      if (HistoryChangeDialog.getHistory(this.dialog).getRecordStatus() == RecordStatus.Active) {
         HistoryChangeDialog.makeEventInactive(this.dialog);
      } else {
         HistoryChangeDialog.cancelDialog(this.dialog);
      }

      this.dialog.getDialog().dismiss();
   }
}

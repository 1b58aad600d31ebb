package com.solnonia.drivertraq.dialogs;

import android.view.View;

import com.solnonia.hos.model.impl.RecordStatus;

final class HistoryStatusClickListener implements android.view.View.OnClickListener {
   final HistoryChangeDialog this$0;

   HistoryStatusClickListener(HistoryChangeDialog dialog) {
      this.this$0 = dialog;
   }

   @Override
   public final void onClick(View view) {
      // Active events are made inactive; any other status only cancels. The dialog is dismissed in
      // both cases.
      if (HistoryChangeDialog.getHistory(this.this$0).getRecordStatus() == RecordStatus.Active) {
         HistoryChangeDialog.makeEventInactive(this.this$0);
      } else {
         HistoryChangeDialog.cancelDialog(this.this$0);
      }

      this.this$0.getDialog().dismiss();
   }
}

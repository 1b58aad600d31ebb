package com.solnonia.drivertraq.dialogs;

public final class EditReasonListener implements NoteReasonDialog.NoteReasonListener {
   final HistoryChangeDialog this$0;

   EditReasonListener(HistoryChangeDialog dialog) {
      this.this$0 = dialog;
   }

   @Override
   public void onReasonCancelled() {
      // A cancelled reason is passed on as an empty string rather than skipped.
      HistoryChangeDialog.showEditReasonFor(this.this$0, "");
   }

   @Override
   public void onReasonConfirmed(String editReason) {
      HistoryChangeDialog.showEditReasonFor(this.this$0, editReason);
   }
}

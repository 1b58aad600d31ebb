/*
 * Passes the outcome of the note-reason dialog on to the history change dialog, using an empty
 * string as the reason when the user cancels.
 */
package com.solnonia.drivertraq.dialogs;

public final class EditReasonListener implements NoteReasonDialog.NoteReasonListener {
   final HistoryChangeDialog dialog;

   EditReasonListener(HistoryChangeDialog dialog) {
      this.dialog = dialog;
   }

   @Override
   public void onReasonCancelled() {
      HistoryChangeDialog.showEditReasonFor(this.dialog, "");
   }

   @Override
   public void onReasonConfirmed(String editReason) {
      HistoryChangeDialog.showEditReasonFor(this.dialog, editReason);
   }
}

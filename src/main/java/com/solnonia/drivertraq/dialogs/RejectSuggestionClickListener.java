/*
 * Handles a tap on a suggestion's reject control. It marks the row as selected and, when the
 * suggestions dialog allows the record, opens the accept-history dialog in REJECT mode for the
 * record's id.
 */
package com.solnonia.drivertraq.dialogs;

import android.view.View;

import com.solnonia.hos.model.IDriverHistory;

final class RejectSuggestionClickListener implements android.view.View.OnClickListener {
   final HistorySuggestionsDialog.HistorySuggestionAdapter adapter;
   final int position;
   final IDriverHistory history;

   RejectSuggestionClickListener(HistorySuggestionsDialog.HistorySuggestionAdapter adapter, int position, IDriverHistory history) {
      this.adapter = adapter;
      this.position = position;
      this.history = history;
   }

   @Override
   public final void onClick(View v) {
      // Selection changes before the allow check, so the row stays highlighted even if rejection
      // is refused.
      this.adapter.setSelectedPosition(this.position);
      HistorySuggestionsDialog suggestionsDialog = this.adapter.getDialog();
      IDriverHistory history = this.history;
      if (HistorySuggestionsDialog.isHistoryAllowed(suggestionsDialog, history)) {
         com.solnonia.drivertraq.dialogs.AcceptHistoryDialog.Factory.newInstance(this.history.getId(), AcceptHistoryDialog.ChangeType.REJECT).show(this.adapter.getDialog().requireFragmentManager(), "EditSuggestionReject");
      }

   }
}

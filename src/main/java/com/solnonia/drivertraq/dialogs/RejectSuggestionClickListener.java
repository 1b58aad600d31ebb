package com.solnonia.drivertraq.dialogs;

import android.view.View;

import com.solnonia.hos.model.IDriverHistory;

final class RejectSuggestionClickListener implements android.view.View.OnClickListener {
   final HistorySuggestionsDialog.HistorySuggestionAdapter this$0;
   final int $position;
   final IDriverHistory $history;

   RejectSuggestionClickListener(HistorySuggestionsDialog.HistorySuggestionAdapter adapter, int position, IDriverHistory history) {
      this.this$0 = adapter;
      this.$position = position;
      this.$history = history;
   }

   @Override
   public final void onClick(View v) {
      // Selection is recorded before the allowed check, as on accept.
      this.this$0.setSelectedPosition(this.$position);
      HistorySuggestionsDialog suggestionsDialog = this.this$0.getDialog();
      IDriverHistory history = this.$history;
      // Rejecting needs no certification window check; only allowed histories open the reject
      // dialog.
      if (HistorySuggestionsDialog.isHistoryAllowed(suggestionsDialog, history)) {
         com.solnonia.drivertraq.dialogs.AcceptHistoryDialog.Factory.newInstance(this.$history.getId(), AcceptHistoryDialog.ChangeType.REJECT).show(this.this$0.getDialog().requireFragmentManager(), "EditSuggestionReject");
      }

   }
}

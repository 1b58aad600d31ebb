/*
 * Row click listener for the history suggestions list: it takes the tapped row's model from the
 * dialog's adapter and opens an AcceptHistoryDialog in VIEW mode for that model's id, shown on the
 * suggestions dialog's fragment manager under the tag EditSuggestionView.
 */
package com.solnonia.drivertraq.dialogs;

import android.view.View;
import android.widget.AdapterView;

import com.solnonia.hos.model.IModel;

final class SuggestionItemClickListener implements AdapterView.OnItemClickListener {
   final HistorySuggestionsDialog fragment;

   @Override
   public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
      IModel item = HistorySuggestionsDialog.getHistoryAdapter(this.fragment).getItem(position);
      AcceptHistoryDialog.Factory.newInstance(item.getId(), AcceptHistoryDialog.ChangeType.VIEW).show(this.fragment.requireFragmentManager(), "EditSuggestionView");
   }

   SuggestionItemClickListener(HistorySuggestionsDialog fragment) {
      this.fragment = fragment;
   }
}

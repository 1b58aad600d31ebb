/*
 * Handles a tap on a suggestion's accept control. It marks that row as selected in the adapter
 * and, if the parent suggestions dialog allows the history record, decides which dialog to open.
 * Today's daily and the country's uncertify-day count set a cutoff before the signing date. Events
 * earlier than that cutoff open the uncertify-log dialog for the event's date, while later events
 * open the accept dialog directly.
 */
package com.solnonia.drivertraq.dialogs;

import android.os.Bundle;
import android.view.View;

import app.StringRes;

import com.solnonia.hos.model.IDriverDaily;
import com.solnonia.hos.model.IDriverHistory;
import com.solnonia.vtlib.model.IHosAlgorithm;
import com.solnonia.vtlib.util.DriverDailyUtil;

import org.joda.time.DateTime;
import org.joda.time.LocalDate;

final class AcceptSuggestionClickListener implements android.view.View.OnClickListener {
   final HistorySuggestionsDialog.HistorySuggestionAdapter adapter;
   final int position;
   final IDriverHistory history;

   AcceptSuggestionClickListener(HistorySuggestionsDialog.HistorySuggestionAdapter adapter, int position, IDriverHistory history) {
      this.adapter = adapter;
      this.position = position;
      this.history = history;
   }

   @Override
   public final void onClick(View v) {
      // The row is selected before the allow check, so it stays highlighted even when the record
      // is not allowed.
      this.adapter.setSelectedPosition(this.position);
      HistorySuggestionsDialog suggestionsDialog = this.adapter.getDialog();
      IDriverHistory history = this.history;
      if (HistorySuggestionsDialog.isHistoryAllowed(suggestionsDialog, history)) {
         IHosAlgorithm hosAlg = this.adapter.getDialog().getHosAlg();
         DateTime now = DateTime.now();
         IDriverDaily daily = hosAlg.getDailyAt(now);
         int uncertifyDays = DriverDailyUtil.Companion.getUncertifyDays(daily, this.adapter.getDialog().getUserSession().getUserPreferenceUtil().getCountry());
         // The cutoff reaches back uncertifyDays minus one days from the signing time: with 8
         // uncertify days it is 7 days before the signed date, and with 1 day it is the signed
         // date itself. An event exactly at the cutoff counts as inside the window.
         DateTime signedDateTime = daily.getSignedDate().minusDays(uncertifyDays - 1);
         // Events older than the editable window need the log uncertified first.
         if (this.history.getEventTime().compareTo(signedDateTime) < 0) {
            Bundle args = new Bundle();
            args.putString("message_success", this.adapter.getDialog().getString(StringRes.uncertify_old_log_success_message));
            UncertifyLogDialog.Companion companion = UncertifyLogDialog.Companion;
            LocalDate eventDate = this.history.getEventTime().toLocalDate();
            // The uncertify dialog is shown through the child fragment manager and carries the
            // success text in its arguments, while the accept path uses the parent fragment
            // manager.
            companion.newInstance(eventDate, args).show(this.adapter.getDialog().getChildFragmentManager(), "ConfirmUncertifyDialog");
         } else {
            AcceptHistoryDialog.Factory.newInstance(this.history.getId(), AcceptHistoryDialog.ChangeType.ACCEPT).show(this.adapter.getDialog().requireFragmentManager(), "EditSuggestionAccept");
         }
      }

   }
}

/*
 * Refreshes the history suggestions dialog when a content change is reported for the driver
 * history table Uri, with callbacks delivered through the given Handler.
 */
package com.solnonia.drivertraq.dialogs;

import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;

import com.solnonia.vtlib.provider.VtContract;

import kotlin.jvm.internal.Intrinsics;

public final class HistorySuggestionsObserver extends ContentObserver {
   final HistorySuggestionsDialog dialog;

   HistorySuggestionsObserver(HistorySuggestionsDialog dialog, Handler handler) {
      super(handler);
      this.dialog = dialog;
   }

   @Override
   public void onChange(boolean selfChange, Uri uri) {
      if (Intrinsics.areEqual(uri, VtContract.DriverHistoryTable.getUri())) {
         HistorySuggestionsDialog.refreshSuggestions(this.dialog);
      }

   }

   @Override
   public void onChange(boolean selfChange) {
      // A change with no Uri is forwarded as null, which matches only if the table Uri is null
      // too.
      this.onChange(selfChange, (Uri)null);
   }
}

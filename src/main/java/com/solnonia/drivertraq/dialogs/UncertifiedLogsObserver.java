/*
 * Reloads the uncertified-logs dialog's list when a content change is reported for the driver
 * daily table Uri, with callbacks delivered through the given Handler.
 */
package com.solnonia.drivertraq.dialogs;

import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;

import com.solnonia.vtlib.provider.VtContract;

import kotlin.jvm.internal.Intrinsics;

public final class UncertifiedLogsObserver extends ContentObserver {
   final UncertifiedLogsDialog dialog;

   UncertifiedLogsObserver(UncertifiedLogsDialog dialog, Handler handler) {
      super(handler);
      this.dialog = dialog;
   }

   @Override
   public void onChange(boolean selfChange, Uri uri) {
      if (Intrinsics.areEqual(uri, VtContract.DriverDailyTable.getDriverDailyUri())) {
         UncertifiedLogsDialog.refreshLogs(this.dialog);
      }

   }

   @Override
   public void onChange(boolean selfChange) {
      // Changes without a Uri are forwarded as null, which matches only if the daily table Uri is
      // null too.
      this.onChange(selfChange, (Uri)null);
   }
}

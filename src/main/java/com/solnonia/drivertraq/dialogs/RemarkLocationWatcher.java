/*
 * Watches the remark dialog's location text and stops the pending location lookup once the user
 * types something of their own. The dialog's location-edited flag becomes true on any change. Only
 * a first change whose trimmed text equals the resolved location leaves the lookup running.
 */
package com.solnonia.drivertraq.dialogs;

import android.text.Editable;

import com.solnonia.vtlib.util.extensions.TextWatcherCompat;

import io.reactivex.disposables.Disposable;

import kotlin.jvm.internal.Intrinsics;

public final class RemarkLocationWatcher implements TextWatcherCompat {
   final DriverOptionRemarkDialog dialog;

   RemarkLocationWatcher(DriverOptionRemarkDialog dialog) {
      super();
      this.dialog = dialog;
   }

   @Override
   public void afterTextChanged(Editable s) {
      // Both callbacks that need no action defer to the interface's default implementations.
      TextWatcherCompat.DefaultImpls.afterTextChanged(this, s);
   }

   @Override
   public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      TextWatcherCompat.DefaultImpls.beforeTextChanged(this, s, start, count, after);
   }

   @Override
   public void onTextChanged(CharSequence s, int start, int before, int count) {
      if (!DriverOptionRemarkDialog.getLocationEdited(this.dialog)) {
         String location = DriverOptionRemarkDialog.getLocation(this.dialog);
         String text = s.toString().trim();
         // Text that is just the resolved location keeps the pending location lookup running.
         if (Intrinsics.areEqual(location, text)) {
            DriverOptionRemarkDialog.setLocationEdited(this.dialog, true);
            return;
         }
      }

      // Any later change, or a first change that differs from the resolved location, disposes the
      // lookup if one is held.
      DriverOptionRemarkDialog.setLocationEdited(this.dialog, true);
      Disposable locationDisposable = DriverOptionRemarkDialog.getLocationDisposable(this.dialog);
      if (locationDisposable != null) {
         locationDisposable.dispose();
      }

   }
}

/*
 * Click handler for the bar's connect button that invokes the bar's current callback. The callback
 * is read at each click, so one set after construction is used, and a null callback makes the
 * click do nothing.
 */
package com.solnonia.vtlib.vbus.utils;

import android.view.View;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

final class ConnectButtonListener implements View.OnClickListener {
   final VbusDisconnectedBar bar;

   ConnectButtonListener(VbusDisconnectedBar bar) {
      this.bar = bar;
   }

   @Override
   public final void onClick(View view) {
      Function0<Unit> listener = this.bar.getListener();
      if (listener != null) {
         listener.invoke();
      }

   }
}

/*
 * Click handler for the bar's close button; it only hides the bar and leaves its listener set, so
 * show() can bring it back.
 */
package com.solnonia.vtlib.vbus.utils;

import android.view.View;

final class CloseButtonListener implements View.OnClickListener {
   final VbusDisconnectedBar bar;

   CloseButtonListener(VbusDisconnectedBar bar) {
      this.bar = bar;
   }

   @Override
   public final void onClick(View view) {
      this.bar.hide();
   }
}

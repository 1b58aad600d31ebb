/*
 * Click handler that passes the primary action straight to the fragment's step for confirming
 * selected certified logs.
 */
package app.driverlog;

import android.view.View;

final class PrimaryActionListener implements View.OnClickListener {
   final DriverLogCardFragment owner;

   PrimaryActionListener(DriverLogCardFragment fragment) {
      this.owner = fragment;
   }

   @Override
   public final void onClick(View view) {
      DriverLogCardFragment.callConfirmSelectCertifiedLogs(this.owner);
   }
}

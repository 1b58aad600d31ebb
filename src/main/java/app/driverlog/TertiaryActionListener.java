/*
 * Click handler that has the owning fragment send the currently selected logs; it keeps only the
 * fragment reference.
 */
package app.driverlog;

import android.view.View;

final class TertiaryActionListener implements View.OnClickListener {
   final DriverLogCardFragment owner;

   TertiaryActionListener(DriverLogCardFragment fragment) {
      this.owner = fragment;
   }

   @Override
   public final void onClick(View view) {
      DriverLogCardFragment.callSendSelectedLogs(this.owner);
   }
}

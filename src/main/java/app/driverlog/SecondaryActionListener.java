/*
 * Click handler that asks the owning fragment to refresh its adapter; it holds no state beyond the
 * fragment reference.
 */
package app.driverlog;

import android.view.View;

final class SecondaryActionListener implements View.OnClickListener {
   final DriverLogCardFragment owner;

   SecondaryActionListener(DriverLogCardFragment fragment) {
      this.owner = fragment;
   }

   @Override
   public final void onClick(View view) {
      DriverLogCardFragment.callRefreshAdapter(this.owner);
   }
}

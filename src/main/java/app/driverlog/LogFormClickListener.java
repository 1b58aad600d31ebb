/*
 * Opens the driver-log form dialog for the card's log date. A locked daily gets the uncertify
 * dialog instead, the same lock guard the DVIR form click uses.
 */
package app.driverlog;

import android.view.View;

import com.solnonia.drivertraq.dialogs.DriverLogFormDialog;

final class LogFormClickListener implements View.OnClickListener {
   final DriverLogAdapter.DriverLogViewHolder holder;

   @Override
   public final void onClick(View view) {
      if (DriverLogAdapter.DriverLogViewHolder.getDriverLog(this.holder).getDriverDaily().isLocked()) {
         DriverLogAdapter.DriverLogViewHolder.callShowUncertifyDialog(this.holder);
      } else {
         DriverLogFormDialog.Companion
            .newInstance(DriverLogAdapter.DriverLogViewHolder.getDriverLog(this.holder).getLogDate())
            .show(DriverLogAdapter.getFragmentManager(this.holder.adapter), "LogFormDialog");
      }
   }

   LogFormClickListener(DriverLogAdapter.DriverLogViewHolder holder) {
      this.holder = holder;
   }
}

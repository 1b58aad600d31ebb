/*
 * Opens the recap-totals dialog for the tapped card's log date, shown on the adapter's fragment
 * manager under the tag DailyRecapDialog; no lock or session check applies.
 */
package app.driverlog;

import android.view.View;

import com.solnonia.drivertraq.dialogs.RecapTotalsDialog;

final class DailyRecapClickListener implements View.OnClickListener {
   final DriverLogAdapter.DriverLogViewHolder holder;

   @Override
   public final void onClick(View view) {
      RecapTotalsDialog.Companion
         .newInstance(DriverLogAdapter.DriverLogViewHolder.getDriverLog(this.holder).getLogDate())
         .show(DriverLogAdapter.getFragmentManager(this.holder.adapter), "DailyRecapDialog");
   }

   DailyRecapClickListener(DriverLogAdapter.DriverLogViewHolder holder) {
      this.holder = holder;
   }
}

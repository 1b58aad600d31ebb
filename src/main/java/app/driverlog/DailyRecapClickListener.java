package app.driverlog;

import android.view.View;

import com.solnonia.drivertraq.dialogs.RecapTotalsDialog;

final class DailyRecapClickListener implements View.OnClickListener {
   final DriverLogAdapter.DriverLogViewHolder this$0;

   @Override
   public final void onClick(View view) {
      // Opens recap totals for this row's date. Unlike the form listeners, it ignores the lock
      // state.
      RecapTotalsDialog.Companion
         .newInstance(DriverLogAdapter.DriverLogViewHolder.getDriverLog(this.this$0).getLogDate())
         .show(DriverLogAdapter.getFragmentManager(this.this$0.this$0), "DailyRecapDialog");
   }

   DailyRecapClickListener(DriverLogAdapter.DriverLogViewHolder holder) {
      this.this$0 = holder;
   }
}

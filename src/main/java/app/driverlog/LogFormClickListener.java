package app.driverlog;

import android.view.View;

import com.solnonia.drivertraq.dialogs.DriverLogFormDialog;

final class LogFormClickListener implements View.OnClickListener {
   final DriverLogAdapter.DriverLogViewHolder this$0;

   @Override
   public final void onClick(View view) {
      // A locked daily shows the uncertify dialog. Otherwise the log form dialog opens for this
      // row's date.
      if (DriverLogAdapter.DriverLogViewHolder.getDriverLog(this.this$0).getDriverDaily().isLocked()) {
         DriverLogAdapter.DriverLogViewHolder.callShowUncertifyDialog(this.this$0);
      } else {
         DriverLogFormDialog.Companion
            .newInstance(DriverLogAdapter.DriverLogViewHolder.getDriverLog(this.this$0).getLogDate())
            .show(DriverLogAdapter.getFragmentManager(this.this$0.this$0), "LogFormDialog");
      }
   }

   LogFormClickListener(DriverLogAdapter.DriverLogViewHolder holder) {
      this.this$0 = holder;
   }
}

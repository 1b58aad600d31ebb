package app.driverlog;

import android.content.Intent;
import android.view.View;

import com.solnonia.drivertraq.viewlog.ViewLogActivity;

final class ViewLogClickListener implements View.OnClickListener {
   final DriverLogAdapter.DriverLogViewHolder this$0;

   @Override
   public final void onClick(View view) {
      // Opens ViewLogActivity for this row's log date, under the key the activity's Companion
      // supplies.
      Intent intent = new Intent(DriverLogAdapter.getActivity(this.this$0.this$0), ViewLogActivity.class);
      intent.putExtra(ViewLogActivity.Companion.getViewDateKey(), DriverLogAdapter.DriverLogViewHolder.getDriverLog(this.this$0).getLogDate());
      DriverLogAdapter.getActivity(this.this$0.this$0).startActivity(intent);
   }

   ViewLogClickListener(DriverLogAdapter.DriverLogViewHolder holder) {
      this.this$0 = holder;
   }
}

/*
 * Opens ViewLogActivity for the tapped card's log date. The date is passed under the key that
 * activity itself provides, so no key string is repeated here. No lock or session check applies.
 */
package app.driverlog;

import android.content.Intent;
import android.view.View;

import com.solnonia.drivertraq.viewlog.ViewLogActivity;

final class ViewLogClickListener implements View.OnClickListener {
   final DriverLogAdapter.DriverLogViewHolder holder;

   @Override
   public final void onClick(View view) {
      Intent intent = new Intent(DriverLogAdapter.getActivity(this.holder.adapter), ViewLogActivity.class);
      intent.putExtra(ViewLogActivity.Companion.getViewDateKey(), DriverLogAdapter.DriverLogViewHolder.getDriverLog(this.holder).getLogDate());
      DriverLogAdapter.getActivity(this.holder.adapter).startActivity(intent);
   }

   ViewLogClickListener(DriverLogAdapter.DriverLogViewHolder holder) {
      this.holder = holder;
   }
}

/*
 * Opens the DVIR form picker for the card's log date, unless the daily is locked; in that case the
 * uncertify dialog is shown instead and no activity starts.
 */
package app.driverlog;

import android.content.Intent;
import android.view.View;

import com.solnonia.drivertraq.dvir.SelectDvirFormActivity;

final class DvirFormClickListener implements View.OnClickListener {
   final DriverLogAdapter.DriverLogViewHolder holder;

   @Override
   public final void onClick(View view) {
      if (DriverLogAdapter.DriverLogViewHolder.getDriverLog(this.holder).getDriverDaily().isLocked()) {
         DriverLogAdapter.DriverLogViewHolder.callShowUncertifyDialog(this.holder);
      } else {
         // The activity receives the log date as its edit date, plus a flag set to true that asks
         // it to close once the form is certified.
         Intent intent = new Intent(DriverLogAdapter.getActivity(this.holder.adapter), SelectDvirFormActivity.class);
         intent.putExtra("ARG_EDIT_DATE", DriverLogAdapter.DriverLogViewHolder.getDriverLog(this.holder).getLogDate());
         intent.putExtra("ARG_FORCE_CLOSE_AFTER_DVIR_FORM_CERTIFIED", true);
         DriverLogAdapter.getActivity(this.holder.adapter).startActivity(intent);
      }
   }

   DvirFormClickListener(DriverLogAdapter.DriverLogViewHolder holder) {
      this.holder = holder;
   }
}

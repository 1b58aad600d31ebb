package app.driverlog;

import android.view.View;

import com.solnonia.hos.model.IDriverDaily;
import com.solnonia.vtlib.util.DriverDailyUtil;

import app.meltaza.MeltaZaFragment;

final class CertifyToggleListener implements View.OnClickListener {
   final DriverLogAdapter.DriverLogViewHolder this$0;

   @Override
   public final void onClick(View view) {
      IDriverDaily daily = DriverLogAdapter.DriverLogViewHolder.getDriverLog(this.this$0).getDriverDaily();
      boolean canCertify;
      // An unlocked daily can always be certified. A locked one can only if hasHistoryOverlap
      // returns true, and that call is made only when the daily is locked.
      if (daily.isLocked() && !DriverDailyUtil.Companion.hasHistoryOverlap(DriverLogAdapter.getUserSession(this.this$0.this$0).getHosAlgorithm(), daily)) {
         canCertify = false;
      } else {
         canCertify = true;
      }

      MeltaZaFragment certifyFragment;
      if (canCertify) {
         // Each fragment lookup is null-checked. With no fragment, nothing is certified, but the
         // checkbox is still cleared.
         certifyFragment = DriverLogAdapter.getMeltaZaFragment(this.this$0.this$0);
         if (certifyFragment != null) {
            certifyFragment.setEditDate(DriverLogAdapter.DriverLogViewHolder.getDriverLog(this.this$0).getLogDate());
         }

         certifyFragment = DriverLogAdapter.getMeltaZaFragment(this.this$0.this$0);
         if (certifyFragment != null) {
            certifyFragment.meltaZa();
         }

         DriverLogAdapter.DriverLogViewHolder.getSelectCheckBox(this.this$0).setChecked(false);
      } else {
         // When certifying is blocked, the tap only flips selection, mirrors it on the checkbox
         // and tells the listener.
         DriverLogAdapter.DriverLogViewHolder.getDriverLog(this.this$0).setSelected(DriverLogAdapter.DriverLogViewHolder.getDriverLog(this.this$0).isSelected() ^ true);
         DriverLogAdapter.DriverLogViewHolder.getSelectCheckBox(this.this$0).setChecked(DriverLogAdapter.DriverLogViewHolder.getDriverLog(this.this$0).isSelected());
         DriverLogAdapter.getListener(this.this$0.this$0).onLogChanged(DriverLogAdapter.DriverLogViewHolder.getDriverLog(this.this$0));
      }
   }

   CertifyToggleListener(DriverLogAdapter.DriverLogViewHolder holder) {
      this.this$0 = holder;
   }
}

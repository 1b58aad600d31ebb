/*
 * Handles a tap on a card's selection checkbox. If the daily passes the lock check, the tap starts
 * certification of that log date through the certify fragment and the checkbox is left unchecked.
 * If it fails, the tap flips the item's selected flag, shows that flag on the checkbox and reports
 * the changed item to the adapter's listener.
 */
package app.driverlog;

import android.view.View;

import com.solnonia.hos.model.IDriverDaily;
import com.solnonia.vtlib.util.DriverDailyUtil;

import app.meltaza.MeltaZaFragment;

final class CertifyToggleListener implements View.OnClickListener {
   final DriverLogAdapter.DriverLogViewHolder holder;

   @Override
   public final void onClick(View view) {
      IDriverDaily daily = DriverLogAdapter.DriverLogViewHolder.getDriverLog(this.holder).getDriverDaily();
      boolean canCertify;
      // An unlocked daily can always be certified. A locked one can only if hasHistoryOverlap
      // returns true, and that call is made only when the daily is locked.
      if (daily.isLocked() && !DriverDailyUtil.Companion.hasHistoryOverlap(DriverLogAdapter.getUserSession(this.holder.adapter).getHosAlgorithm(), daily)) {
         canCertify = false;
      } else {
         canCertify = true;
      }

      MeltaZaFragment certifyFragment;
      if (canCertify) {
         certifyFragment = DriverLogAdapter.getMeltaZaFragment(this.holder.adapter);
         if (certifyFragment != null) {
            certifyFragment.setEditDate(DriverLogAdapter.DriverLogViewHolder.getDriverLog(this.holder).getLogDate());
         }

         certifyFragment = DriverLogAdapter.getMeltaZaFragment(this.holder.adapter);
         if (certifyFragment != null) {
            certifyFragment.meltaZa();
         }

         // A CheckBox toggles itself on click, so it is reset here; this branch never records a
         // selection.
         DriverLogAdapter.DriverLogViewHolder.getSelectCheckBox(this.holder).setChecked(false);
      } else {
         // The flag is flipped first and the checkbox is then set from it, so the box always
         // matches the model. For example, false becomes true, the box is checked, and the
         // listener receives the updated item.
         DriverLogAdapter.DriverLogViewHolder.getDriverLog(this.holder).setSelected(DriverLogAdapter.DriverLogViewHolder.getDriverLog(this.holder).isSelected() ^ true);
         DriverLogAdapter.DriverLogViewHolder.getSelectCheckBox(this.holder).setChecked(DriverLogAdapter.DriverLogViewHolder.getDriverLog(this.holder).isSelected());
         DriverLogAdapter.getListener(this.holder.adapter).onLogChanged(DriverLogAdapter.DriverLogViewHolder.getDriverLog(this.holder));
      }
   }

   CertifyToggleListener(DriverLogAdapter.DriverLogViewHolder holder) {
      this.holder = holder;
   }
}

/*
 * Shows the overflow menu for one inspection on a card and sends item clicks to
 * DvirMenuItemListener. The daily and DVIR captured at construction decide which entries are
 * enabled. The enabled states are set after the click listener is attached and before the popup is
 * shown.
 */
package app.driverlog;

import android.content.Context;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;

import app.IdRes;
import app.MenuIds;

import com.solnonia.hos.model.IDriverDaily;
import com.solnonia.vtlib.form.model.DvirStatus;
import com.solnonia.vtlib.model.impl.Dvir;

final class DvirMenuClickListener implements View.OnClickListener {
   final IDriverDaily daily;
   final Dvir dvir;
   final DriverLogAdapter.DriverLogViewHolder holder;

   @Override
   public final void onClick(View view) {
      Context context = DriverLogAdapter.getActivity(this.holder.adapter).getApplicationContext();
      PopupMenu popup = new PopupMenu(context, view);
      popup.getMenuInflater().inflate(MenuIds.inspection_overflow_menu, popup.getMenu());
      popup.setOnMenuItemClickListener(new DvirMenuItemListener(this));
      MenuItem removeItem = popup.getMenu().findItem(IdRes.remove);
      boolean removeEnabled;
      // Remove is enabled only while the daily is unlocked and the DVIR is not yet certified; a
      // locked daily or a certified DVIR disables it.
      if (!this.daily.isLocked() && this.dvir.getStatus() != DvirStatus.CERTIFIED) {
         removeEnabled = true;
      } else {
         removeEnabled = false;
      }

      removeItem.setEnabled(removeEnabled);
      MenuItem emailItem = popup.getMenu().findItem(IdRes.email);
      boolean emailEnabled = false;
      // Email works the other way round: only a certified DVIR can be emailed, whatever the
      // daily's lock state.
      if (this.dvir.getStatus() == DvirStatus.CERTIFIED) {
         emailEnabled = true;
      }

      emailItem.setEnabled(emailEnabled);
      popup.show();
   }

   DvirMenuClickListener(DriverLogAdapter.DriverLogViewHolder holder, Dvir dvir, IDriverDaily daily) {
      this.holder = holder;
      this.dvir = dvir;
      this.daily = daily;
   }
}

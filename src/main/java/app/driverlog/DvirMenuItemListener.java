/*
 * Performs the action picked from an inspection's overflow menu. View opens the DVIR screen by id.
 * Email either sends the DVIR or builds its PDF. Remove is passed to the adapter's listener. Rapid
 * repeat taps are swallowed by the shared debouncer before any action runs.
 */
package app.driverlog;

import android.content.Intent;
import android.view.MenuItem;
import android.widget.PopupMenu;

import app.IdRes;
import app.belrovan.pdf.DvirReportFragment;
import app.meltaza.ClickDebouncer;

import com.solnonia.vtlib.util.DvirManager;
import com.solnonia.vtlib.form.perform.PerformDvirActivity;

final class DvirMenuItemListener implements PopupMenu.OnMenuItemClickListener {
   final DvirMenuClickListener menuListener;

   @Override
   public final boolean onMenuItemClick(MenuItem item) {
      // Returning true on a rapid click marks the event as handled, so the tap is consumed without
      // running any action.
      if (ClickDebouncer.INSTANCE.isRapidClick()) {
         return true;
      } else {
         int itemId = item.getItemId();
         if (itemId == IdRes.view) {
            Intent intent = new Intent(DriverLogAdapter.getActivity(this.menuListener.holder.adapter), PerformDvirActivity.class);
            // Only the DVIR's id is passed; the opened screen gets no other state from this menu.
            intent.putExtra("dvirId", this.menuListener.dvir.getId());
            DriverLogAdapter.getActivity(this.menuListener.holder.adapter).startActivity(intent);
         } else if (itemId == IdRes.email) {
            // If isDvirSent returns true, the DVIR goes to emailDvir. Otherwise the PDF fragment
            // receives it and builds a PDF, and nothing happens when that fragment is null.
            DvirManager dvirManager = DriverLogAdapter.getDvirUtil(this.menuListener.holder.adapter);
            if (dvirManager.isDvirSent(this.menuListener.dvir, DriverLogAdapter.getUserSession(this.menuListener.holder.adapter))) {
               DriverLogAdapter.getDvirUtil(this.menuListener.holder.adapter).emailDvir(this.menuListener.dvir, DriverLogAdapter.getUserSession(this.menuListener.holder.adapter));
            } else {
               DvirReportFragment pdfFragment = DriverLogAdapter.getPdfDvirFragment(this.menuListener.holder.adapter);
               if (pdfFragment != null) {
                  pdfFragment.setDvir(this.menuListener.dvir);
                  if (pdfFragment != null) {
                     pdfFragment.generatePdf();
                  }
               }
            }
         } else if (itemId == IdRes.remove) {
            DriverLogAdapter.getListener(this.menuListener.holder.adapter).onDvirCertified(this.menuListener.dvir);
         }

         // Every menu id, including ones matched by no branch, is reported as handled.
         return true;
      }
   }

   DvirMenuItemListener(DvirMenuClickListener listener) {
      this.menuListener = listener;
   }
}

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
   final DvirMenuClickListener this$0;

   @Override
   public final boolean onMenuItemClick(MenuItem item) {
      // A rapid repeat tap is consumed (returns true) without acting, so one tap cannot act twice.
      if (ClickDebouncer.INSTANCE.isRapidClick()) {
         return true;
      } else {
         int itemId = item.getItemId();
         if (itemId == IdRes.view) {
            Intent intent = new Intent(DriverLogAdapter.getActivity(this.this$0.this$0.this$0), PerformDvirActivity.class);
            intent.putExtra("dvirId", this.this$0.$dvir.getId());
            DriverLogAdapter.getActivity(this.this$0.this$0.this$0).startActivity(intent);
         } else if (itemId == IdRes.email) {
            // If isDvirSent returns true, the DVIR goes to emailDvir. Otherwise the PDF fragment
            // receives it and builds a PDF, and nothing happens when that fragment is null.
            DvirManager dvirManager = DriverLogAdapter.getDvirUtil(this.this$0.this$0.this$0);
            if (dvirManager.isDvirSent(this.this$0.$dvir, DriverLogAdapter.getUserSession(this.this$0.this$0.this$0))) {
               DriverLogAdapter.getDvirUtil(this.this$0.this$0.this$0).emailDvir(this.this$0.$dvir, DriverLogAdapter.getUserSession(this.this$0.this$0.this$0));
            } else {
               DvirReportFragment pdfFragment = DriverLogAdapter.getPdfDvirFragment(this.this$0.this$0.this$0);
               if (pdfFragment != null) {
                  pdfFragment.setDvir(this.this$0.$dvir);
                  if (pdfFragment != null) {
                     pdfFragment.generatePdf();
                  }
               }
            }
         } else if (itemId == IdRes.remove) {
            // Remove is passed on to the listener as onDvirCertified.
            DriverLogAdapter.getListener(this.this$0.this$0.this$0).onDvirCertified(this.this$0.$dvir);
         }

         // Every item, matched or not, reports the click as handled.
         return true;
      }
   }

   DvirMenuItemListener(DvirMenuClickListener listener) {
      this.this$0 = listener;
   }
}

package app.driverlog;

import android.view.View;

import app.StringRes;
import app.dialogs.ErrorDialogFragment;
import app.meltaza.MeltaZaFragment;

import com.solnonia.hos.model.IDriverDaily;
import com.solnonia.vtlib.util.DriverDailyUtil;

final class CertifyClickListener implements View.OnClickListener {
   final DriverLogAdapter.DriverLogViewHolder this$0;

   @Override
   public final void onClick(View view) {
      MeltaZaFragment certifyFragment;
      // Sessions with an unidentified driver may not certify. They get an error dialog and nothing
      // else happens.
      if (DriverLogAdapter.getUserSession(this.this$0.this$0).isUnidentifiedDriver()) {
         ErrorDialogFragment.Companion errorDialogFactory = ErrorDialogFragment.Companion;
         String message = DriverLogAdapter.getActivity(this.this$0.this$0).getString(StringRes.error_log_certification_only_authenticated_drivers);
         errorDialogFactory.newInstance(message)
            .show(DriverLogAdapter.getFragmentManager(this.this$0.this$0), "UnidentifiedDriverError");
      } else {
         IDriverDaily daily = DriverLogAdapter.DriverLogViewHolder.getDriverLog(this.this$0).getDriverDaily();
         boolean canCertify;
         // Same rule as CertifyToggleListener: an unlocked daily always passes, and a locked one
         // only passes if hasHistoryOverlap returns true.
         if (daily.isLocked() && !DriverDailyUtil.Companion.hasHistoryOverlap(DriverLogAdapter.getUserSession(this.this$0.this$0).getHosAlgorithm(), daily)) {
            canCertify = false;
         } else {
            canCertify = true;
         }

         if (canCertify) {
            certifyFragment = DriverLogAdapter.getMeltaZaFragment(this.this$0.this$0);
            if (certifyFragment != null) {
               certifyFragment.setEditDate(DriverLogAdapter.DriverLogViewHolder.getDriverLog(this.this$0).getLogDate());
            }

            certifyFragment = DriverLogAdapter.getMeltaZaFragment(this.this$0.this$0);
            if (certifyFragment != null) {
               certifyFragment.meltaZa();
            }
         } else {
            // Unlike CertifyToggleListener, a blocked certify offers the uncertify dialog and
            // leaves the selection untouched.
            DriverLogAdapter.DriverLogViewHolder.callShowUncertifyDialog(this.this$0);
         }
      }
   }

   CertifyClickListener(DriverLogAdapter.DriverLogViewHolder holder) {
      this.this$0 = holder;
   }
}

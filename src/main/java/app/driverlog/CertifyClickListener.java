/*
 * Handles a tap on a log card's certify control. A session flagged as an unidentified driver gets
 * an error dialog and goes no further. Any other session has the card's daily checked against its
 * lock state. A daily that passes has its log date handed to the certify fragment, and then that
 * fragment's meltaZa call runs. A daily that fails gets the holder's uncertify dialog instead.
 */
package app.driverlog;

import android.view.View;

import app.StringRes;
import app.dialogs.ErrorDialogFragment;
import app.meltaza.MeltaZaFragment;

import com.solnonia.hos.model.IDriverDaily;
import com.solnonia.vtlib.util.DriverDailyUtil;

final class CertifyClickListener implements View.OnClickListener {
   final DriverLogAdapter.DriverLogViewHolder holder;

   @Override
   public final void onClick(View view) {
      MeltaZaFragment certifyFragment;
      // The unidentified-driver check comes first, so such a session never reaches the lock check
      // or the certify fragment.
      if (DriverLogAdapter.getUserSession(this.holder.adapter).isUnidentifiedDriver()) {
         ErrorDialogFragment.Companion errorDialogFactory = ErrorDialogFragment.Companion;
         String message = DriverLogAdapter.getActivity(this.holder.adapter).getString(StringRes.error_log_certification_only_authenticated_drivers);
         errorDialogFactory.newInstance(message)
            .show(DriverLogAdapter.getFragmentManager(this.holder.adapter), "UnidentifiedDriverError");
      } else {
         IDriverDaily daily = DriverLogAdapter.DriverLogViewHolder.getDriverLog(this.holder).getDriverDaily();
         boolean canCertify;
         // Same rule as CertifyToggleListener: an unlocked daily always passes, and a locked one
         // only passes if hasHistoryOverlap returns true.
         if (daily.isLocked() && !DriverDailyUtil.Companion.hasHistoryOverlap(DriverLogAdapter.getUserSession(this.holder.adapter).getHosAlgorithm(), daily)) {
            canCertify = false;
         } else {
            canCertify = true;
         }

         if (canCertify) {
            // The fragment is fetched and null-checked before each call. If it is null, both steps
            // are skipped silently and no dialog is shown.
            certifyFragment = DriverLogAdapter.getMeltaZaFragment(this.holder.adapter);
            if (certifyFragment != null) {
               // The edit date is set before meltaZa so that it is already in place when meltaZa
               // runs.
               certifyFragment.setEditDate(DriverLogAdapter.DriverLogViewHolder.getDriverLog(this.holder).getLogDate());
            }

            certifyFragment = DriverLogAdapter.getMeltaZaFragment(this.holder.adapter);
            if (certifyFragment != null) {
               certifyFragment.meltaZa();
            }
         } else {
            DriverLogAdapter.DriverLogViewHolder.callShowUncertifyDialog(this.holder);
         }
      }
   }

   CertifyClickListener(DriverLogAdapter.DriverLogViewHolder holder) {
      this.holder = holder;
   }
}

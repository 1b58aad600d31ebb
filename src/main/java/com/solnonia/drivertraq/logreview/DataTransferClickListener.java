/*
 * Click handler that opens the vehicle selection dialog through the owning start fragment's
 * fragment manager, under the tag SelectVehicleToTransferDialog.
 */
package com.solnonia.drivertraq.logreview;

import android.view.View;

import com.solnonia.fmcsa.transfer.VehicleSelectionDialog;

final class DataTransferClickListener implements View.OnClickListener {
   final RoadsideInspectionStartFragment fragment;

   @Override
   public final void onClick(View view) {
      // requireFragmentManager throws IllegalStateException if the fragment is no longer attached
      // when the click arrives.
      VehicleSelectionDialog.Companion.newInstance().show(this.fragment.requireFragmentManager(), "SelectVehicleToTransferDialog");
   }

   DataTransferClickListener(RoadsideInspectionStartFragment fragment) {
      this.fragment = fragment;
   }
}

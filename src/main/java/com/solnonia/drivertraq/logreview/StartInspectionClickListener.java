/*
 * Click handler that starts RoadsideInspectionActivity from the owning start fragment; the intent
 * carries no editDate extra, so that activity reads a null date.
 */
package com.solnonia.drivertraq.logreview;

import android.content.Intent;
import android.view.View;

import androidx.fragment.app.Fragment;

final class StartInspectionClickListener implements View.OnClickListener {
   final RoadsideInspectionStartFragment fragment;

   @Override
   public final void onClick(View view) {
      Fragment fragment = this.fragment;
      Intent intent = new Intent(fragment.getActivity(), RoadsideInspectionActivity.class);
      fragment.startActivity(intent);
   }

   StartInspectionClickListener(RoadsideInspectionStartFragment fragment) {
      this.fragment = fragment;
   }
}

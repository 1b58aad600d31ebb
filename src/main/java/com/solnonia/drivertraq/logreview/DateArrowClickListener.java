/*
 * Debounced click handler for the log viewer's two date arrows: the left arrow steps the
 * fragment's log date back one day, and the right arrow steps it forward one day but never beyond
 * today as the HOS algorithm computes it; either way the fragment is then refreshed.
 */
package com.solnonia.drivertraq.logreview;

import android.view.View;

import app.meltaza.DebouncedClickListener;
import app.core.ui.R;

import com.solnonia.vtlib.model.IHosAlgorithm;

import org.joda.time.DateTime;
import org.joda.time.LocalDate;

public final class DateArrowClickListener extends DebouncedClickListener {
   final RoadsideInspectionFragment fragment;

   DateArrowClickListener(RoadsideInspectionFragment fragment) {
      // Default debounce interval
      super();
      this.fragment = fragment;
   }

   @Override
   protected void onSingleClick(View v) {
      if(v.getId() == R.id.viewLogLeftArrowIB) {
         RoadsideInspectionFragment.setLogDate(this.fragment, RoadsideInspectionFragment.getLogDate(this.fragment).minusDays(1));
      } else if(v.getId() == R.id.viewLogRightArrowIB) {
         // Example: if the log date is today, the forward step gives tomorrow, the check below
         // finds it later than today, and the date is reset to today.
         LocalDate nextDate = RoadsideInspectionFragment.getLogDate(this.fragment).plusDays(1);
         RoadsideInspectionFragment.setLogDate(this.fragment, nextDate);
         LocalDate logDate = RoadsideInspectionFragment.getLogDate(this.fragment);
         IHosAlgorithm hosAlg = this.fragment.getHosAlg();
         LocalDate today = hosAlg.getLocalDate(DateTime.now());

         // Never move past today
         if(logDate.compareTo(today) > 0) {
            IHosAlgorithm currentHosAlg = this.fragment.getHosAlg();
            RoadsideInspectionFragment.setLogDate(this.fragment, currentHosAlg.getLocalDate(DateTime.now()));
         }
      }

      // Runs for any view id, including ones that match neither arrow.
      RoadsideInspectionFragment.refreshUI(this.fragment);
   }
}

/*
 * Per-row click handler that opens the work order editor for the job site bound to its row,
 * reaching the fragment through the adapter's outer instance.
 */
package com.solnonia.hvat.jobsite;

import android.view.View;

import com.solnonia.vtlib.model.impl.JobSite;

final class CreateWorkOrderClickListener implements View.OnClickListener {

   final JobSite jobSite;
   final JobSiteListFragment.JobSiteCursorAdapter cursorAdapter;

   @Override
   public final void onClick(View view) {
      JobSiteListFragment.startAddWorkOrderActivity(cursorAdapter.getFragment(), jobSite);
   }

   CreateWorkOrderClickListener(JobSiteListFragment.JobSiteCursorAdapter cursorAdapter, JobSite jobSite) {
      this.cursorAdapter = cursorAdapter;
      this.jobSite = jobSite;
   }
}

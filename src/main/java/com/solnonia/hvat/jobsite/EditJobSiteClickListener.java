/*
 * Per-row click handler that opens the job site editor with its row's job site id, reaching the
 * fragment through the adapter.
 */
package com.solnonia.hvat.jobsite;

import android.view.View;

import com.solnonia.vtlib.model.impl.JobSite;

final class EditJobSiteClickListener implements View.OnClickListener {

   final JobSite jobSite;
   final JobSiteListFragment.JobSiteCursorAdapter cursorAdapter;

   @Override
   public final void onClick(View view) {
      JobSiteListFragment.startEditJobSiteActivity(cursorAdapter.getFragment(), jobSite);
   }

   EditJobSiteClickListener(JobSiteListFragment.JobSiteCursorAdapter cursorAdapter, JobSite jobSite) {
      this.cursorAdapter = cursorAdapter;
      this.jobSite = jobSite;
   }
}

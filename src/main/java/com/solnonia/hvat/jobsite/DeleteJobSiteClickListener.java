/*
 * Per-row click handler for the delete button that asks the fragment for a confirmation dialog;
 * deletion happens only once that dialog returns a positive result.
 */
package com.solnonia.hvat.jobsite;

import android.view.View;

import com.solnonia.vtlib.model.impl.JobSite;

final class DeleteJobSiteClickListener implements View.OnClickListener {

   final JobSite jobSite;
   final JobSiteListFragment.JobSiteCursorAdapter cursorAdapter;

   @Override
   public final void onClick(View view) {
      cursorAdapter.getFragment().showDeleteConfirmation(jobSite);
   }

   DeleteJobSiteClickListener(JobSiteListFragment.JobSiteCursorAdapter cursorAdapter, JobSite jobSite) {
      this.cursorAdapter = cursorAdapter;
      this.jobSite = jobSite;
   }
}

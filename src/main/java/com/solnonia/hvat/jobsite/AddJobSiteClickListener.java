/*
 * Click handler for the add button; it opens the job site editor with no job site id, through the
 * owning fragment.
 */
package com.solnonia.hvat.jobsite;

import android.view.View;

final class AddJobSiteClickListener implements View.OnClickListener {

   final JobSiteListFragment fragment;

   @Override
   public final void onClick(View view) {
      JobSiteListFragment.startAddJobSiteActivity(fragment);
   }

   AddJobSiteClickListener(JobSiteListFragment fragment) {
      this.fragment = fragment;
   }
}

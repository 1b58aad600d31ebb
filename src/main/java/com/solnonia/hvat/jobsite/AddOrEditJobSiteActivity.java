/*
 * Hosts JobSiteAddOrEditFragment in the content area and passes it the job site ID from the
 * launching intent.
 */
package com.solnonia.hvat.jobsite;

import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;

import com.solnonia.vtlib.util.VtActivity;

public class AddOrEditJobSiteActivity extends VtActivity {
   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      // A missing extra gives 0, which the fragment treats as an ID to look up like any other.
      long jobSiteId = this.getIntent().getLongExtra("jobSiteId", 0L);
      // Adds the fragment only on first creation; after recreation the fragment manager restores
      // it, and adding again would stack a second copy.
      if (this.getSupportFragmentManager().findFragmentById(android.R.id.content) == null) {
         JobSiteAddOrEditFragment fragment = JobSiteAddOrEditFragment.newInstance(jobSiteId);
         FragmentTransaction transaction = this.getSupportFragmentManager().beginTransaction();
         transaction.add(android.R.id.content, fragment);
         transaction.commit();
      }

   }
}

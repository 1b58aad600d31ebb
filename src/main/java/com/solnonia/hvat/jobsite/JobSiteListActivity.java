/*
 * Hosts JobSiteListFragment in the content area, adding it only when no fragment is already
 * present there.
 */
package com.solnonia.hvat.jobsite;

import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;

import com.solnonia.vtlib.util.VtActivity;

public class JobSiteListActivity extends VtActivity {
   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      // After recreation the fragment manager restores the existing fragment, so this check
      // prevents adding a second list on top of it.
      if (this.getSupportFragmentManager().findFragmentById(android.R.id.content) == null) {
         JobSiteListFragment fragment = JobSiteListFragment.companion.newInstance();
         FragmentTransaction transaction = this.getSupportFragmentManager().beginTransaction();
         transaction.add(android.R.id.content, fragment);
         transaction.commit();
      }

   }
}

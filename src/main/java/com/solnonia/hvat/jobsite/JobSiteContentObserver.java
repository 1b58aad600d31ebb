/*
 * Watches the user table while the fragment is resumed. On any change it recomputes whether the
 * current user is an account or user admin, stores that flag on the fragment and shows or hides
 * the add button to match.
 */
package com.solnonia.hvat.jobsite;

import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.view.View;

public final class JobSiteContentObserver extends ContentObserver {

   final JobSiteListFragment fragment;

   @Override
   public void onChange(boolean selfChange, Uri uri) {
      boolean canManage = JobSiteListFragment.getUserUtils(fragment).isAccountOrUserAdmin(fragment.getUserServerId());
      JobSiteListFragment.setCanManageJobSites(fragment, canManage);
      JobSiteListFragment.getAddJobSiteButton(fragment).setVisibility(JobSiteListFragment.getCanManageJobSites(fragment) ? View.VISIBLE : View.GONE);
   }

   @Override
   public void onChange(boolean selfChange) {
      // Delegates to the Uri overload, since the handler ignores which row changed.
      this.onChange(selfChange, null);
   }

   JobSiteContentObserver(JobSiteListFragment fragment, Handler handler) {
      super(handler);
      this.fragment = fragment;
   }
}

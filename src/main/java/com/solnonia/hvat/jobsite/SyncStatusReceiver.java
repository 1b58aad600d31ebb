/*
 * Updates the job site list's sync indicator from local sync broadcasts. Events for other object
 * types are ignored. A starting event switches to the loading state, while a completed, timed-out
 * or cancelled event switches to the empty message. Every event that passes the filter, except
 * starting, also stamps the current time into the date view.
 */
package com.solnonia.hvat.jobsite;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.request.SyncObjectType;

import com.solnonia.vtlib.util.DateTimeViewBinder;

import kotlin.text.StringsKt;

import org.joda.time.DateTime;

public final class SyncStatusReceiver extends BroadcastReceiver {

   final JobSiteListFragment fragment;

   @Override
   public void onReceive(Context context, Intent intent) {
      // A missing extra yields null, which matches neither name, so such broadcasts are dropped as
      // well.
      String syncObj = intent.getStringExtra(SyncObjectType.Companion.getExtraKey());
      // Only sync events for job sites or for everything concern this list
      if (!StringsKt.equals(SyncObjectType.JOB_SITE.getServName(), syncObj, true)
            && !StringsKt.equals(SyncObjectType.ALL.getServName(), syncObj, true)) {
         return;
      }

      String action = intent.getAction();
      if (action != null) {
         switch (action) {
            case "com.solnonia.vtlib.ACTION_SYNC_REQUEST_COMPLETED":
               JobSiteListFragment.showEmptyState(fragment);
               break;
            case "com.solnonia.vtlib.ACTION_SYNC_REQUEST_STARTING":
               JobSiteListFragment.showLoadingState(fragment);
               // Returns early, so the date view is not updated when a sync starts.
               return;
            case "com.solnonia.vtlib.ACTION_SYNC_REQUEST_TIMEOUT":
               JobSiteListFragment.showEmptyState(fragment);
               break;
            case "com.solnonia.vtlib.ACTION_SYNC_REQUEST_CANCELLED":
               JobSiteListFragment.showEmptyState(fragment);
               break;
            default:
               break;
         }
      }

      // A null or unknown action reaches this line without changing the state; the current time is
      // formatted with the user's preferences.
      DateTimeViewBinder.setFormattedDate(JobSiteListFragment.getSelectedDateTextView(fragment), fragment.getUserPrefs(), DateTime.now());
   }

   SyncStatusReceiver(JobSiteListFragment fragment) {
      this.fragment = fragment;
   }
}

/*
 * Keeps the work order editor's refresh indicator in step with sync broadcasts. Only intents whose
 * object type extra matches work order, user or all syncs are handled. A starting action shows
 * progress and stops there. Completed, cancelled or timed-out actions hide the progress and then
 * stamp the fragment's date view with the current time.
 */
package com.solnonia.hvat.workorder;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.request.SyncObjectType;

import com.solnonia.vtlib.util.DateTimeViewBinder;

import org.joda.time.DateTime;

/**
 * Listen for work order, user and full sync events.
 */
class DetailSyncReceiver extends BroadcastReceiver {

    final WorkOrderAddOrEditFragment fragment;

    DetailSyncReceiver(WorkOrderAddOrEditFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
    	String object = intent.getStringExtra(SyncObjectType.Companion.getExtraKey());
        // The comparison ignores case; a missing extra gives null, which matches none and drops
        // the intent.
        if (!(SyncObjectType.WORK_ORDER.getServName().equalsIgnoreCase(object) ||
                SyncObjectType.USER.getServName().equalsIgnoreCase(object) ||
                SyncObjectType.ALL.getServName().equalsIgnoreCase(object))) return;

    	String action = intent.getAction();
    	if ("com.solnonia.vtlib.ACTION_SYNC_REQUEST_STARTING".equals(action)) {
            fragment.showRefreshProgress();
            return;

        } else if ("com.solnonia.vtlib.ACTION_SYNC_REQUEST_COMPLETED".equals(action) ||
    			"com.solnonia.vtlib.ACTION_SYNC_REQUEST_CANCELLED".equals(action) ||
    			"com.solnonia.vtlib.ACTION_SYNC_REQUEST_TIMEOUT".equals(action)) {
            fragment.hideRefreshProgress();
        }
    	// Any other action of a matching type also reaches here, updating the date without
    	// touching the progress indicator.
    	DateTimeViewBinder.setFormattedDate(fragment.selectedDateView, fragment.getUserPrefs(), DateTime.now());
    }
}

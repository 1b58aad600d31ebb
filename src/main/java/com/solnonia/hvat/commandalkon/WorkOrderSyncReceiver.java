/*
 * Handles local sync-completed broadcasts for CmdMainActivity and refreshes its UI only when the
 * completed sync was for work orders.
 */
package com.solnonia.hvat.commandalkon;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.request.SyncObjectType;

class WorkOrderSyncReceiver extends BroadcastReceiver {

    final CmdMainActivity activity;

    WorkOrderSyncReceiver(CmdMainActivity activity) {
        this.activity = activity;
    }

    @Override public void onReceive(Context context, Intent intent) {
        String syncObjectTypeName = intent.getStringExtra(SyncObjectType.Companion.getExtraKey());

        // The name is compared without case; a missing extra gives null, so no refresh happens.
        if (SyncObjectType.WORK_ORDER.getServName().equalsIgnoreCase(syncObjectTypeName)) {
            activity.refreshUi();
        }
    }
}

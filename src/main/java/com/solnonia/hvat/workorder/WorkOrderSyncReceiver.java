/*
 * Drives the work order list's loading and empty indicators from sync broadcasts. Intents whose
 * object type is not work order, user or all are dropped. A starting action shows the loading
 * indicator and stops. Cancel, timeout, or a completed work order or full sync shows the empty
 * indicator. Every handled intent except starting then stamps the selected date view with the
 * current time.
 */
package com.solnonia.hvat.workorder;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import app.request.SyncObjectType;

import com.solnonia.vtlib.util.DateTimeViewBinder;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import org.joda.time.DateTime;

public final class WorkOrderSyncReceiver extends BroadcastReceiver {
    final WorkOrderListFragment fragment;
    
    @Override
    public void onReceive(Context context, Intent intent) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        Intrinsics.checkParameterIsNotNull(intent, "intent");
        String syncObjectType = intent.getStringExtra(SyncObjectType.Companion.getExtraKey());
        String servName = SyncObjectType.WORK_ORDER.getServName();
        // Starts true and is cleared below for any user sync or any action other than completed.
        boolean completed = true;
        if (!StringsKt.equals(servName, syncObjectType, true)
                && !StringsKt.equals(SyncObjectType.USER.getServName(), syncObjectType, true)
                && !StringsKt.equals(SyncObjectType.ALL.getServName(), syncObjectType, true)) {
            return;
        }
        // A completed user sync does not end the work order refresh
        if (StringsKt.equals(SyncObjectType.USER.getServName(), syncObjectType, true)
                || !Intrinsics.areEqual(intent.getAction(), "com.solnonia.vtlib.ACTION_SYNC_REQUEST_COMPLETED")) {
            completed = false;
        }
        // For example, a starting user sync still shows loading here, because completed plays no
        // part in this check.
        if (Intrinsics.areEqual(intent.getAction(), "com.solnonia.vtlib.ACTION_SYNC_REQUEST_STARTING")) {
            WorkOrderListFragment.showLoadingIndicator(this.fragment);
            return;
        }
        // A completed user sync fails all three tests, so it skips the empty indicator but still
        // updates the date.
        if (Intrinsics.areEqual(intent.getAction(), "com.solnonia.vtlib.ACTION_SYNC_REQUEST_CANCELLED")
                || Intrinsics.areEqual(intent.getAction(), "com.solnonia.vtlib.ACTION_SYNC_REQUEST_TIMEOUT")
                || completed) {
            WorkOrderListFragment.showEmptyIndicator(this.fragment);
        }
        TextView selectedDateView = WorkOrderListFragment.getSelectedDateView(this.fragment);
        // A null date view throws NullPointerException instead of formatting the date.
        if (selectedDateView == null) {
            Intrinsics.throwNpe();
            throw null;
        }
        DateTimeViewBinder.setFormattedDate(selectedDateView, this.fragment.getUserPrefs(), DateTime.now());
    }

    WorkOrderSyncReceiver(WorkOrderListFragment fragment) {
        super();
        this.fragment = fragment;
    }
}

/*
 * Watches the work order table for CmdMainActivity: it loads an order when none is held, clears
 * the held one when it no longer exists in the store, then refreshes the UI.
 */
package com.solnonia.hvat.commandalkon;

import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;

import com.solnonia.vtlib.provider.VtContract;

class WorkOrderObserver extends ContentObserver {

    final CmdMainActivity activity;

    WorkOrderObserver(CmdMainActivity activity, Handler handler) {
        super(handler);
        this.activity = activity;
    }

    @Override public void onChange(boolean selfChange, Uri uri) {
        if (activity.workOrder == null) {
            activity.loadWorkOrder();
        } else {
            // A held order that has been removed from the store is dropped, so the address and
            // buttons stop showing it.
            if (activity.workOrderStore.findById(activity.workOrder.getId()) == null) {
                activity.workOrder = null;
            }
        }

        activity.refreshUi();
    }

    @Override public void onChange(boolean selfChange) {
        // The two-argument handler does not read the URI, so the one passed here has no effect.
        onChange(selfChange, VtContract.UserTable.accessor.getUri());
    }
}

/*
 * Reacts to content changes for the work order list. A change to the job site table URI restarts
 * loader 1 with the fragment as its callbacks. Any other URI, including null, rechecks whether the
 * current user may add work orders and shows or hides the add button to match.
 */
package com.solnonia.hvat.workorder;

import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.view.View;

import com.solnonia.vtlib.provider.VtContract;

import kotlin.jvm.internal.Intrinsics;

public final class WorkOrderListObserver extends ContentObserver {
    final WorkOrderListFragment fragment;
    
    @Override
    public void onChange(boolean selfChange, Uri uri) {
        if (Intrinsics.areEqual(uri, VtContract.JobsiteTable.getUri())) {
            Intrinsics.checkExpressionValueIsNotNull(this.fragment.getLoaderManager().restartLoader(1, null, this.fragment), "loaderManager.restartLoa\u2026is@WorkOrderListFragment)");
        } else {
            WorkOrderListFragment.setCanAddWorkOrders(this.fragment, WorkOrderListFragment.getUserUtils(fragment).canAddWorkOrders(fragment.getUserServerId()));
            WorkOrderListFragment.getAddNewWorkOrderButton(fragment).setVisibility(WorkOrderListFragment.isCanAddWorkOrders(fragment) ? View.VISIBLE : View.GONE);
        }
    }
    
    @Override
    public void onChange(boolean selfChange) {
        // This callback has no URI, so it goes down the null branch, which refreshes the add
        // permission rather than the loader.
        onChange(selfChange, null);
    }

    /**
     * The handler passed to super decides which thread onChange is delivered on.
     */
    WorkOrderListObserver(WorkOrderListFragment fragment, Handler handler) {
        super(handler);
        this.fragment = fragment;
    }
}

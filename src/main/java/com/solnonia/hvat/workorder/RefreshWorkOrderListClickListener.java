/*
 * Despite the class name, a click opens a new work order through the list fragment's
 * openNewWorkOrder.
 */
package com.solnonia.hvat.workorder;

import android.view.View;

final class RefreshWorkOrderListClickListener implements View.OnClickListener {
    
    final WorkOrderListFragment fragment;
    
    @Override
    public final void onClick(View view) {
        WorkOrderListFragment.openNewWorkOrder(fragment);
    }

    RefreshWorkOrderListClickListener(WorkOrderListFragment fragment) {
        this.fragment = fragment;
    }
}

/*
 * On tap, records the work order as assigned through the adapter, then starts check-in for it
 * through the list fragment.
 */
package com.solnonia.hvat.workorder;

import android.view.View;

import com.solnonia.vtlib.model.impl.WorkOrder;

final class WorkOrderActionClickListener implements View.OnClickListener {
    
    final WorkOrderListFragment.WorkOrderCursorAdapter holder;
    final WorkOrder workOrder;
    
    @Override
    public final void onClick(View view) {
        // The assignment is recorded before check-in opens, in the same order the status and
        // navigate listeners use.
        WorkOrderListFragment.WorkOrderCursorAdapter.onOrderAssigned(this.holder, workOrder);
        WorkOrderListFragment.startCheckIn(this.holder.this$0, workOrder);
    }

    WorkOrderActionClickListener(WorkOrderListFragment.WorkOrderCursorAdapter holder, WorkOrder workOrder) {
        this.holder = holder;
        this.workOrder = workOrder;
    }
}

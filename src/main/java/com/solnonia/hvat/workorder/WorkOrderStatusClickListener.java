/*
 * On a tap on the status, records the work order as assigned through the adapter, then opens it
 * for editing through the list fragment.
 */
package com.solnonia.hvat.workorder;

import android.view.View;

import com.solnonia.vtlib.model.impl.WorkOrder;

final class WorkOrderStatusClickListener implements View.OnClickListener {
    
    final WorkOrderListFragment.WorkOrderCursorAdapter holder;
    final WorkOrder workOrder;
    
    @Override
    public final void onClick(View view) {
        // The assignment is recorded first, the same order the action and navigate listeners use.
        WorkOrderListFragment.WorkOrderCursorAdapter.onOrderAssigned(this.holder, workOrder);
        WorkOrderListFragment.editWorkOrder(this.holder.this$0, workOrder);
    }

    WorkOrderStatusClickListener(WorkOrderListFragment.WorkOrderCursorAdapter holder, WorkOrder workOrder) {
        this.holder = holder;
        this.workOrder = workOrder;
    }
}

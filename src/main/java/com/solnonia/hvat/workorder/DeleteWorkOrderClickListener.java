/*
 * Opens a confirmation dialog for deleting the bound work order, shown through the list fragment's
 * fragment manager under the tag ConfirmWorkOrderDelete.
 */
package com.solnonia.hvat.workorder;

import android.view.View;

import com.solnonia.vtlib.model.impl.WorkOrder;

final class DeleteWorkOrderClickListener implements View.OnClickListener {
    
    final WorkOrderListFragment.WorkOrderCursorAdapter holder;
    final WorkOrder workOrder;
    
    @Override
    public final void onClick(View view) {
        // requireFragmentManager throws if the fragment is no longer attached when the click
        // arrives.
        WorkOrderListFragment.DeleteWorkOrderDialog.Companion.deleteWorkOrder(workOrder).show(this.holder.this$0.requireFragmentManager(), "ConfirmWorkOrderDelete");
    }

    DeleteWorkOrderClickListener(WorkOrderListFragment.WorkOrderCursorAdapter holder, WorkOrder workOrder) {
        this.holder = holder;
        this.workOrder = workOrder;
    }
}

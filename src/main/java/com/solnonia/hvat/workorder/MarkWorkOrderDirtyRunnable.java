/*
 * Reloads the work order by id from the list fragment's database helper rather than using the
 * adapter's instance. It then changes the view time and REST state and writes the reloaded copy
 * back. The update therefore carries the stored fields plus these two changes.
 */
package com.solnonia.hvat.workorder;

import com.solnonia.hos.model.IModel;
import com.solnonia.hos.model.impl.RestState;
import com.solnonia.vtlib.model.impl.WorkOrder;

import kotlin.jvm.internal.Intrinsics;

import org.joda.time.DateTime;

/**
 * Stamps the work order's view time with now and marks it dirty.
 */

final class MarkWorkOrderDirtyRunnable implements Runnable {
    
    final WorkOrderListFragment.WorkOrderCursorAdapter holder;
    final WorkOrder workOrder;
    
    @Override
    public final void run() {
        IModel model = WorkOrderListFragment.getWorkOrderDbHelper(this.holder.this$0).getById(workOrder.getId());
        // A missing row throws NullPointerException, so no update is written for it.
        if (model == null) {
            Intrinsics.throwNpe();
        }
        WorkOrder workOrder = (WorkOrder) model;
        DateTime now = DateTime.now();
        Intrinsics.checkExpressionValueIsNotNull(now, "DateTime.now()");
        workOrder.setViewTimeStamp(now);
        // DIRTY flags the row as changed locally and keeps it apart from rows already in step.
        workOrder.setRestState(RestState.DIRTY);
        WorkOrderListFragment.getWorkOrderDbHelper(this.holder.this$0).update(workOrder);
    }

    MarkWorkOrderDirtyRunnable(WorkOrderListFragment.WorkOrderCursorAdapter holder, WorkOrder workOrder) {
        this.holder = holder;
        this.workOrder = workOrder;
    }
}

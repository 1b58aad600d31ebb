/*
 * Records check-in and check-out times for work orders, stored as epoch milliseconds with the
 * user's email and the work order's local id. The queries treat a row as open when check_in is
 * above 0 and check_out equals 0. findOpenCheckInOut searches across all work orders, while
 * findByWorkOrder and findOpenByWorkOrder limit the search to one work order.
 */
package com.solnonia.vtlib.provider.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.solnonia.vtlib.model.impl.WorkOrder;
import com.solnonia.vtlib.model.impl.WorkOrderCheckInOut;
import com.solnonia.vtlib.provider.VtContract;

import java.util.List;

public final class WorkOrderCheckInOutProvider extends BaseDao<WorkOrderCheckInOut> {

    public WorkOrderCheckInOutProvider(Context context) {
        super(context, VtContract.WorkorderCheckTable.accessor.getUri(),
                VtContract.WorkorderCheckTable.accessor.getColumns());
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(context, "context");
    }

    /**
     * Looks for an open row across every work order and returns what readSingle makes of the
     * cursor.
     */
    public final WorkOrderCheckInOut findOpenCheckInOut() {
        Cursor cursor = getDoNotNotify().query(VtContract.WorkorderCheckTable.accessor.getUri(), null,
                "check_in > ? AND check_out = ?", new String[]{"0", "0"}, null);
        return readSingle(cursor);
    }

    @Override
    public WorkOrderCheckInOut fromCursor(Cursor c) {
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(c, "cursor");
        WorkOrderCheckInOut workOrderCheckInOut = new WorkOrderCheckInOut();

        workOrderCheckInOut.setId(c.getLong(c.getColumnIndex("_id")));
        workOrderCheckInOut.setCheckInTime(getDateTime(c, "check_in"));
        workOrderCheckInOut.setCheckOutTime(getDateTime(c, "check_out"));
        workOrderCheckInOut.setUserEmail(c.getString(c.getColumnIndex("user_email")));
        workOrderCheckInOut.setWorkOrderId(c.getLong(c.getColumnIndex("workorder_id")));

        return workOrderCheckInOut;
    }

    /**
     * Lists all rows for the work order's local id, oldest check-in first.
     */
    public final List<WorkOrderCheckInOut> findByWorkOrder(WorkOrder workOrder) {
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(workOrder, "workOrder");
        Cursor cursor = getDoNotNotify().query(VtContract.WorkorderCheckTable.accessor.getUri(),
                null, "workorder_id=?",
                new String[]{String.valueOf(workOrder.getId())}, "check_in ASC");
        return readListAndClose(cursor);
    }

    @Override
    public ContentValues toContentValues(WorkOrderCheckInOut model) {
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(model, "model");
        ContentValues contentValues = new ContentValues();

        contentValues.put("check_in", model.getCheckInTime().getMillis());
        contentValues.put("check_out", model.getCheckOutTime().getMillis());
        contentValues.put("user_email", model.getUserEmail());
        contentValues.put("workorder_id", model.getWorkOrderId());

        return contentValues;
    }

    /**
     * Same open test as findOpenCheckInOut but limited to one work order; sorting by check_in
     * ascending puts the earliest open check-in first.
     */
    public final WorkOrderCheckInOut findOpenByWorkOrder(WorkOrder workOrder) {
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(workOrder, "workOrder");
        Cursor cursor = getDoNotNotify().query(VtContract.WorkorderCheckTable.accessor.getUri(), null,
                "workorder_id = ? AND check_in > 0 AND check_out = 0",
                new String[]{String.valueOf(workOrder.getId())}, "check_in ASC");
        return readSingle(cursor);
    }
}

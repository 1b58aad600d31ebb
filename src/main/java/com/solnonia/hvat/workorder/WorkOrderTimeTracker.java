/*
 * Keeps time on work orders through check-in records: each check-in inserts a record, each
 * check-out stamps the latest record, and a record with no check-out counts as open. A work
 * order's stored total time worked grows at each check-out, while getTimeWorked adds the running
 * open period on top. Every change to a work order goes through saveWorkOrder, which marks it
 * DIRTY before updating it. getActiveWorkOrder looks for an open record across all work orders.
 */
package com.solnonia.hvat.workorder;

import com.solnonia.hos.model.impl.RestState;
import com.solnonia.vtlib.model.IUserPreferenceUtil;
import com.solnonia.vtlib.model.impl.WorkOrder;
import com.solnonia.vtlib.model.impl.WorkOrderCheckInOut;
import com.solnonia.vtlib.provider.dao.WorkOrderCheckInOutProvider;
import com.solnonia.vtlib.provider.dao.WorkOrderProvider;

import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.Duration;

public class WorkOrderTimeTracker {

    private final WorkOrderProvider workOrderDao;
    private final WorkOrderCheckInOutProvider checkInOutDao;

    public WorkOrderTimeTracker(WorkOrderProvider workOrderDao, WorkOrderCheckInOutProvider checkInOutDao) {
        this.workOrderDao = workOrderDao;
        this.checkInOutDao = checkInOutDao;
    }

    private void saveWorkOrder(WorkOrder workOrder) {
        workOrder.setRestState(RestState.DIRTY);
        workOrderDao.update(workOrder);
    }

    public void checkIn(WorkOrder workOrder, String username) {
        WorkOrderCheckInOut checkDateInDate = new WorkOrderCheckInOut();
        DateTime checkTime = DateTime.now();
        checkDateInDate.setCheckInTime(checkTime);
        checkDateInDate.setWorkOrderId(workOrder.getId());
        checkDateInDate.setUserEmail(username);
        checkInOutDao.insert(checkDateInDate);

        // First check-in sets the actual start time
        if (workOrder.getActualStartTime().getMillis() == 0) {
            workOrder.setActualStartTime(DateTime.now());
        }
        saveWorkOrder(workOrder);
    }

    /**
     * Any open check-in is closed first, so its time is added before the completed time is set.
     */
    public void finishWorkOrder(WorkOrder workOrder) {
        if (isCheckedIn(workOrder)) {
            checkOut(workOrder);
        }

        workOrder.setCompletedTime(DateTime.now());
        saveWorkOrder(workOrder);
    }

    /**
     * Takes the last record in the order the DAO returns them, or null when the work order has
     * none.
     */
    public WorkOrderCheckInOut getLastCheckInOut(WorkOrder workOrder) {
        List<WorkOrderCheckInOut> checkInOutList = checkInOutDao.findByWorkOrder(workOrder);
        int checkInOutListSize = checkInOutList.size();
        WorkOrderCheckInOut checkInModel = null;
        if (checkInOutListSize > 0) {
            checkInModel = checkInOutList.get(checkInOutListSize - 1);
        }

        return checkInModel;
    }

    public boolean isCheckedIn(WorkOrder workOrder) {
        WorkOrderCheckInOut checkInOutModel = checkInOutDao.findOpenByWorkOrder(workOrder);
        return checkInOutModel != null;
    }

    /**
     * Returns the stored total plus the open period up to now. For example, 2 h stored plus an
     * open check-in from 10:00, read at 10:30, gives 2 h 30 min. Without an open record, the
     * stored total is returned unchanged.
     */
    public Duration getTimeWorked(WorkOrder workOrder) {
        WorkOrderCheckInOut checkInOutModel = checkInOutDao.findOpenByWorkOrder(workOrder);
        Duration totalTimeWorked = workOrder.getTotalTimeWorked();

        if (checkInOutModel != null) {
            Duration openDuration = new Duration(checkInOutModel.getCheckInTime(), DateTime.now());
            totalTimeWorked = totalTimeWorked.plus(openDuration);
        }

        return totalTimeWorked;
    }

    public void checkOutActiveOrder() {
        WorkOrder activeWorkOrder = getActiveWorkOrder();
        if (activeWorkOrder != null) {
            checkOut(activeWorkOrder);
        }
    }

    /**
     * Stamps the latest record with the current time and adds its length to the total. For
     * example, in at 09:00 and out at 09:45 with 1 h stored gives 1 h 45 min and a stop time of
     * 09:45.
     */
    public void checkOut(WorkOrder workOrder) {
        WorkOrderCheckInOut checkInOutModel = getLastCheckInOut(workOrder);
        checkInOutModel.setCheckOutTime(DateTime.now());
        checkInOutDao.update(checkInOutModel);

        Duration openDuration = new Duration(checkInOutModel.getCheckInTime(), checkInOutModel.getCheckOutTime());
        Duration totalTimeWorked = workOrder.getTotalTimeWorked();
        totalTimeWorked = totalTimeWorked.plus(openDuration);

        workOrder.setActualStopTime(checkInOutModel.getCheckOutTime());
        workOrder.setTotalTimeWorked(totalTimeWorked);
        saveWorkOrder(workOrder);
    }

    /**
     * Returns the work order of the open record found across all work orders, or null when none is
     * open.
     */
    public WorkOrder getActiveWorkOrder() {
        WorkOrderCheckInOut checkInOutModel = checkInOutDao.findOpenCheckInOut();
        WorkOrder workOrder = null;

        if (checkInOutModel != null) {
            workOrder = workOrderDao.findById(checkInOutModel.getWorkOrderId());
        }
        return workOrder;
    }

    /**
     * Picks the first incomplete work order for the user id from the last sync, or null when there
     * are none.
     */
    public WorkOrder getWorkOrderForUser(IUserPreferenceUtil userPreferenceUtil) {
        List<WorkOrder> workOrderList = workOrderDao.findIncompleteByUserId(userPreferenceUtil.getLastSyncId());
        return workOrderList.isEmpty() ? null : workOrderList.get(0);
    }
}

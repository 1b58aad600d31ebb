/*
 * Records one user's check-in and check-out on a work order, tied to the order id and the user's
 * email.
 */
package com.solnonia.vtlib.model.impl;

import java.io.Serializable;

import kotlin.jvm.internal.Intrinsics;

import org.joda.time.DateTime;

public final class WorkOrderCheckInOut extends Model implements Serializable {

    private String userEmail;
    private long workOrderId;
    /**
     * Both times start at the epoch to mean "not yet checked in or out". Their setters reject
     * null, so these fields are never null.
     */
    private DateTime checkInTime = new DateTime(0);
    private DateTime checkOutTime = new DateTime(0);

    public final void setUserEmail(String userEmail) {
        this.userEmail = userEmail;
    }

    public final void setWorkOrderId(long workOrderId) {
        this.workOrderId = workOrderId;
    }

    public final void setCheckInTime(DateTime dateTime) {
        Intrinsics.checkParameterIsNotNull(dateTime, "<set-?>");
        this.checkInTime = dateTime;
    }

    public final void setCheckOutTime(DateTime dateTime) {
        Intrinsics.checkParameterIsNotNull(dateTime, "<set-?>");
        this.checkOutTime = dateTime;
    }

    public final DateTime getCheckInTime() {
        return this.checkInTime;
    }

    public final DateTime getCheckOutTime() {
        return this.checkOutTime;
    }

    public final String getUserEmail() {
        return this.userEmail;
    }

    public final long getWorkOrderId() {
        return this.workOrderId;
    }

}

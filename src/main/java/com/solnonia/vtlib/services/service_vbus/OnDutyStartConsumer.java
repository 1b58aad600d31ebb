/*
 * Holds a fixed on-duty start time and reacts to Long ticks. On each tick it asks
 * VbusCacheProcessing.checkDrivingAt whether driving applies at that stored time, and if so it
 * triggers going on duty at the same time. The tick value itself is never read.
 */
package com.solnonia.vtlib.services.service_vbus;

import kotlin.jvm.internal.Intrinsics;

import org.joda.time.DateTime;

final class OnDutyStartConsumer<T> implements io.reactivex.functions.Consumer<Long> {
    final DateTime onDutyStartTime;
    final VbusCacheProcessing service;

    OnDutyStartConsumer(VbusCacheProcessing vbusCacheProcessing, DateTime dateTime) {
        this.service = vbusCacheProcessing;
        this.onDutyStartTime = dateTime;
    }

    @Override
    public final void accept(Long l) {
        VbusCacheProcessing vbusCacheProcessing = this.service;
        DateTime dateTime = this.onDutyStartTime;
        Intrinsics.checkExpressionValueIsNotNull(dateTime, "onDutyStartTime");
        // Both the check and the trigger use the one stored time, so every tick re-tests the same
        // moment rather than the current time.
        if (VbusCacheProcessing.checkDrivingAt(vbusCacheProcessing, dateTime)) {
            VbusCacheProcessing dutyProcessing = this.service;
            DateTime dutyStartTime = this.onDutyStartTime;
            Intrinsics.checkExpressionValueIsNotNull(dutyStartTime, "onDutyStartTime");
            VbusCacheProcessing.triggerGoOnDuty(dutyProcessing, dutyStartTime);
        }
    }
}

/*
 * Decides, for each VbusData item, whether the vehicle has stood still long enough to go on duty.
 * It compares the item's timestamp with the timestamp of the latest cached VbusData in
 * VbusCacheProcessing, which VbusDataConsumer keeps up to date.
 */
package com.solnonia.vtlib.services.service_vbus;

import com.solnonia.vtlib.model.impl.VbusData;

import kotlin.jvm.internal.Intrinsics;

import org.joda.time.DateTime;
import org.joda.time.Duration;

final class StationaryTimeoutConsumer<T> implements io.reactivex.functions.Consumer<VbusData> {
    final VbusCacheProcessing service;

    StationaryTimeoutConsumer(VbusCacheProcessing vbusCacheProcessing) {
        this.service = vbusCacheProcessing;
    }

    @Override
    public final void accept(VbusData vbusData) {
        DateTime latestTime = VbusCacheProcessing.getLatestVbusData(this.service).getTimestamp();
        // With no cached timestamp there is nothing to measure from, so the item is ignored.
        if (latestTime != null) {
            // Stationary timeout plus one minute of margin
            Duration plus = VbusCacheProcessing.getDevicePrefs(this.service).getVehicleStationaryTimeoutSeconds().plus(Duration.standardMinutes(1));
            DateTime onDutyTime = latestTime.plus(plus);
            VbusCacheProcessing vbusCacheProcessing = this.service;
            Intrinsics.checkExpressionValueIsNotNull(onDutyTime, "onDutyTime");
            // Two conditions must both hold. Driving must apply at the computed on-duty time, and
            // the gap from the cached time to this item must be at least the timeout plus the
            // margin. Example: a 300 second timeout gives 6 minutes; with the cached time t, the
            // on-duty time is t plus 6 minutes, and an item stamped t plus 5 minutes fails the gap
            // test.
            if (VbusCacheProcessing.checkDrivingAt(vbusCacheProcessing, onDutyTime) && new Duration(latestTime, vbusData.getTimestamp()).compareTo(plus) >= 0) {
                VbusCacheProcessing.triggerGoOnDuty(this.service, onDutyTime);
            }
        }
    }
}

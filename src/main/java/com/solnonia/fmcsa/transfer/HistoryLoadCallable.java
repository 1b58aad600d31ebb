/*
 * Builds the list of vehicles that the selection dialog offers, using driver history from the
 * current duty cycle. It reads today's cycle length from the HOS algorithm and collects the
 * histories from that many days back until now. It then resolves those histories to assets and
 * stores them on the dialog, with one selection flag per entry. It always returns true, so the
 * result only signals that the work is done.
 */
package com.solnonia.fmcsa.transfer;

import com.solnonia.hos.model.IDriverHistory;
import com.solnonia.vtlib.model.IHosAlgorithm;
import com.solnonia.vtlib.util.HistoryUtils;

import java.util.List;
import java.util.concurrent.Callable;

import org.joda.time.DateTime;
import org.joda.time.Days;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

final class HistoryLoadCallable implements Callable<Boolean> {

    final VehicleSelectionDialog fragment;

    HistoryLoadCallable(VehicleSelectionDialog vehicleSelectionDialog) {
        this.fragment = vehicleSelectionDialog;
    }

    @Override
    public final Boolean call() {
        DateTime instant = DateTime.now();
        IHosAlgorithm hos = this.fragment.getHosAlg();
        Intrinsics.checkExpressionValueIsNotNull(instant, "instant");
        Days daysToPreserve = hos.getDailyAt(instant).getDriveLimits(this.fragment.getHosAlg().getCountry()).getCycleDays();
        // For a cycle of 8 days, the window starts at midnight 8 days before today and ends at the
        // current instant.
        DateTime beginTime = instant.withTimeAtStartOfDay().minusDays(daysToPreserve.getDays());
        HistoryUtils.Companion companion = HistoryUtils.Companion;
        List<IDriverHistory> history = this.fragment.getHosAlg().getHistory();
        Intrinsics.checkExpressionValueIsNotNull(beginTime, "beginTime");
        VehicleSelectionDialog.setAssets(this.fragment, CollectionsKt.toMutableList(VehicleSelectionDialog.resolveAssets(this.fragment, HistoryUtils.getHistoriesBetween(history, beginTime, instant))));
        // A combined all-vehicles entry is placed first only when more than one asset was found,
        // so a single vehicle is listed on its own.
        if (VehicleSelectionDialog.getAssets(this.fragment).size() > 1) {
            VehicleSelectionDialog.getAssets(this.fragment).add(0, VehicleSelectionDialog.getAllVehicles(this.fragment));
        }
        // The flags are created all false and sized after the insert, so index i matches asset i,
        // including the all-vehicles entry.
        VehicleSelectionDialog.setSelectedFlags(this.fragment, new boolean[VehicleSelectionDialog.getAssets(this.fragment).size()]);
        return Boolean.valueOf(true);
    }
}

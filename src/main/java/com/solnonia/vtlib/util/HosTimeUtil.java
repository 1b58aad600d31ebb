/*
 * Derives hours-of-service time figures from an IHosAlgorithm: available and remaining
 * personal-use time, combined on-duty and driving time over a range, and the first recordable
 * history time inside a range. It keeps no state, and its one instance is reached through
 * INSTANCE.
 */
package com.solnonia.vtlib.util;

import app.history.summary.DutySummary;

import com.solnonia.hos.model.IDriverDaily;
import com.solnonia.vtlib.model.IHosAlgorithm;

import java.util.Iterator;

import org.joda.time.DateTime;
import org.joda.time.Duration;
import org.joda.time.Interval;

public final class HosTimeUtil {
    public static final HosTimeUtil INSTANCE;

    public final Duration getAvailableDuration(IHosAlgorithm hosAlg, DateTime instant) {
        IDriverDaily daily = hosAlg.getDailyAt(instant);
        // Measured at the daily's signed time, not at instant; instant only picks which daily is
        // used.
        return hosAlg.getPersonalUseSpan(daily.getSignedTime(), daily).getAvailableTime();
    }

    public final Duration getTotalOnDutyAndDriveTime(IHosAlgorithm hosAlg, DateTime beginTime, DateTime endTime) {
        DutySummary hosSum = new DutySummary(hosAlg.getHistory(), beginTime, endTime);
        return hosSum.getOnDutyTime().plus(hosSum.getDriveTime());
    }

    public final Duration getRemainingTime(IHosAlgorithm hosAlg, DateTime instant) {
        return hosAlg.getPersonalUseSpan(instant, hosAlg.getDailyAt(instant)).getRemainingTime();
    }

    // First time of the filtered histories that lies inside [beginTime, endTime), or null
    public final DateTime findFirstTimeInRange(IHosAlgorithm hosAlg, DateTime beginTime, DateTime endTime) {
        // Lazily takes the histories between the bounds, keeps those DriverHistoryFilter accepts
        // and maps them to timestamps through DriverHistoryTimestamp, dropping nulls.
        Iterator recordableTimes = kotlin.sequences.SequencesKt.mapNotNull(kotlin.sequences.SequencesKt.filter(kotlin.collections.CollectionsKt.asSequence((Iterable) HistoryUtils.Companion.getHistoriesBetween$default(HistoryUtils.Companion, hosAlg.getHistory(), beginTime, endTime, false, false, 24, null)), DriverHistoryFilter.INSTANCE), DriverHistoryTimestamp.INSTANCE).iterator();

        DateTime time;
        do {
            if (!recordableTimes.hasNext()) {
                return null;
            }
            time = (DateTime) recordableTimes.next();

        } while (!(new Interval(beginTime, endTime)).contains(time));
        return time;
    }

    private HosTimeUtil() {
    }

    static {
        HosTimeUtil instance = new HosTimeUtil();
        INSTANCE = instance;
    }
}

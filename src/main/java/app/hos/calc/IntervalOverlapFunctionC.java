/*
 * Kotlin function object returning the overlap of its argument with the captured interval.
 */
package app.hos.calc;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

import org.joda.time.Interval;

final class IntervalOverlapFunctionC extends Lambda<Interval> implements Function1<Interval, Interval> {
    final Interval interval;

    @Override
    public final Interval invoke(Interval interval) {
        // Disjoint inputs yield null from Joda's overlap; abutting intervals count as disjoint, so
        // they yield null too.
        return interval.overlap(this.interval);
    }

    IntervalOverlapFunctionC(Interval interval) {
        super(1);
        this.interval = interval;
    }
}

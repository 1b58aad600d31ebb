/*
 * Kotlin predicate that tests whether a Joda interval overlaps the one captured at construction;
 * invoke boxes the boolean from overlaps for untyped Function1 callers.
 */
package app.hos.calc;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

import org.joda.time.Interval;

final class IntervalOverlapsPredicate extends Lambda implements Function1 {
    final Interval interval;

    // Untyped entry point required by Function1
    @Override
    public Object invoke(Object o) {
        return overlaps((Interval) o);
    }

    public final boolean overlaps(Interval interval) {
        // Joda excludes the end instant, so intervals that only touch end to start give false.
        return interval.overlaps(this.interval);
    }

    IntervalOverlapsPredicate(Interval interval) {
        super(1);
        this.interval = interval;
    }
}

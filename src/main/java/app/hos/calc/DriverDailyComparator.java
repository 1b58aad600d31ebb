/*
 * Supplies a comparator that casts both arguments to IDriverDaily and compares their local dates
 * with the operands swapped.
 */
package app.hos.calc;

import com.solnonia.hos.model.IDriverDaily;

import java.util.Comparator;

import kotlin.comparisons.ComparisonsKt;

// Orders driver dailies by descending local date.
public final class DriverDailyComparator<T> implements Comparator<T> {
    @Override
    public final int compare(T t, T t2) {
        // Passing t2 first reverses the natural order; compareValues ranks null below any value,
        // so dailies without a date sort last.
        return ComparisonsKt.compareValues(((IDriverDaily) t2).getLocalDate(), ((IDriverDaily) t).getLocalDate());
    }
}

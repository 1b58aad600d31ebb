/*
 * Predicate holding one DateTime that accepts a history entry when the entry's event time compares
 * less than it; the test is the same as in BeforeTimeFilter.
 */
package app.history.filter;

import com.solnonia.hos.model.IDriverHistory;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

import org.joda.time.DateTime;

final class BeforeTimeFilter3 extends Lambda<Boolean> implements Function1<IDriverHistory, Boolean> {
    final DateTime time;

    @Override
    public Boolean invoke(IDriverHistory iDriverHistory) {
        return endsBefore(iDriverHistory);
    }

    public final boolean endsBefore(IDriverHistory iDriverHistory) {
        // An event time equal to the cutoff gives false.
        return iDriverHistory.getEventTime().compareTo(this.time) < 0;
    }

    BeforeTimeFilter3(DateTime dateTime) {
        super(1);
        this.time = dateTime;
    }
}

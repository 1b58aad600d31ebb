/*
 * Orders driver history entries newest first: a later event time comes earlier, ties go to the
 * larger sort key, and remaining ties go to the larger event type.
 */
package app.eld.export;

import com.solnonia.hos.model.IDriverHistory;

import java.util.Comparator;

final class HistoryOrder<T> implements Comparator<IDriverHistory> {
    public static final HistoryOrder INSTANCE = new HistoryOrder();

    @Override
    public final int compare(IDriverHistory a, IDriverHistory b) {
        int diff = b.getEventTime().compareTo(a.getEventTime());
        if (diff != 0) {
            return diff;
        }
        diff = b.getSortKey().compareTo(a.getSortKey());
        if (diff != 0) {
            return diff;
        }
        return b.getEventType().compareTo(a.getEventType());
    }
}

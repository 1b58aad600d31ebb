/*
 * Comparator that orders driver history entries by start time, latest first.
 */
package app.history.filter;

import com.solnonia.hos.model.IDriverHistory;

import java.util.Comparator;

final class DescendingStartComparator implements Comparator<IDriverHistory> {
    public static final DescendingStartComparator INSTANCE = new DescendingStartComparator();

    @Override
    public final int compare(IDriverHistory iDriverHistory, IDriverHistory iDriverHistory2) {
        // The arguments are compared in reverse order. Equal start times return 0, so a stable
        // sort keeps their input order.
        return iDriverHistory2.getStartTime().compareTo(iDriverHistory.getStartTime());
    }
}

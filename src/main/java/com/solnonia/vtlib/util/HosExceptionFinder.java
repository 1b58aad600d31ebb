/*
 * Decides whether an HOS exception is in effect by reading remark entries in the history that
 * IHosAlgorithm supplies. getSearchInterval bounds a window that ends at the algorithm's next
 * change time. findLastActiveEntry then walks the history from its last index down and returns the
 * first "Added" remark for the exception. It returns null if a "Removed" remark for it, or an
 * entry before the window, comes first. hasActiveEntry turns that search into a boolean.
 */
package com.solnonia.vtlib.util;

import com.solnonia.hos.model.IDriverHistory;
import com.solnonia.hos.model.impl.EventType;
import com.solnonia.hos.model.impl.HosException;
import com.solnonia.hos.model.impl.RecordStatus;
import com.solnonia.vtlib.model.IHosAlgorithm;

import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.Interval;

public final class HosExceptionFinder {

    private final IHosAlgorithm hosAlgorithm;

    public HosExceptionFinder(IHosAlgorithm hosAlgo) {
        hosAlgorithm = hosAlgo;
    }

    private final Interval getSearchInterval() {
        final List<IDriverHistory> mHistory = hosAlgorithm.getHistory();
        DateTime now = DateTime.now();
        DateTime nextChangeTime = hosAlgorithm.getNextChangeTime(now);
        // The window starts six days before nextChangeTime unless the loop below finds a later
        // start.
        org.joda.time.base.AbstractInstant back8Days = nextChangeTime.minusDays(6);
        int startIndex = hosAlgorithm.getDayIndex(nextChangeTime);
        org.joda.time.base.AbstractInstant searchInterval;
        IDriverHistory logEntry;
        // Move the start up to the newest active entry's start time that lies inside the window
        for (int i = startIndex; i >= 0; i--) {
            logEntry = mHistory.get(i);
            if (logEntry.getRecordStatus() != RecordStatus.Active)
                continue;

            searchInterval = logEntry.getStartTime();
            // Entries with a null start time, or a start before the current lower bound, are
            // passed over.
            if (searchInterval == null || back8Days.compareTo(searchInterval) > 0) {
                continue;
            }

            if (searchInterval.compareTo(nextChangeTime) > 0) {
                continue;
            }

            // The first qualifying entry found scanning down from startIndex sets the start; if
            // none qualifies, the six-day window stands.
            back8Days = searchInterval;
            break;
        }

        return new Interval(back8Days, nextChangeTime);
    }

    private final boolean isRemovalRemark(IDriverHistory entry, HosException exception) {
        String notes = entry.getNote();
        // Requires a non-null note on Remark entries; the exception is matched by its toString
        // text anywhere in the note.
        return entry.getEventType() == EventType.Remark && notes.startsWith("Removed") && notes.contains(exception.toString());
    }

    private final IDriverHistory findLastActiveEntry(HosException exception) {
        Interval searchInterval = getSearchInterval();
        List<IDriverHistory> mHistory = hosAlgorithm.getHistory();
        IDriverHistory logEntry;
        // Walk back from the newest entry; leaving the interval or a removal remark ends the search
        for (int i = mHistory.size(); --i >= 0;) {
            logEntry = mHistory.get(i);
            // Entries after the window's end are skipped rather than ending the scan, so records
            // past nextChangeTime do not hide older ones.
            if (logEntry.getRecordStatus() != RecordStatus.Active || searchInterval.isBefore(logEntry.getEventTime())) {
                continue;
            }

            if (!searchInterval.contains(logEntry.getEventTime())
                    || isRemovalRemark(logEntry, exception)) {
                break;
            }

            if (isAdditionRemark(logEntry, exception))
                return logEntry;
        }
        return null;
    }

    public final boolean hasActiveEntry(HosException exception) {
        return findLastActiveEntry(exception) != null;
    }

    private final boolean isAdditionRemark(IDriverHistory entry, HosException exception) {
        String notes = entry.getNote();
        return entry.getEventType() == EventType.Remark && notes.startsWith("Added") && notes.contains(exception.toString());
    }
}

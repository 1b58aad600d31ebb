/*
 * Query helpers over a driver's list of history records, reached through the Companion singleton
 * or through the static forwarders on the outer class. Most methods scan the list backward from
 * the end, or from an index found by HosAlgorithm.Companion (findStartIndex or
 * findIndexByEndTime), and test record status, event type, duration and note text. The three
 * off-duty checks share one shape: return false when the record is itself off-duty-like, otherwise
 * sum the run of off-duty-like Active records just before it and compare that sum with a limit
 * from the day's drive limits. getHistoriesBetween builds an index window, keeps the records that
 * overlap a time interval and drops system remarks, and hasInactiveChangeRequest reuses it through
 * the $default bridge.
 */
package com.solnonia.vtlib.util;

import android.text.TextUtils;

import app.hos.event.DriverAuthenticationEvent;
import app.history.filter.HosAlgorithm;
import com.solnonia.hos.model.IDriverDaily;
import com.solnonia.hos.model.IDriverHistory;
import com.solnonia.hos.model.IDriverViolation;
import com.solnonia.hos.model.impl.EventType;
import com.solnonia.hos.model.impl.RecordOrigin;
import com.solnonia.hos.model.impl.RecordStatus;
import com.solnonia.hos.model.impl.RegulationMode;
import com.solnonia.vtlib.model.IHosAlgorithm;
import com.solnonia.vtlib.model.IUserSession;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import org.joda.time.DateTime;
import org.joda.time.Duration;
import org.joda.time.Interval;

public final class HistoryUtils {
    /**
     * Singleton that holds the helpers; the static methods of the outer class forward to it.
     */
    public static final HistoryUtils.Companion Companion = new HistoryUtils.Companion((DefaultConstructorMarker) null);

    private static final String TAG = HistoryUtils.class.getSimpleName();

    /**
     * Returns the simple class name, which getPrevHistoryIndex uses as the prefix of the message
     * it throws.
     */
    public static final String getTag() {
        return TAG;
    }

    // Static forms of the Companion helpers for the Kotlin callers, which call them on the class.

    public static int getPrevHistoryIndex(List<? extends IDriverHistory> historyList, DateTime instant) {
        return Companion.getPrevHistoryIndex(historyList, instant);
    }

    public static boolean hasSufficientOffDutyBreak(IHosAlgorithm hosAlg, IDriverHistory h) {
        return Companion.hasSufficientOffDutyBreak(hosAlg, h);
    }

    public static boolean hasSufficientOffDutyDaily(IHosAlgorithm hosAlg, IDriverHistory h) {
        return Companion.hasSufficientOffDutyDaily(hosAlg, h);
    }

    public static boolean hasSufficientGenericOffDuty(IHosAlgorithm hosAlg, IDriverHistory h) {
        return Companion.hasSufficientGenericOffDuty(hosAlg, h);
    }

    public static boolean hasSameDayBoundaries(IUserSession userSession, IDriverDaily daily) {
        return Companion.hasSameDayBoundaries(userSession, daily);
    }

    public static IDriverHistory findFirstActiveAfter(IHosAlgorithm hosAlg, IDriverHistory driverHistory) {
        return Companion.findFirstActiveAfter(hosAlg, driverHistory);
    }

    public static boolean hasInactiveChangeRequest(IHosAlgorithm hosAlg, DateTime timeToCheckUntil, IDriverDaily daily) {
        return Companion.hasInactiveChangeRequest(hosAlg, timeToCheckUntil, daily);
    }

    public static Integer findNextActiveIndex(List<? extends IDriverHistory> historyList, DateTime instant, boolean allowInactive) {
        return Companion.findNextActiveIndex(historyList, instant, allowInactive);
    }

    public static boolean isBreakPending(IHosAlgorithm hosAlg) {
        return Companion.isBreakPending(hosAlg);
    }

    /**
     * Forwards to findFirstActiveAfter, so for the same arguments it returns the same record as
     * that method.
     */
    public static IDriverHistory findActiveVersion(IHosAlgorithm hosAlg, IDriverHistory driverHistory) {
        return Companion.findFirstActiveAfter(hosAlg, driverHistory);
    }

    /**
     * Forwards to isBreakPending, so the answer depends on the first and last histories of hosAlg.
     */
    public static boolean isBreakInProgress(IHosAlgorithm hosAlg) {
        return Companion.isBreakPending(hosAlg);
    }

    /**
     * True when this single record is the Remark that begins a HazMat break or an Asphalt break;
     * the note must match exactly.
     */
    public static boolean isBreakInProgress(IDriverHistory history) {
        return Companion.isHazMatBreakStart(history) || Companion.isAsphaltBreakStart(history);
    }

    public static boolean isHazMatBreakStart(IDriverHistory history) {
        return Companion.isHazMatBreakStart(history);
    }

    // Index of the record that contains the instant.
    public static int findIndexForTime(List<? extends IDriverHistory> historyList, DateTime instant) {
        return HosAlgorithm.Companion.findIndexByEndTime(historyList, instant);
    }

    public static boolean isDrivingSpanning(List<? extends IDriverHistory> historyList, DateTime historyTimestamp, DateTime instant) {
        return Companion.isDrivingSpanning(historyList, historyTimestamp, instant);
    }

    public static List<IDriverHistory> getHistoriesBetween(List<? extends IDriverHistory> historyList, DateTime beginTime, DateTime endTime) {
        // Both note filters are off, so Crossed-into and start-of-day-odometer remarks on ELD
        // records stay in the result.
        return Companion.getHistoriesBetween(historyList, beginTime, endTime, false, false);
    }

    public static List<IDriverHistory> getHistoriesBetween(List<? extends IDriverHistory> historyList, DateTime beginTime, DateTime endTime, boolean excludeCrossedIntoRemarks) {
        // Only the odometer filter is fixed off; the caller chooses whether the Crossed-into
        // filter applies.
        return Companion.getHistoriesBetween(historyList, beginTime, endTime, excludeCrossedIntoRemarks, false);
    }

    public final static class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        public final int getPrevHistoryIndex(List<? extends IDriverHistory> historyList, DateTime instant) {
            Intrinsics.checkParameterIsNotNull(historyList, "historyList");
            Intrinsics.checkParameterIsNotNull(instant, "instant");
            // Starts at the index findIndexByEndTime returns and walks toward 0. It returns the
            // first duty-status record whose event time is strictly before instant, and it does
            // not check record status. For example, with duty-status records at 08:00 and 09:00, a
            // search starting at or after the 09:00 record, and instant 09:00, the 09:00 record is
            // skipped and the 08:00 index is returned.
            int idx = HosAlgorithm.Companion.findIndexByEndTime(historyList, instant);

            while(idx >= 0) {
                IDriverHistory history = (IDriverHistory)historyList.get(idx);
                if (history.isDutyStatus() && history.getEventTime().compareTo(instant) < 0) {
                    return idx;
                }

                --idx;
            }

            // Reached when no qualifying record exists at or below the start index, including when
            // findIndexByEndTime returns a negative index.
            throw new RuntimeException(HistoryUtils.getTag() + " getPrevHist");
        }

        /**
         * Returns a new list of every non-Active history sharing driverHistory's uuid.
         * driverHistory itself is excluded by reference (!=), not by equals. The list is empty
         * when nothing matches.
         */
        public final List<IDriverHistory> getInactiveHistories(IHosAlgorithm hosAlg, IDriverHistory driverHistory) {
            Intrinsics.checkParameterIsNotNull(hosAlg, "hosAlg");
            Intrinsics.checkParameterIsNotNull(driverHistory, "driverHistory");
            Iterable histories = hosAlg.getHistoryByUuid(driverHistory.getUuid());
            Collection inactive = (Collection)(new ArrayList());
            Iterator iterator = histories.iterator();

            while(iterator.hasNext()) {
                Object element = iterator.next();
                IDriverHistory it = (IDriverHistory)element;
                boolean matches;
                if (it.getRecordStatus() != RecordStatus.Active && it != driverHistory) {
                    matches = true;
                } else {
                    matches = false;
                }

                if (matches) {
                    inactive.add(element);
                }
            }

            return (List)inactive;
        }

        /**
         * True when any history with the same uuid has a larger id. The loop stops at the
         * first such entry, so iteration order does not change the result.
         */
        public final boolean hasNewerHistory(IHosAlgorithm hosAlg, IDriverHistory driverHistory) {
            Intrinsics.checkParameterIsNotNull(hosAlg, "hosAlg");
            Intrinsics.checkParameterIsNotNull(driverHistory, "driverHistory");
            // Scans the uuid list in reverse. The result depends only on whether some id is
            // larger, so a driverHistory that is not itself in the list is still compared against
            // every copy.
            Iterator iterator = kotlin.collections.CollectionsKt.reversed((Iterable) hosAlg.getHistoryByUuid(driverHistory.getUuid())).iterator();

            IDriverHistory newer;
            while(true) {
                if (iterator.hasNext()) {
                    Object element = iterator.next();
                    IDriverHistory it = (IDriverHistory)element;
                    if (it.getId() > driverHistory.getId()) {
                        newer = it;
                        break;
                    }

                    continue;
                }

                newer = null;
                break;
            }

            return newer != null;
        }

        public final boolean hasSufficientOffDutyBreak(IHosAlgorithm hosAlg, IDriverHistory h) {
            Intrinsics.checkParameterIsNotNull(hosAlg, "hosAlg");
            Intrinsics.checkParameterIsNotNull(h, "h");
            // Returns false at once when h is itself off-duty-like: OffDuty, Sleeper,
            // WaitingAtSite, PersonalUse, a yard move, or a record that counts as off duty. A true
            // result is therefore possible only for other event types.
            if (h.getEventType() != EventType.OffDuty && h.getEventType() != EventType.Sleeper && h.getEventType() != EventType.WaitingAtSite && h.getEventType() != EventType.PersonalUse && !h.isYardMoveOn() && !h.countsAsOffDuty()) {
                // The threshold is the on-duty limit from the drive limits of the daily that holds
                // h's event time, for hosAlg's country.
                Duration requiredDuration = hosAlg.getDailyAt(h.getEventTime()).getDriveLimits(hosAlg.getCountry()).getOnDutyLimit();
                Duration offDutyDuration = Duration.ZERO;

                // Walks hosAlg.getHistory() backward from index getMinutesAt(eventTime) - 1 down
                // to 0. Zero-duration and non-Active records are stepped over without ending the
                // run.
                for(int i = hosAlg.getMinutesAt(h.getEventTime()) - 1; i >= 0; --i) {
                    IDriverHistory it = hosAlg.getHistory().get(i);
                    boolean offDuty;
                    if (!it.getDuration().isEqual(Duration.ZERO) && it.getRecordStatus() == RecordStatus.Active) {
                        // Unlike the check on h, PersonalUse does not count as off duty here, so a
                        // PersonalUse record ends the run.
                        if (it.getEventType() != EventType.OffDuty && it.getEventType() != EventType.Sleeper && it.getEventType() != EventType.WaitingAtSite && !it.isYardMoveOn() && !it.countsAsOffDuty()) {
                            offDuty = false;
                        } else {
                            offDuty = true;
                        }

                        if (!offDuty) {
                            break;
                        }

                        // Each record adds the span from its event time to its end time, not its
                        // getDuration() value.
                        offDutyDuration = offDutyDuration.plus(new Duration(it.getEventTime(), it.getEndTime()));
                    }
                }

                // Equal is enough. With a 30 minute threshold, a 20 minute Sleeper plus a 10
                // minute OffDuty gives 30 minutes and returns true. One on-duty record between
                // them would end the run after the first record.
                return !offDutyDuration.isShorterThan(requiredDuration);
            } else {
                return false;
            }
        }

        public final List<IDriverHistory> getHistoriesBetween(List<? extends IDriverHistory> historyList, DateTime beginTime, DateTime endTime, boolean excludeCrossedIntoRemarks, boolean excludeStartOdometerRemarks) {
            Intrinsics.checkParameterIsNotNull(historyList, "historyList");
            Intrinsics.checkParameterIsNotNull(beginTime, "beginTime");
            Intrinsics.checkParameterIsNotNull(endTime, "endTime");
            // Widens the start backward from findStartIndex. It steps down while the record has
            // zero duration or is not Active, and stops at the first Active non-zero record or at
            // index 0.
            int startIdx = HosAlgorithm.Companion.findStartIndex(historyList, beginTime);

            for(; startIdx > 0; --startIdx) {
                IDriverHistory startHistory = (IDriverHistory)historyList.get(startIdx);
                if (!startHistory.getDuration().isEqual(Duration.ZERO) && startHistory.getRecordStatus() == RecordStatus.Active) {
                    break;
                }
            }

            // endIdx begins at findIndexByEndTime and is incremented before any test, so the
            // record at that index falls inside the window.
            int endIdx = HosAlgorithm.Companion.findIndexByEndTime(historyList, endTime);

            while(true) {
                ++endIdx;
                if (endIdx < historyList.size()) {
                    IDriverHistory endHistory = (IDriverHistory)historyList.get(endIdx);
                    // Zero-duration or non-Active records after it are pulled into the window. The
                    // first Active non-zero record, or the end of the list, becomes the exclusive
                    // end of subList.
                    if (endHistory.getDuration().isEqual(Duration.ZERO) || endHistory.getRecordStatus() != RecordStatus.Active) {
                        continue;
                    }
                }

                // Joda's Interval constructor throws when endTime is before beginTime.
                Interval interval = new Interval(beginTime, endTime);
                Iterable candidates = historyList.subList(startIdx, endIdx);
                Collection overlapping = (Collection)(new ArrayList());
                Iterator iterator = candidates.iterator();

                while(iterator.hasNext()) {
                    Object element = iterator.next();
                    IDriverHistory it = (IDriverHistory)element;
                    // A record overlaps when its start lies in [begin, end), when its end lies
                    // strictly between begin and end, or when its own span contains the whole
                    // query. For a 10:00–11:00 query, a 09:30–10:30 record passes on its end, a
                    // 09:00–12:00 record passes by covering, and an 11:00–11:30 record fails all
                    // three tests.
                    boolean startsInside = interval.contains(it.getEventTime());
                    boolean endsInside = it.getEndTime().compareTo(interval.getStart()) > 0 && it.getEndTime().compareTo(interval.getEnd()) < 0;
                    boolean covers = (new Interval(it.getEventTime(), it.getEndTime())).contains(interval);
                    boolean overlaps;
                    if (!startsInside && !endsInside && !covers) {
                        overlaps = false;
                    } else {
                        overlaps = true;
                    }

                    if (overlaps) {
                        overlapping.add(element);
                    }
                }

                Iterable overlappingHistories = (Iterable)((List)overlapping);
                Collection result = (Collection)(new ArrayList());
                Iterator resultIterator = overlappingHistories.iterator();

                while(resultIterator.hasNext()) {
                    Object element = resultIterator.next();
                    IDriverHistory it = (IDriverHistory)element;
                    boolean keep;
                    // ELD records are kept whatever their status. Only their Remarks can be
                    // dropped, and only by the prefixes whose flags are on.
                    if (it.getRegulationMode() == RegulationMode.ELD) {
                        if (it.getEventType() != EventType.Remark || (!excludeCrossedIntoRemarks || !kotlin.text.StringsKt.startsWith(it.getNote(), "Crossed into ", false)) && (!excludeStartOdometerRemarks || !kotlin.text.StringsKt.startsWith(it.getNote(), "Start of day odometer:", false))) {
                            keep = true;
                        } else {
                            keep = false;
                        }
                    } else if (it.getRecordStatus() == RecordStatus.Active && it.getEventType() != EventType.Inter && it.getEventType() != EventType.InterRP && (it.getEventType() != EventType.Remark || !kotlin.text.StringsKt.contains((CharSequence)it.getNote(), (CharSequence)"Pre-trip DVIR", false) && !kotlin.text.StringsKt.contains((CharSequence)it.getNote(), (CharSequence)"Carrier Information Changed", false) && !kotlin.text.StringsKt.contains((CharSequence)it.getNote(), (CharSequence)"Switched trailer ", false) && !kotlin.text.StringsKt.contains((CharSequence)it.getNote(), (CharSequence)"Attached Trailer(s)", false) && !kotlin.text.StringsKt.contains((CharSequence)it.getNote(), (CharSequence)"Detached Trailer(s)", false) && !kotlin.text.StringsKt.contains((CharSequence)it.getNote(), (CharSequence)"Switched vehicle ", false) && !kotlin.text.StringsKt.startsWith(it.getNote(), "Crossed into ", false) && !kotlin.text.StringsKt.startsWith(it.getNote(), "Beginning HazMat 30 Minute In-attendance Break", false) && !kotlin.text.StringsKt.startsWith(it.getNote(), "Ending HazMat 30 Minute In-attendance Break", false) && !kotlin.text.StringsKt.startsWith(it.getNote(), "Off Road", false) && !kotlin.text.StringsKt.startsWith(it.getNote(), "On Road", false) && (!excludeStartOdometerRemarks || !kotlin.text.StringsKt.startsWith(it.getNote(), "Start of day odometer:", false)) && !kotlin.text.StringsKt.startsWith(it.getNote(), "Start Toll Road", false) && !kotlin.text.StringsKt.startsWith(it.getNote(), "End Toll Road", false) && !kotlin.text.StringsKt.startsWith(it.getNote(), DriverAuthenticationEvent.Action.DRIVER_AUTHENTICATE.getNote(), false) && !kotlin.text.StringsKt.startsWith(it.getNote(), DriverAuthenticationEvent.Action.DRIVER_UNAUTHENTICATE.getNote(), false))) {
                        // Reached for non-ELD records that are Active and not Inter or InterRP.
                        // For Remarks, the note must also hold none of the system texts above.
                        // Matching is case-sensitive, and the odometer text is dropped only when
                        // its flag is on.
                        keep = true;
                    } else {
                        keep = false;
                    }

                    if (keep) {
                        result.add(element);
                    }
                }

                // A new list in the list's own order; it is empty when nothing overlaps or nothing
                // passes the filters.
                return (List)result;
            }
        }

        public final boolean hasSufficientOffDutyDaily(IHosAlgorithm hosAlg, IDriverHistory h) {
            Intrinsics.checkParameterIsNotNull(hosAlg, "hosAlg");
            Intrinsics.checkParameterIsNotNull(h, "h");
            // Same shape as hasSufficientOffDutyBreak, but h is tested with isGenericOffDutyType
            // and the threshold is this daily's off-duty requirement.
            if (!h.getEventType().isGenericOffDutyType() && !h.isYardMoveOn() && !h.countsAsOffDuty()) {
                IDriverDaily curDriverDaily = hosAlg.getDailyAt(h.getEventTime());
                Duration requiredDuration = curDriverDaily.getDriveLimits(hosAlg.getCountry()).getOffDutyRequirement(curDriverDaily);
                Duration offDutyDuration = Duration.ZERO;

                for(int i = hosAlg.getMinutesAt(h.getEventTime()) - 1; i >= 0; --i) {
                    IDriverHistory it = hosAlg.getHistory().get(i);
                    boolean offDuty;
                    if (!it.getDuration().isEqual(Duration.ZERO) && it.getRecordStatus() == RecordStatus.Active) {
                        // Here PersonalUse does count as off duty, unlike in the break check.
                        if (it.getEventType() != EventType.OffDuty && it.getEventType() != EventType.Sleeper && it.getEventType() != EventType.WaitingAtSite && it.getEventType() != EventType.PersonalUse && !it.isYardMoveOn() && !it.countsAsOffDuty()) {
                            offDuty = false;
                        } else {
                            offDuty = true;
                        }

                        if (!offDuty) {
                            break;
                        }

                        offDutyDuration = offDutyDuration.plus(new Duration(it.getEventTime(), it.getEndTime()));
                    }
                }

                return !offDutyDuration.isShorterThan(requiredDuration);
            } else {
                return false;
            }
        }

        public final boolean hasSufficientGenericOffDuty(IHosAlgorithm hosAlg, IDriverHistory h) {
            Intrinsics.checkParameterIsNotNull(hosAlg, "hosAlg");
            Intrinsics.checkParameterIsNotNull(h, "h");
            if (h.getEventType() != EventType.OffDuty && h.getEventType() != EventType.Sleeper && h.getEventType() != EventType.WaitingAtSite && h.getEventType() != EventType.PersonalUse && !h.isYardMoveOn() && !h.countsAsOffDuty()) {
                // The threshold is the break limit. h is tested against the explicit type list,
                // while records in the run are tested with isGenericOffDutyType.
                Duration requiredDuration = hosAlg.getDailyAt(h.getEventTime()).getDriveLimits(hosAlg.getCountry()).getBreakLimit();
                Duration offDutyDuration = Duration.ZERO;

                for(int i = hosAlg.getMinutesAt(h.getEventTime()) - 1; i >= 0; --i) {
                    IDriverHistory it = hosAlg.getHistory().get(i);
                    boolean offDuty;
                    if (!it.getDuration().isEqual(Duration.ZERO) && it.getRecordStatus() == RecordStatus.Active) {
                        if (!it.getEventType().isGenericOffDutyType() && !it.isYardMoveOn() && !it.countsAsOffDuty()) {
                            offDuty = false;
                        } else {
                            offDuty = true;
                        }

                        if (!offDuty) {
                            break;
                        }

                        offDutyDuration = offDutyDuration.plus(new Duration(it.getEventTime(), it.getEndTime()));
                    }
                }

                return !offDutyDuration.isShorterThan(requiredDuration);
            } else {
                return false;
            }
        }

        /**
         * True when the daily's start and end map to the same value. The start goes through
         * getMinutesAt and the end through getDayIndex.
         */
        public final boolean hasSameDayBoundaries(IUserSession userSession, IDriverDaily daily) {
            Intrinsics.checkParameterIsNotNull(userSession, "userSession");
            Intrinsics.checkParameterIsNotNull(daily, "daily");
            IHosAlgorithm algorithm = userSession.getHosAlgorithm();
            DateTime signedDate = daily.getSignedDate();
            DateTime signedTime = daily.getSignedTime();
            // The signed date goes through getMinutesAt and the signed time through getDayIndex;
            // only the two integers are compared.
            return algorithm.getMinutesAt(signedDate) == algorithm.getDayIndex(signedTime);
        }

        public final List<IDriverViolation> getViolationsInInterval(List<? extends IDriverHistory> historyList, Interval interval) {
            Intrinsics.checkParameterIsNotNull(historyList, "historyList");
            Intrinsics.checkParameterIsNotNull(interval, "interval");
            List violations = (List)(new ArrayList());
            Iterator historyIterator = historyList.iterator();

            while(historyIterator.hasNext()) {
                IDriverHistory history = (IDriverHistory)historyIterator.next();
                // Only Active records contribute. Their violations are taken in list order from
                // each record's HOS summary, and duplicates across records are not merged.
                if (history.getRecordStatus() == RecordStatus.Active) {
                    Iterator violationIterator = history.getHosSummary().getViolations().iterator();

                    while(violationIterator.hasNext()) {
                        IDriverViolation violation = (IDriverViolation)violationIterator.next();
                        // Joda's contains is half-open, so a violation exactly at the interval end
                        // is left out.
                        if (interval.contains(violation.getViolationTime())) {
                            violations.add(violation);
                        }

                        // Every violation of an Active record is checked, even one outside the
                        // interval. An empty name or description aborts the whole call and
                        // discards what was gathered.
                        if (TextUtils.isEmpty((CharSequence)violation.getName()) || TextUtils.isEmpty((CharSequence)violation.getDescription())) {
                            throw new IllegalArgumentException("Illegal violation error.");
                        }
                    }
                }
            }

            return violations;
        }

        /**
         * Returns the first Active history with the same uuid, in the order the iterator
         * yields them. This may be driverHistory itself. Returns null when none is Active.
         */
        public final IDriverHistory findFirstActiveAfter(IHosAlgorithm hosAlg, IDriverHistory driverHistory) {
            Intrinsics.checkParameterIsNotNull(hosAlg, "hosAlg");
            Intrinsics.checkParameterIsNotNull(driverHistory, "driverHistory");
            // The list from getHistoryByUuid is reversed first, so the scan starts from its last
            // element and returns the last Active entry in that list's own order.
            Iterator iterator = kotlin.collections.CollectionsKt.reversed((Iterable) hosAlg.getHistoryByUuid(driverHistory.getUuid())).iterator();

            IDriverHistory found;
            while(true) {
                if (iterator.hasNext()) {
                    Object element = iterator.next();
                    IDriverHistory it = (IDriverHistory)element;
                    if (it.getRecordStatus() == RecordStatus.Active) {
                        found = (IDriverHistory)element;
                        break;
                    }

                    continue;
                }

                found = null;
                break;
            }

            return found;
        }

        public final IDriverHistory findActiveVersion(IHosAlgorithm hosAlg, IDriverHistory driverHistory) {
            // Alias of findFirstActiveAfter with the same result.
            return findFirstActiveAfter(hosAlg, driverHistory);
        }

        public final IDriverHistory findLastEventOfType(IHosAlgorithm hosAlg, EventType eventType) {
            // Alias of findLastUnclearedEvent: returns the latest record of eventType that no
            // later clear event follows.
            return findLastUnclearedEvent(hosAlg, eventType);
        }

        public final List<IDriverViolation> getViolations(List<? extends IDriverHistory> historyList, Interval interval) {
            // Alias of getViolationsInInterval, including its exception on an empty name or
            // description.
            return getViolationsInInterval(historyList, interval);
        }

        // The latest active duty status record, or null.
        public final IDriverHistory getCurrentEvent(List<? extends IDriverHistory> historyList) {
            // Scans from the end, so when records are in time order the latest match wins; an
            // empty list gives null.
            for (int i = historyList.size() - 1; i >= 0; i--) {
                IDriverHistory h = historyList.get(i);
                if (h.getRecordStatus() == RecordStatus.Active && h.isDutyStatus()) {
                    return h;
                }
            }
            return null;
        }

        // True when the history is still the last one in the list.
        public final boolean isLatestHistory(List<? extends IDriverHistory> historyList, IDriverHistory history) {
            return !historyList.isEmpty() && historyList.get(historyList.size() - 1) == history;
        }

        public final boolean hasInactiveChangeRequest(IHosAlgorithm hosAlg, DateTime timeToCheckUntil, IDriverDaily daily) {
            Intrinsics.checkParameterIsNotNull(hosAlg, "hosAlg");
            Intrinsics.checkParameterIsNotNull(timeToCheckUntil, "timeToCheckUntil");
            Intrinsics.checkParameterIsNotNull(daily, "daily");
            // Checks the records between the daily's signed date and timeToCheckUntil. Mask 24
            // sets bits 8 and 16, so both note filters fall back to false. The reversed scan order
            // does not change the boolean.
            Iterator iterator = kotlin.collections.CollectionsKt.reversed((Iterable) getHistoriesBetween$default(this, hosAlg.getHistory(), daily.getSignedDate(), timeToCheckUntil, false, false, 24, (Object)null)).iterator();

            IDriverHistory found;
            while(true) {
                if (iterator.hasNext()) {
                    Object element = iterator.next();
                    IDriverHistory it = (IDriverHistory)element;
                    boolean changeRequested;
                    if (it.getRecordStatus() == RecordStatus.InactiveChangeRequested) {
                        changeRequested = true;
                    } else {
                        changeRequested = false;
                    }

                    if (!changeRequested) {
                        continue;
                    }

                    found = (IDriverHistory)element;
                    break;
                }

                found = null;
                break;
            }

            return found != null;
        }

        public final boolean isHazMatBreakStart(IDriverHistory history) {
            Intrinsics.checkParameterIsNotNull(history, "history");
            // Exact, case-sensitive note match. areEqual is called with the literal first, so a
            // null note gives false instead of throwing.
            return history.getEventType() == EventType.Remark && Intrinsics.areEqual((Object)"Beginning HazMat 30 Minute In-attendance Break", (Object)history.getNote());
        }

        public final IDriverHistory findLastUnclearedEvent(IHosAlgorithm hosAlg, EventType puYmEventType) {
            Intrinsics.checkParameterIsNotNull(hosAlg, "hosAlg");
            Intrinsics.checkParameterIsNotNull(puYmEventType, "puYmEventType");
            EventType clearEventType;
            // Any type other than PersonalUse is paired with ClearYM, so an unrelated type still
            // stops at the latest ClearYM.
            if (puYmEventType == EventType.PersonalUse) {
                clearEventType = EventType.ClearPU;
            } else {
                clearEventType = EventType.ClearYM;
            }

            List history = hosAlg.getHistory();
            IDriverHistory found = null;

            int i = history.size();
            // Backward from the end, ignoring status, so a later clear event hides an earlier
            // start. For example, PersonalUse, ClearPU, Driving returns null, while ClearPU,
            // PersonalUse returns that PersonalUse record.
            while(--i >= 0) {
                IDriverHistory h = (IDriverHistory)history.get(i);
                if (h.getEventType() == puYmEventType) {
                    found = h;
                    break;
                }

                if (h.getEventType() == clearEventType) {
                    break;
                }
            }

            return found;
        }

        public final boolean isNewDrivingSegment(List<? extends IDriverHistory> historyList, IDriverHistory drivingEvent) {
            Intrinsics.checkParameterIsNotNull(historyList, "historyList");
            Intrinsics.checkParameterIsNotNull(drivingEvent, "drivingEvent");
            if (drivingEvent.getEventType() != EventType.Driving) {
                return false;
            } else {
                int idx = historyList.size();
                while(--idx >= 0) {
                    IDriverHistory h = (IDriverHistory)historyList.get(idx);
                    // Only Active records earlier than the driving event are considered. Later or
                    // inactive records are skipped, not treated as a stop.
                    if (h.getRecordStatus() == RecordStatus.Active && h.getEventTime().compareTo(drivingEvent.getEventTime()) < 0) {
                        // An earlier Active Driving record with the same segment key means this
                        // event continues that segment.
                        if (h.getEventType() == EventType.Driving && h.getSegmentKey() == drivingEvent.getSegmentKey()) {
                            return false;
                        }

                        org.joda.time.base.AbstractInstant loginTime = h.getEventType() == EventType.Login ? h.getEventTime() : null;
                        // An earlier Active Login ends the search, so segments before that login
                        // are never matched and the event counts as new.
                        if (loginTime != null && loginTime.compareTo(drivingEvent.getEventTime()) <= 0) {
                            break;
                        }
                    }
                }

                // Also reached when no earlier record qualifies, for example on an empty list.
                return true;
            }
        }

        public final boolean isAsphaltBreakStart(IDriverHistory history) {
            Intrinsics.checkParameterIsNotNull(history, "history");
            return history.getEventType() == EventType.Remark && Intrinsics.areEqual((Object)"Beginning Asphalt 30 Minute OnDuty Break", (Object)history.getNote());
        }

        public final IDriverHistory findLastCargoInspected(List<? extends IDriverHistory> historyList) {
            Intrinsics.checkParameterIsNotNull(historyList, "historyList");
            // Walks from the end with a ListIterator and ignores status. It returns the newest
            // remark whose note is exactly Cargo Inspected, or null when there is none.
            ListIterator iterator = historyList.listIterator(historyList.size());

            IDriverHistory found;
            do {
                if (!iterator.hasPrevious()) {
                    return null;
                }

                Object element = iterator.previous();
                IDriverHistory h = (IDriverHistory)element;
                if (h.getEventType() == EventType.Remark && Intrinsics.areEqual((Object)h.getNote(), (Object)"Cargo Inspected")) {
                    found = (IDriverHistory)element;
                    break;
                }
            } while(true);

            return found;
        }

        public final Integer findNextActiveIndex(List<? extends IDriverHistory> historyList, DateTime instant, boolean allowInactive) {
            Intrinsics.checkParameterIsNotNull(historyList, "historyList");
            Intrinsics.checkParameterIsNotNull(instant, "instant");
            // Walks forward from findStartIndex and returns the first duty-status record strictly
            // after instant. Inactive records qualify only when allowInactive is true. Returns
            // null, not -1, when the end of the list is reached.
            int idx = HosAlgorithm.Companion.findStartIndex(historyList, instant);
            int size = historyList.size();

            while(idx < size) {
                IDriverHistory history = (IDriverHistory)historyList.get(idx);
                if (history.isDutyStatus() && (history.getRecordStatus() == RecordStatus.Active || allowInactive) && history.getEventTime().compareTo(instant) > 0) {
                    return idx;
                }

                ++idx;
            }

            return null;
        }

        public final boolean isBreakPending(IHosAlgorithm hosAlg) {
            Intrinsics.checkParameterIsNotNull(hosAlg, "hosAlg");
            IDriverHistory firstHist = hosAlg.getFirstHistory();
            IDriverHistory lastHist = hosAlg.getLastHistory();
            boolean hasBreakNote;
            // True when the first history has a generic off-duty type and its note contains Break,
            // matched case-sensitively.
            if (firstHist.getEventType().isGenericOffDutyType() && kotlin.text.StringsKt.contains((CharSequence)firstHist.getNote(), (CharSequence)"Break", false)) {
                hasBreakNote = true;
            } else {
                hasBreakNote = false;
            }

            boolean pending = hasBreakNote;
            // Otherwise the last history must be the HazMat or Asphalt break-start remark.
            if (!pending) {
                boolean breakStarted;
                if (isHazMatBreakStart(lastHist)) {
                    breakStarted = true;
                } else {
                    breakStarted = isAsphaltBreakStart(lastHist);
                }

                pending = breakStarted;
            }

            return pending;
        }

        public final boolean isDrivingSpanning(List<? extends IDriverHistory> historyList, DateTime historyTimestamp, DateTime instant) {
            Intrinsics.checkParameterIsNotNull(historyList, "historyList");
            Intrinsics.checkParameterIsNotNull(historyTimestamp, "historyTimestamp");
            Intrinsics.checkParameterIsNotNull(instant, "instant");
            // Backs up from findStartIndex to the nearest duty-status record. If none exists at or
            // below that index, get reaches -1 and throws IndexOutOfBoundsException.
            int idx = HosAlgorithm.Companion.findStartIndex(historyList, historyTimestamp);
            IDriverHistory history = (IDriverHistory)historyList.get(idx);

            while(!history.isDutyStatus()) {
                --idx;
                history = (IDriverHistory)historyList.get(idx);
            }

            boolean spanning;
            // Only auto-recorded Driving counts; manual driving or any other status gives false.
            if (history.getEventType() == EventType.Driving && history.getRecordOrigin() == RecordOrigin.Auto) {
                DateTime endTime;
                // A known driving end time replaces instant, so the caller's instant is used only
                // while the driving record has no end time.
                if (history.getDrivingEndTime() != null) {
                    endTime = history.getDrivingEndTime();
                    if (endTime == null) {
                        Intrinsics.throwNpe();
                    }

                    instant = endTime;
                }

                // Spanning means the drive began strictly before historyTimestamp and ends
                // strictly after it. For example, driving from 08:00 that ended at 10:00 is true
                // for historyTimestamp 09:00 and false for 10:00.
                if (history.getEventTime().compareTo(historyTimestamp) < 0 && instant.compareTo(historyTimestamp) > 0) {
                    spanning = true;
                } else {
                    spanning = false;
                }
            } else {
                spanning = false;
            }

            return spanning;
        }

        // Bits 8 and 16 of the mask select the default value (false) for the two optional flags.
        public static List getHistoriesBetween$default(HistoryUtils.Companion companion, List historyList, DateTime beginTime, DateTime endTime, boolean excludeCrossedIntoRemarks, boolean excludeStartOdometerRemarks, int mask, Object marker) {
            if ((mask & 8) != 0) {
                excludeCrossedIntoRemarks = false;
            }

            if ((mask & 16) != 0) {
                excludeStartOdometerRemarks = false;
            }

            return companion.getHistoriesBetween(historyList, beginTime, endTime, excludeCrossedIntoRemarks, excludeStartOdometerRemarks);
        }
    }
}

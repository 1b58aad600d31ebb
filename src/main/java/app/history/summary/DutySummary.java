/*
 * Splits the window from beginTime to endTime into drive, off-duty, sleep, on-duty and
 * waiting-at-well-site totals by walking a list of driver history entries once in the constructor.
 * Only Active, duty status entries mark changes. Each change inside the window closes the segment
 * since the previous change and adds its length to the total chosen by the status then in force.
 * The status at beginTime comes from the first list entry or from the last qualifying entry before
 * the window, and the last segment runs to endTime. The totals are final, and the getters only
 * return them or add them up.
 */
package app.history.summary;

import com.solnonia.hos.model.IDriverHistory;
import com.solnonia.hos.model.impl.EventType;
import com.solnonia.hos.model.impl.RecordStatus;
import com.solnonia.vtlib.util.extensions.DateTimeUtils;

import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.Duration;
import org.joda.time.ReadableInstant;

public final class DutySummary {
    private final Duration driveTime;
    private final Duration offDutyTime;
    private final Duration sleepTime;
    /**
     * When true, effectiveType folds statuses so that currentType is never Driving, Sleeper or
     * WaitingAtSite. driveTime, sleepTime and waitingAtWellSiteTime then stay zero.
     */
    private final boolean treatAsOnDuty;
    private final Duration onDutyTime;
    private final Duration waitingAtWellSiteTime;

    /**
     * Expects historyList in ascending event-time order. Each qualifying entry before beginTime
     * overwrites the starting status, so the last one wins, and the first entry at or after
     * endTime ends the scan. An empty list leaves every total at zero.
     */
    public DutySummary(List<? extends IDriverHistory> historyList, DateTime beginTime, DateTime endTime, boolean treatAsOnDuty) {
        this.treatAsOnDuty = treatAsOnDuty;
        Duration totalZero = Duration.ZERO;
        Duration calcDriveTime = totalZero;
        Duration calcOffDutyTime = totalZero;
        Duration calcSleepTime = totalZero;
        Duration calcOnDutyTime = totalZero;
        Duration calcWaitingAtWellSiteTime = totalZero;
        if (!historyList.isEmpty()) {
            // Starts from the first entry even if it is not Active or duty status. That entry's
            // type covers the window until a qualifying entry replaces it.
            ReadableInstant eventTime = beginTime;
            IDriverHistory event = historyList.get(0);
            EventType currentType = effectiveType(event.getEventType());

            for (IDriverHistory nextEvent : historyList) {
                if (nextEvent.getRecordStatus() == RecordStatus.Active && nextEvent.isDutyStatus()) {
                    // Event times are truncated with DateTimeUtils.truncateToMinute, while
                    // beginTime and endTime are used as given.
                    ReadableInstant nextTime = DateTimeUtils.truncateToMinute(nextEvent.getEventTime());

                    // The test is strictly earlier. An entry exactly at beginTime takes the else
                    // path: it closes a zero-length segment, and then its status takes over.
                    if (nextTime.compareTo(beginTime) < 0) {
                        // Events before the range only set the status the range starts with
                        currentType = effectiveType(nextEvent.getEventType());
                        event = nextEvent;
                    } else {
                        // Only entries strictly before endTime close a segment. An entry exactly
                        // at endTime breaks the loop without changing the status.
                        if (endTime.compareTo(nextTime) > 0) {
                            Duration duration = new Duration(eventTime, nextTime);

                            // && binds tighter than ||. Non-exempt, non-excluded Driving without
                            // an override goes to drive time. The next branch takes types that are
                            // not off-duty, not exempt and not excluded, plus any entry with
                            // onDutyOverride. Everything else goes to off-duty time, including
                            // exempt or excluded driving.
                            if (currentType == EventType.Driving && !event.isExempt() && !event.isExcluded() && !event.isOnDutyOverride()) {
                                calcDriveTime = calcDriveTime.plus(duration);
                            } else if (!currentType.isOffDutyType() && !event.isExempt() && !event.isExcluded() || event.isOnDutyOverride()) {
                                if (currentType == EventType.Sleeper && !event.isOnDutyOverride()) {
                                    calcSleepTime = calcSleepTime.plus(duration);
                                } else if (currentType.isOnDutyType() || event.isOnDutyOverride()) {
                                    calcOnDutyTime = calcOnDutyTime.plus(duration);
                                } else if (currentType == EventType.WaitingAtSite) {
                                    calcWaitingAtWellSiteTime = calcWaitingAtWellSiteTime.plus(duration);
                                }
                            } else {
                                calcOffDutyTime = calcOffDutyTime.plus(duration);
                            }

                            EventType nextEventType = nextEvent.getEventType();
                            // A Remark closes the segment but keeps the previous status and its
                            // entry for the next segment.
                            if (nextEventType != EventType.Remark) {
                                currentType = effectiveType(nextEventType);
                                event = nextEvent;
                            }
                            eventTime = nextTime;
                        } else {
                            break;
                        }
                    }
                }
            }

            // The tail runs from the last change inside the window, or from beginTime if there was
            // none, to endTime. Example: for a window from 08:00 to 12:00, with a plain Driving
            // entry at 07:30 and a qualifying entry at 10:00, the loop adds 2 hours of drive time
            // and this tail adds 2 hours under the 10:00 entry's status.
            Duration theDuration = new Duration(eventTime, endTime);

            if (currentType == EventType.Driving && !event.isExempt() && !event.isExcluded() && !event.isOnDutyOverride()) {
                calcDriveTime = calcDriveTime.plus(theDuration);
            } else if (!currentType.isOffDutyType() && !event.isExempt() && !event.isExcluded() || event.isOnDutyOverride()) {
                if (currentType == EventType.Sleeper && !event.isOnDutyOverride()) {
                    calcSleepTime = calcSleepTime.plus(theDuration);
                } else if (currentType.isOnDutyType() || event.isOnDutyOverride()) {
                    calcOnDutyTime = calcOnDutyTime.plus(theDuration);
                } else if (currentType == EventType.WaitingAtSite) {
                    calcWaitingAtWellSiteTime = calcWaitingAtWellSiteTime.plus(theDuration);
                }
            } else {
                calcOffDutyTime = calcOffDutyTime.plus(theDuration);
            }
        }
        this.driveTime = calcDriveTime;
        this.offDutyTime = calcOffDutyTime;
        this.sleepTime = calcSleepTime;
        this.onDutyTime = calcOnDutyTime;
        this.waitingAtWellSiteTime = calcWaitingAtWellSiteTime;
    }

    public DutySummary(List<? extends IDriverHistory> historyList, DateTime beginTime, DateTime endTime) {
        // Defaults treatAsOnDuty to false, so event types are used as recorded.
        this(historyList, beginTime, endTime, false);
    }

    public final Duration getDriveTime() {
        return this.driveTime;
    }

    public final Duration getOffDutyTime() {
        return this.offDutyTime;
    }

    public final Duration getOnDutyTime() {
        return this.onDutyTime;
    }

    public final Duration getSleepTime() {
        return this.sleepTime;
    }

    public final Duration getTotalTime() {
        // Sum of the five totals. It can fall short of the window length when a segment matched
        // none of the inner branches.
        Duration totalTime = this.driveTime.plus(this.offDutyTime).plus(this.onDutyTime).plus(this.sleepTime).plus(this.waitingAtWellSiteTime);
        return totalTime;
    }

    public final Duration getWaitingAtWellSiteTime() {
        return this.waitingAtWellSiteTime;
    }

    private final EventType effectiveType(EventType eventType) {
        // With treatAsOnDuty false, types pass unchanged. With it true, Driving becomes OnDuty,
        // WaitingAtSite and Sleeper become OffDuty, and all other types pass unchanged.
        return !this.treatAsOnDuty ? eventType : eventType == EventType.Driving ? EventType.OnDuty : (eventType == EventType.WaitingAtSite || eventType == EventType.Sleeper) ? EventType.OffDuty : eventType;
    }
}

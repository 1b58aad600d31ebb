/*
 * Maps a country and a numeric break option to the break's required length and its duty status,
 * and records a break as saved driver-history events. Callers use the static methods, which
 * forward to the single Companion instance. addBreakEvent reads the current daily, the sticky
 * vehicle-bus data and the user preferences, then saves events through the given EventFactory,
 * each stamped with its own DateTime.now(). The duration and event-type tables share break ids, so
 * an id must be read with the same country in both.
 */
package com.solnonia.vtlib.util;

import hos.rules.exemptions.HosExceptionChecks;
import app.driverhistory.EventFactory;
import app.event.VbusDataEvent;

import com.solnonia.hos.model.IDriverDaily;
import com.solnonia.hos.model.impl.Country;
import com.solnonia.hos.model.impl.EventType;
import com.solnonia.vtlib.model.IHosAlgorithm;
import com.solnonia.vtlib.model.IUserPreferenceUtil;
import com.solnonia.vtlib.model.IUserSession;
import com.solnonia.vtlib.model.impl.VbusData;

import kotlin.NoWhenBranchMatchedException;
import kotlin.jvm.internal.DefaultConstructorMarker;

import org.greenrobot.eventbus.EventBus;
import org.joda.time.DateTime;
import org.joda.time.Duration;

public final class BreakRules {
    /**
     * Holds no state, so this one shared instance serves every call.
     */
    public static final BreakRules.BreakRulesCompanion Companion = new BreakRules.BreakRulesCompanion(null);

    // The static forms the Kotlin callers use.
    public static Duration getBreakDuration(Country country, long breakId) {
        return Companion.getBreakDuration(country, breakId);
    }

    public static EventType getBreakEventType(Country country, long breakId) {
        return Companion.getBreakEventType(country, breakId);
    }

    public static void createBreakEvent(IUserSession userSession, IHosAlgorithm hosAlg, EventType eventType, String note, EventFactory eventFactory) {
        Companion.addBreakEvent(userSession, hosAlg, eventType, note, eventFactory);
    }


    public final static class BreakRulesCompanion {

        // The asphalt and hazmat exceptions replace the requested break with their own events
        public final void addBreakEvent(IUserSession userSession, IHosAlgorithm hosAlg, EventType eventType, String note, EventFactory eventFactory) {
            // The daily for today's local date drives the exception checks below, judged under the
            // user's country.
            IUserPreferenceUtil userPrefs = userSession.getUserPreferenceUtil();
            DateTime today = DateTime.now();
            IDriverDaily driverDaily = hosAlg.getDaily(hosAlg.getLocalDate(today));
            // Needs a VbusDataEvent already posted as sticky; its data is attached to every event
            // saved here.
            VbusData vbusData = EventBus.getDefault().getStickyEvent(VbusDataEvent.class).getVbusData();
            HosExceptionChecks exceptionChecks = new HosExceptionChecks(driverDaily, userPrefs.getCountry());
            DateTime now;
            // Whenever the preference is on, the auto-sync event is saved first, before any break
            // event.
            if (userPrefs.isAutoSync()) {
                now = DateTime.now();
                eventFactory.createAutoSyncEvent(userSession, vbusData, now, null).save();
            }

            // The asphalt exception is checked before the hazmat one, so when both hold only the
            // asphalt break is saved; in either case eventType and note are not used.
            if (exceptionChecks.hasAsphaltBreakException()) {
                // Unless the history from getFirstHistory is already OnDuty, the driver is
                // switched to on duty first, so the exception event follows an on-duty status.
                if (hosAlg.getFirstHistory().getEventType() != EventType.OnDuty) {
                    now = DateTime.now();
                    eventFactory.createOnDutyEvent(userSession, vbusData, "Switch Driver to OnDuty ND", now).save();
                }

                now = DateTime.now();
                eventFactory.createAsphaltBreakEvent(userSession, vbusData, now).save();
            } else if (exceptionChecks.hasHazMatAttendanceBreak()) {
                if (hosAlg.getFirstHistory().getEventType() != EventType.OnDuty) {
                    now = DateTime.now();
                    eventFactory.createOnDutyEvent(userSession, vbusData, "Switch Driver to OnDuty ND", now).save();
                }

                now = DateTime.now();
                eventFactory.createHazMatAttendanceEvent(userSession, vbusData, now).save();
            } else {
                // Without an exception only OffDuty and Sleeper are accepted; any other type
                // throws, though an auto-sync event saved above stays saved.
                switch (eventType) {
                    case OffDuty:
                        now = DateTime.now();
                        eventFactory.createOffDutyEvent(userSession, vbusData, note, now).save();
                        break;
                    case Sleeper:
                        now = DateTime.now();
                        eventFactory.createSleeperEvent(userSession, vbusData, note, now).save();
                        break;
                    default:
                        throw new IllegalArgumentException("Break Event Type was neither Sleeper nor OffDuty");
                }
            }

        }

        // Required length of a country's break option
        public final Duration getBreakDuration(Country country, long breakId) {
            // Canada has ids 0 to 10 and USA and Mexico share ids 0 to 6; any other id yields
            // Duration.ZERO rather than an error. For example, USA id 3 gives 34 hours and Canada
            // id 3 gives 8 hours.
            Duration duration;
            switch (country) {
                case Canada:
                    if (breakId == 0L) {
                        duration = Duration.standardMinutes(10L);
                    } else if (breakId == 1L) {
                        duration = Duration.standardMinutes(30L);
                    } else if (breakId == 2L) {
                        duration = Duration.standardHours(2L);
                    } else if (breakId == 3L) {
                        duration = Duration.standardHours(8L);
                    } else if (breakId == 4L) {
                        duration = Duration.standardHours(10L);
                    } else if (breakId == 5L) {
                        duration = Duration.standardHours(24L);
                    } else if (breakId == 6L) {
                        duration = Duration.standardHours(36L);
                    } else if (breakId == 7L) {
                        duration = Duration.standardHours(72L);
                    } else if (breakId == 8L) {
                        // Canada ids 8 to 10 repeat lengths from lower ids, but getBreakEventType
                        // marks them Sleeper instead of OffDuty.
                        duration = Duration.standardHours(2L);
                    } else if (breakId == 9L) {
                        duration = Duration.standardHours(8L);
                    } else if (breakId == 10L) {
                        duration = Duration.standardHours(10L);
                    } else {
                        duration = Duration.ZERO;
                    }

                    return duration;
                case USA:
                case Mexico:
                    if (breakId == 0L) {
                        duration = Duration.standardMinutes(30L);
                    } else if (breakId == 1L) {
                        duration = Duration.standardHours(2L);
                    } else if (breakId == 2L) {
                        duration = Duration.standardHours(10L);
                    } else if (breakId == 3L) {
                        duration = Duration.standardHours(34L);
                    } else if (breakId == 4L) {
                        // USA and Mexico ids 4 to 6 are the Sleeper options, per
                        // getBreakEventType.
                        duration = Duration.standardHours(2L);
                    } else if (breakId == 5L) {
                        duration = Duration.standardHours(8L);
                    } else if (breakId == 6L) {
                        duration = Duration.standardHours(10L);
                    } else {
                        duration = Duration.ZERO;
                    }

                    return duration;
                default:
                    // Reached only for a Country value other than the three handled; a null
                    // country fails at the switch itself.
                    throw new NoWhenBranchMatchedException();
            }

        }

        /**
         * Splits ids at a per-country threshold: Canada ids below 8 are OffDuty, USA and Mexico
         * ids below 4; every id at or above it, including ids with no duration, is Sleeper. For
         * example, Canada id 9 gives Sleeper, whose duration is 8 hours.
         */
        public final EventType getBreakEventType(Country country, long breakId) {
            EventType breakType;
            switch (country) {
                case Canada:
                    breakType = breakId < (long) 8 ? EventType.OffDuty : EventType.Sleeper;
                    break;
                case Mexico:
                    breakType = breakId < (long) 4 ? EventType.OffDuty : EventType.Sleeper;
                    break;
                case USA:
                    breakType = breakId < (long) 4 ? EventType.OffDuty : EventType.Sleeper;
                    break;
                default:
                    throw new NoWhenBranchMatchedException();
            }

            return breakType;
        }

        private BreakRulesCompanion() {
        }


        /**
         * The marker argument is ignored; this public constructor only delegates to the private
         * one so the outer class can create Companion.
         */
        public BreakRulesCompanion(DefaultConstructorMarker $constructor_marker) {
            this();
        }
    }
}

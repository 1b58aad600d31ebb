package com.solnonia.vtlib.util;

import static org.junit.Assert.assertEquals;

import org.joda.time.Duration;
import org.junit.Test;

/** The time worked on a work order, as the check-out shows it. */
public class TimeFormatterTest {

    /** A work order open for 200 h 5 min shows 8 days: whole weeks are not dropped. */
    @Test
    public void tripTimeOfMoreThanAWeekKeepsItsWeeks() {
        assertEquals("8 days 8 hours 5 min ",
                TimeFormatter.instance.formatTripTime(Duration.standardHours(200).plus(Duration.standardMinutes(5))));
    }
}

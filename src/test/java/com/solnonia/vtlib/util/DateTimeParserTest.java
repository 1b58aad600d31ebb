/*
 * Checks that DateTimeParser.parseDateTime reads ISO, spaced, compact, slash, dash, dot and
 * RFC-style text into the same instant, keeps an explicit offset as the result's zone, and returns
 * null for unreadable input. Results are compared by epoch milliseconds, so only the instant
 * matters apart from the one zone check.
 */
package com.solnonia.vtlib.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.junit.Test;

/** Server timestamps in the layouts the app accepts; text without an offset is UTC. */
public class DateTimeParserTest {
    /**
     * 2020-03-04 10:15:30 UTC, a Wednesday, which is the day name the RFC-style text uses.
     */
    private static final DateTime INSTANT = new DateTime(2020, 3, 4, 10, 15, 30, DateTimeZone.UTC);

    @Test
    public void isoTimestampsKeepTheirOffset() {
        assertInstant(INSTANT.plusMillis(123), "2020-03-04T10:15:30.123Z");
        assertInstant(INSTANT, "2020-03-04T10:15:30Z");
        // 05:15:30 at -05:00 is 10:15:30 UTC, the same instant as INSTANT.
        DateTime offset = DateTimeParser.parseDateTime("2020-03-04T05:15:30.000-05:00");
        assertInstant(INSTANT, offset);
        assertEquals(DateTimeZone.forOffsetHours(-5), offset.getZone());
        assertInstant(INSTANT, "2020-03-04T10:15:30");
        assertInstant(INSTANT.plusMillis(7), "2020-03-04T10:15:30.007");
    }

    @Test
    public void spacedAndDateOnlyTextIsUtc() {
        assertInstant(INSTANT, "2020-03-04 10:15:30");
        assertInstant(INSTANT.plusMillis(500), "2020-03-04 10:15:30.500");
        // 04:15:30 at -0600 adds six hours, giving 10:15:30 UTC.
        assertInstant(INSTANT, "2020-03-04 04:15:30-0600");
        assertInstant(new DateTime(2020, 3, 4, 0, 0, DateTimeZone.UTC), "2020-03-04");
        assertInstant(INSTANT, "20200304 10:15:30");
    }

    /** Slashes are month first; dashes and dots with a four-digit year at the end are day first. */
    @Test
    public void otherLayoutsReadMonthAndDayByTheirSeparator() {
        assertInstant(INSTANT, "03/04/2020 10:15:30");
        // 01:15:30 PM is 13:15:30, three hours after INSTANT.
        assertInstant(INSTANT.plusHours(3), "03/04/2020 01:15:30 PM");
        // Read day first, 04-03 is 4 March, the same date that the slash form 03/04 gives.
        assertInstant(INSTANT, "04-03-2020 10:15:30");
        assertInstant(INSTANT, "04.03.2020T10:15:30");
        assertInstant(INSTANT, "Wed, 04 Mar 2020 10:15:30 GMT");
    }

    /** The app sets the default locale to its language (BaseActivity.applyLanguage); server text stays English. */
    @Test
    public void englishNamesParseInTheFrenchAndSpanishAppLanguages() {
        java.util.Locale saved = java.util.Locale.getDefault();
        try {
            // Both app locales use their own month names and day periods, so the English "Mar",
            // "Wed" and "PM" must still parse under them.
            for (java.util.Locale appLocale : new java.util.Locale[]{java.util.Locale.CANADA_FRENCH, new java.util.Locale("es", "MX")}) {
                java.util.Locale.setDefault(appLocale);
                assertInstant(INSTANT, "Wed, 04 Mar 2020 10:15:30 GMT");
                assertInstant(INSTANT.plusHours(3), "03/04/2020 01:15:30 PM");
            }
        } finally {
            // Restores the saved default locale even if an assertion fails, so later tests keep
            // it.
            java.util.Locale.setDefault(saved);
        }
    }

    @Test
    public void unreadableTextGivesNull() {
        assertNull(DateTimeParser.parseDateTime("yesterday"));
        // Month 13 and day 40 are out of range, and the parser must return null rather than roll
        // the date over.
        assertNull(DateTimeParser.parseDateTime("2020-13-40T10:15:30Z"));
        assertNull(DateTimeParser.parseDateTime(""));
    }

    private static void assertInstant(DateTime expected, String text) {
        assertInstant(expected, DateTimeParser.parseDateTime(text));
    }

    /**
     * Compares milliseconds because DateTime.equals also compares zone and chronology, which
     * differ between the parsed and expected values.
     */
    private static void assertInstant(DateTime expected, DateTime actual) {
        assertEquals(expected.getMillis(), actual.getMillis());
    }
}

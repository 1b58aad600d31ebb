/*
 * Turns Joda date-times, local dates and durations into display strings through one shared
 * instance. Date-time output is printed in the device's default time zone, and formatDateTime
 * chooses a 12-hour or 24-hour pattern for the other date-time methods. formatDurationHms and
 * formatDurationShort clamp negative durations to zero with DateTimeUtils.maxOf and build their
 * formatters on each call. The remaining formatters are built once in the static block.
 */
package com.solnonia.vtlib.util;

import com.solnonia.vtlib.util.extensions.DateTimeUtils;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.Duration;
import org.joda.time.LocalDate;
import org.joda.time.Period;
import org.joda.time.PeriodType;

public final class TimeFormatter {

    /**
     * Static fields initialize in textual order, so this instance exists before the static block
     * sets the formatters; the constructor must therefore not read any of them.
     */
    public static final TimeFormatter instance = new TimeFormatter();

    private TimeFormatter() {
    }

    public final DateTime getFarFuture() {
        return farFuture;
    }

    public final Duration getMaxDuration() {
        return maxDuration;
    }

    /**
     * Midnight starting year 10000 in the default time zone, since the constructor is given no
     * zone.
     */
    private static final DateTime farFuture;
    private static final org.joda.time.format.DateTimeFormatter fmtDayOfWeekMmDdYy;
    private static final Duration maxDuration;

    public final String formatDateTimeLong(DateTime dateTime, boolean use24HourFormat) {
        return formatDateTime("MMM dd, yyyy  hh:mm a", "MMM dd, yyyy  HH:mm", dateTime, use24HourFormat);
    }

    /**
     * When bit value 2 is set in i, z is reset to false before delegating, so a call with i = 2
     * prints like formatDurationHms(duration); obj is never read.
     */
    public static String formatDurationHms(TimeFormatter timeFormatter, Duration duration, boolean z, int i, Object obj) {
        if ((i & 2) != 0) {
            z = false;
        }
        return timeFormatter.formatDurationHms(duration, z);
    }

    public final String formatDateTimeWithSeconds(DateTime date, boolean use24HourFormat) {
        return formatDateTime("MM/dd/yyyy hh:mm:ss a", "MM/dd/yyyy HH:mm:ss", date, use24HourFormat);
    }

    public final String formatDateTimeWithZone(DateTime date, boolean use24HourFormat) {
        return formatDateTime("MM/dd/yyyy hh:mm:ss a zzz", "MM/dd/yyyy HH:mm:ss zzz", date, use24HourFormat);
    }

    public final String formatTimeWithSeconds(DateTime dateTime, boolean use24HourFormat) {
        return formatDateTime("hh:mm:ss a", "HH:mm:ss", dateTime, use24HourFormat);
    }


    /**
     * Normalizes into days, hours, minutes and seconds using standard 24-hour days; zero fields
     * are normally left out and milliseconds are not printed, so 90061 seconds gives 1 day 1 hour
     * 1 min 1 sec.
     */
    public final String formatTripTime(Duration timeWorked) {
        Period p = new Period(timeWorked);
        String format = fmtTripTime.print(p.normalizedStandard(PeriodType.dayTime()));
        return format;
    }

    public final String formatDurationHms(Duration duration) {
        return formatDurationHms(duration, false);
    }

    /**
     * Hours and minutes always print with at least two digits. Hours are not folded into days, so
     * 30 hours shows as 30. With showSecondsIfZero, seconds follow and milliseconds drop, giving
     * 01:05:30 for 1 h 5 min 30 s. Otherwise the value passes through DateTimeUtils.roundToMinute
     * and only hours and minutes print, e.g. 01:30 for 90 minutes. A trailing separator with no
     * field after it prints nothing.
     */
    public final String formatDurationHms(Duration duration, boolean showSecondsIfZero) {
        String format;
        org.joda.time.format.PeriodFormatterBuilder pb = new org.joda.time.format.PeriodFormatterBuilder();
        pb.printZeroAlways();
        pb.minimumPrintedDigits(2);
        pb.appendHours();
        pb.appendSeparator(":");
        pb.printZeroAlways();
        pb.minimumPrintedDigits(2);
        pb.appendMinutes();
        pb.appendSeparator(":");

        if (showSecondsIfZero) {
            pb.printZeroAlways();
            pb.minimumPrintedDigits(2);
            pb.appendSeconds();
            pb.appendSeparator(":");

            Duration zero = Duration.ZERO;
            org.joda.time.base.AbstractDuration max = DateTimeUtils.maxOf(duration, zero);
            format = pb.toFormatter().print(max.toPeriod());
        } else {
            Duration zero = Duration.ZERO;
            Duration max3 = DateTimeUtils.maxOf(duration, zero);
            org.joda.time.base.AbstractDuration truncMax = DateTimeUtils.roundToMinute(max3);
            format = pb.toFormatter().print(truncMax.toPeriod());
        }

        return format;
    }

    public final String formatDayOfWeekMmDdYy(LocalDate date) {
        String format = fmtDayOfWeekMmDdYy.withZone(DateTimeZone.getDefault()).print(date);
        return format;
    }

    private static final org.joda.time.format.PeriodFormatter fmtHourMin;

    /**
     * The duration is rounded to a minute but not clamped, then 65 minutes prints as 1 hour and 5
     * minutes, 45 minutes as 45 minutes and 120 minutes as 2 hours.
     */
    public final String formatHourMin(Duration dur) {
        String format = fmtHourMin.print(DateTimeUtils.roundToMinute(dur).toPeriod());
        return format;
    }

    /**
     * Both patterns are parsed on every call, and the time is converted to the device's default
     * zone before printing; 13:05 gives 01:05 plus a locale-dependent PM marker in 12-hour form,
     * 13:05 in 24-hour form.
     */
    public final String formatDateTime(String format12Hr, String format24Hr, DateTime dateTime, boolean use24HourFormat) {
        org.joda.time.format.DateTimeFormatter format12 = org.joda.time.format.DateTimeFormat.forPattern(format12Hr);
        org.joda.time.format.DateTimeFormatter format24 = org.joda.time.format.DateTimeFormat.forPattern(format24Hr);

        String formatted;
        if (use24HourFormat) {
            formatted = format24.withZone(DateTimeZone.getDefault()).print(dateTime);
        } else {
            formatted = format12.withZone(DateTimeZone.getDefault()).print(dateTime);
        }
        return formatted;
    }

    private static final org.joda.time.format.DateTimeFormatter fmtDayOfWeekMmDd;

    /**
     * One hour or more prints hours and minutes, as 1h 5m, dropping seconds. Under an hour prints
     * minutes and two-digit seconds, as 5m 07s. A negative duration takes the short layout and is
     * clamped to zero, giving 0m 00s.
     */
    public final String formatDurationShort(Duration duration) {
        org.joda.time.format.PeriodFormatterBuilder pb = new org.joda.time.format.PeriodFormatterBuilder();
        if (!duration.isShorterThan(Duration.standardHours(1L))) {
            pb.appendHours();
            pb.appendSuffix("h ");
        }

        pb.printZeroAlways();
        pb.appendMinutes();
        pb.appendSuffix("m");
        if (duration.isShorterThan(Duration.standardHours(1L))) {
            pb.printZeroAlways();
            pb.minimumPrintedDigits(2);
            pb.appendLiteral(" ");
            pb.appendSeconds();
            pb.appendSuffix("s");
        }

        org.joda.time.format.PeriodFormatter sFormatter = pb.toFormatter();
        Duration zero = Duration.ZERO;
        org.joda.time.base.AbstractDuration max5 = DateTimeUtils.maxOf(duration, zero);
        String format = sFormatter.print(max5.toPeriod());
        return format;
    }

    public final String formatTime(DateTime dateTime, boolean use24HourFormat) {
        return formatDateTime("hh:mm a", "HH:mm", dateTime, use24HourFormat);
    }

    private static final org.joda.time.format.PeriodFormatter fmtTripTime;

    public final String formatDayOfWeekMmDd(LocalDate date) {
        String format = fmtDayOfWeekMmDd.withZone(DateTimeZone.getDefault()).print(date);
        return format;
    }

    private static final org.joda.time.format.DateTimeFormatter fmtdMMMyyHHmm;

    /**
     * Always a 24-hour clock regardless of any user setting, with the day of month unpadded.
     */
    public final String formatDateShortHm(DateTime dateTime) {
        String format = fmtdMMMyyHHmm.withZone(DateTimeZone.getDefault()).print(dateTime);
        return format;
    }

    static {
        farFuture = new DateTime(10000, 1, 1, 0, 0);
        maxDuration = Duration.standardDays(100000L);
        fmtDayOfWeekMmDd = org.joda.time.format.DateTimeFormat.forPattern("EEE MMM dd");
        fmtDayOfWeekMmDdYy = org.joda.time.format.DateTimeFormat.forPattern("EEE MMM dd, yyyy");

        fmtdMMMyyHHmm = org.joda.time.format.DateTimeFormat.forPattern("d-MMM-yy HH:mm");
        // Each unit uses its singular suffix when its value is 1 and the plural otherwise.
        org.joda.time.format.PeriodFormatterBuilder pb = new org.joda.time.format.PeriodFormatterBuilder();
        pb.appendDays();
        pb.appendSuffix(" day ", " days ");
        pb.appendHours();
        pb.appendSuffix(" hour ", " hours ");
        pb.appendMinutes();
        pb.appendSuffix(" min ", " min ");
        pb.appendSeconds();
        pb.appendSuffix(" sec", " sec");
        fmtTripTime = pb.toFormatter();

        org.joda.time.format.PeriodFormatterBuilder spb = new org.joda.time.format.PeriodFormatterBuilder();
        spb.appendHours();
        spb.appendSuffix(" hour", " hours");
        spb.appendSeparator(" and ");
        spb.appendMinutes();
        spb.appendSuffix(" minute", " minutes");
        spb.printZeroNever();

        fmtHourMin = spb.toFormatter();
    }
}

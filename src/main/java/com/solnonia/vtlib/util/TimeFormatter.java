package com.solnonia.vtlib.util;

import com.solnonia.vtlib.util.extensions.DateTimeUtils;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.Duration;
import org.joda.time.LocalDate;
import org.joda.time.Period;

/**
 * Singleton. Date patterns are rendered in the default zone as it stands at each call.
 */
public final class TimeFormatter {

    public static final TimeFormatter instance = new TimeFormatter();

    private TimeFormatter() {
    }

    /**
     * Year 10000, later than any date with a four-digit year.
     */
    public final DateTime getFarFuture() {
        return farFuture;
    }

    /**
     * 100000 days, about 274 years.
     */
    public final Duration getMaxDuration() {
        return maxDuration;
    }

    private static final DateTime farFuture;
    private static final org.joda.time.e.b_2 fmtDayOfWeekMmDdYy;
    private static final Duration maxDuration;

    public final String formatDateTimeLong(DateTime dateTime, boolean use24HourFormat) {
        return formatDateTime("MMM dd, yyyy  hh:mm a", "MMM dd, yyyy  HH:mm", dateTime, use24HourFormat);
    }

    /**
     * When bit value 2 of i is set, z is forced to false. obj is ignored. This lets callers omit
     * showSecondsIfZero.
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


    public final String formatTripTime(Duration timeWorked) {
        // A Period built from a Duration is normalized before formatting so its fields stay within
        // standard ranges.
        Period p = new Period(timeWorked);
        String format = fmtTripTime.a(p.normalizedStandard());
        return format;
    }

    /**
     * Negative durations are clamped to zero in both branches. With showSecondsIfZero false, the
     * value goes through roundToMinute and no seconds field is appended.
     */
    public final String formatDurationHms(Duration duration, boolean showSecondsIfZero) {
        String format;
        org.joda.time.e.p pb = new org.joda.time.e.p();
        pb.j();
        pb.a(2);
        pb.b();
        pb.c(":");
        pb.j();
        pb.a(2);
        pb.c();
        pb.c(":");

        if (showSecondsIfZero) {
            pb.j();
            pb.a(2);
            pb.e();
            pb.c(":");

            Duration zero = Duration.ZERO;
            org.joda.time.a.b_2 max = DateTimeUtils.maxOf(duration, zero);
            format = pb.n().a(max.toPeriod());
        } else {
            Duration zero = Duration.ZERO;
            org.joda.time.a.b_2 max3 = DateTimeUtils.maxOf(duration, zero);
            org.joda.time.a.b_2 truncMax = DateTimeUtils.roundToMinute(max3);
            format = pb.n().a(truncMax.toPeriod());
        }

        return format;
    }

    /**
     * Rendered in the default zone read at call time.
     */
    public final String formatDayOfWeekMmDdYy(LocalDate date) {
        String format = fmtDayOfWeekMmDdYy.a(DateTimeZone.getDefault()).a(date);
        return format;
    }

    private static final org.joda.time.e.o fmtHourMin;

    public final String formatHourMin(Duration dur) {
        String format = fmtHourMin.a(DateTimeUtils.roundToMinute(dur).toPeriod());
        return format;
    }

    /**
     * use24HourFormat only picks the pattern. Each caller's pair differs in the hour field, hh
     * with a versus HH. The default zone is read on every call, so a device zone change applies to
     * the next call.
     */
    public final String formatDateTime(String format12Hr, String format24Hr, DateTime dateTime, boolean use24HourFormat) {
        org.joda.time.e.b_2 format12 = org.joda.time.e.a_2.a(format12Hr);
        org.joda.time.e.b_2 format24 = org.joda.time.e.a_2.a(format24Hr);

        String formatted;
        if (use24HourFormat) {
            formatted = format24.a(DateTimeZone.getDefault()).a(dateTime);
        } else {
            formatted = format12.a(DateTimeZone.getDefault()).a(dateTime);
        }
        return formatted;
    }

    private static final org.joda.time.e.b_2 fmtDayOfWeekMmDd;

    /**
     * Hours are added only at one hour or more, and seconds only below it. Exactly one hour takes
     * the hours branch and shows no seconds. Negative durations are clamped to zero.
     */
    public final String formatDurationShort(Duration duration) {
        org.joda.time.e.p pb = new org.joda.time.e.p();
        if (!duration.isShorterThan(Duration.standardHours(1L))) {
            pb.b();
            pb.e("h ");
        }

        pb.j();
        pb.c();
        pb.e("m");
        if (duration.isShorterThan(Duration.standardHours(1L))) {
            pb.j();
            pb.a(2);
            pb.b(" ");
            pb.e();
            pb.e("s");
        }

        org.joda.time.e.o sFormatter = pb.n();
        Duration zero = Duration.ZERO;
        org.joda.time.a.b_2 max5 = DateTimeUtils.maxOf(duration, zero);
        String format = sFormatter.a(max5.toPeriod());
        return format;
    }

    public final String formatTime(DateTime dateTime, boolean use24HourFormat) {
        return formatDateTime("hh:mm a", "HH:mm", dateTime, use24HourFormat);
    }

    private static final org.joda.time.e.o fmtTripTime;

    public final String formatDayOfWeekMmDd(LocalDate date) {
        String format = fmtDayOfWeekMmDd.a(DateTimeZone.getDefault()).a(date);
        return format;
    }

    private static final org.joda.time.e.b_2 fmtdMMMyyHHmm;

    public final String formatDateShortHm(DateTime dateTime) {
        String format = fmtdMMMyyHHmm.a(DateTimeZone.getDefault()).a(dateTime);
        return format;
    }

    static {
        // instance is created before this block runs. The constructor touches none of these
        // fields, which keeps that order harmless.
        farFuture = new DateTime(10000, 1, 1, 0, 0);
        maxDuration = Duration.standardDays(100000L);
        fmtDayOfWeekMmDd = org.joda.time.e.a_2.a("EEE MMM dd");
        fmtDayOfWeekMmDdYy = org.joda.time.e.a_2.a("EEE MMM dd, yyyy");

        fmtdMMMyyHHmm = org.joda.time.e.a_2.a("d-MMM-yy HH:mm");
        org.joda.time.e.p pb = new org.joda.time.e.p();
        pb.a();
        pb.a(" day ", " days ");
        pb.b();
        pb.a(" hour ", " hours ");
        pb.c();
        pb.a(" min ", " min ");
        pb.e();
        pb.a(" sec", " sec");
        fmtTripTime = pb.n();

        org.joda.time.e.p spb = new org.joda.time.e.p();
        spb.b();
        spb.a(" hour", " hours");
        spb.c(" and ");
        spb.c();
        spb.a(" minute", " minutes");
        spb.k();

        fmtHourMin = spb.n();
    }
}

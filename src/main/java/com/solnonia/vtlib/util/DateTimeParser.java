/*
 * Turns a date/time string in any of several fixed layouts into a Joda DateTime, or null when none
 * fits. The formatters are built once in the static initializer and shared. parseDateTime tries
 * them one after another through tryParse, which turns a parse failure into null, and it stops at
 * the first success. Layouts with a Z offset keep the offset written in the text, while the others
 * read the text as UTC.
 */
package com.solnonia.vtlib.util;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

public class DateTimeParser {
   /**
    * Date only, read as midnight UTC of that day.
    */
   public static final org.joda.time.format.DateTimeFormatter dateFormatUtc;
   /**
    * The trailing Z is a quoted literal, not an offset field, so the text must end in Z and the
    * time is taken as UTC.
    */
   private static final org.joda.time.format.DateTimeFormatter isoDateTimeZuluFormat;
   public static final org.joda.time.format.DateTimeFormatter isoDateTimeMillisZuluFormat;
   /**
    * Fields ending in Offset use a Z offset pattern with withOffsetParsed, so the result carries
    * the offset from the text; e.g. 2020-01-02 10:00:00+0200 keeps +02:00.
    */
   private static final org.joda.time.format.DateTimeFormatter spacedDateTimeOffsetFormat;
   private static final org.joda.time.format.DateTimeFormatter spacedDateTimeMillisOffsetFormat;
   private static final org.joda.time.format.DateTimeFormatter dateOffsetFormat;
   /**
    * Fields ending in Utc use withZone(UTC), so text with no offset is read as UTC wall time.
    */
   private static final org.joda.time.format.DateTimeFormatter spacedDateTimeUtcFormat;
   private static final org.joda.time.format.DateTimeFormatter spacedDateTimeMillisUtcFormat;
   /**
    * Twelve-hour clock with an am/pm marker; the US locale fixes the marker text so parsing does
    * not depend on the device locale.
    */
   private static final org.joda.time.format.DateTimeFormatter usTwelveHourFormat;
   /**
    * Day and month names are matched in English through the US locale, and GMT is a literal, so
    * the time is read as UTC.
    */
   private static final org.joda.time.format.DateTimeFormatter rfc1123Format;
   private static final org.joda.time.format.DateTimeFormatter isoDateTimeUtcFormat;
   private static final org.joda.time.format.DateTimeFormatter isoDateTimeMillisUtcFormat;
   private static final org.joda.time.format.DateTimeFormatter isoDateTimeOffsetFormat;
   private static final org.joda.time.format.DateTimeFormatter isoDateTimeMillisOffsetFormat;
   private static final org.joda.time.format.DateTimeFormatter compactDateTimeUtcFormat;
   private static final org.joda.time.format.DateTimeFormatter compactDateTimeMillisUtcFormat;
   private static final org.joda.time.format.DateTimeFormatter compactDateTimeOffsetFormat;
   private static final org.joda.time.format.DateTimeFormatter compactDateTimeMillisOffsetFormat;
   /**
    * Day-first with dashes: 05-06-2020 10:00:00 is the fifth of June.
    */
   private static final org.joda.time.format.DateTimeFormatter dashDayFirstDateTimeFormat;
   private static final org.joda.time.format.DateTimeFormatter dashDayFirstDateTimeMillisFormat;
   private static final org.joda.time.format.DateTimeFormatter dashDayFirstDateTimeOffsetFormat;
   private static final org.joda.time.format.DateTimeFormatter dashDayFirstDateTimeMillisOffsetFormat;
   /**
    * Month-first with slashes and a 24-hour clock: 05/06/2020 10:00:00 is the sixth of May.
    */
   private static final org.joda.time.format.DateTimeFormatter slashDateTimeUtcFormat;
   private static final org.joda.time.format.DateTimeFormatter slashDateTimeMillisUtcFormat;
   private static final org.joda.time.format.DateTimeFormatter slashDateTimeOffsetFormat;
   private static final org.joda.time.format.DateTimeFormatter slashDateTimeMillisOffsetFormat;
   /**
    * Day-first with dots and a literal T between date and time.
    */
   private static final org.joda.time.format.DateTimeFormatter dottedDateTimeUtcFormat;
   private static final org.joda.time.format.DateTimeFormatter dottedDateTimeOffsetFormat;

   static {
      dateFormatUtc = org.joda.time.format.DateTimeFormat.forPattern("yyyy-MM-dd").withZone(DateTimeZone.UTC);
      isoDateTimeZuluFormat = org.joda.time.format.DateTimeFormat.forPattern("yyyy-MM-dd'T'HH:mm:ss'Z'").withZone(DateTimeZone.UTC);
      isoDateTimeMillisZuluFormat = org.joda.time.format.DateTimeFormat.forPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").withZone(DateTimeZone.UTC);
      spacedDateTimeOffsetFormat = org.joda.time.format.DateTimeFormat.forPattern("yyyy-MM-dd HH:mm:ssZ").withOffsetParsed();
      spacedDateTimeMillisOffsetFormat = org.joda.time.format.DateTimeFormat.forPattern("yyyy-MM-dd HH:mm:ss.SSSZ").withOffsetParsed();
      dateOffsetFormat = org.joda.time.format.DateTimeFormat.forPattern("yyyy-MM-ddZ").withOffsetParsed();
      spacedDateTimeUtcFormat = org.joda.time.format.DateTimeFormat.forPattern("yyyy-MM-dd HH:mm:ss").withZone(DateTimeZone.UTC);
      spacedDateTimeMillisUtcFormat = org.joda.time.format.DateTimeFormat.forPattern("yyyy-MM-dd HH:mm:ss.SSS").withZone(DateTimeZone.UTC);
      usTwelveHourFormat = org.joda.time.format.DateTimeFormat.forPattern("MM/dd/yyyy hh:mm:ss aa").withZone(DateTimeZone.UTC).withLocale(java.util.Locale.US);
      rfc1123Format = org.joda.time.format.DateTimeFormat.forPattern("EEE, dd MMM yyyy HH:mm:ss 'GMT'").withZone(DateTimeZone.UTC).withLocale(java.util.Locale.US);
      isoDateTimeUtcFormat = org.joda.time.format.DateTimeFormat.forPattern("yyyy-MM-dd'T'HH:mm:ss").withZone(DateTimeZone.UTC);
      isoDateTimeMillisUtcFormat = org.joda.time.format.DateTimeFormat.forPattern("yyyy-MM-dd'T'HH:mm:ss.SSS").withZone(DateTimeZone.UTC);
      isoDateTimeOffsetFormat = org.joda.time.format.DateTimeFormat.forPattern("yyyy-MM-dd'T'HH:mm:ssZ").withOffsetParsed();
      isoDateTimeMillisOffsetFormat = org.joda.time.format.DateTimeFormat.forPattern("yyyy-MM-dd'T'HH:mm:ss.SSSZ").withOffsetParsed();
      compactDateTimeUtcFormat = org.joda.time.format.DateTimeFormat.forPattern("yyyyMMdd HH:mm:ss").withZone(DateTimeZone.UTC);
      compactDateTimeMillisUtcFormat = org.joda.time.format.DateTimeFormat.forPattern("yyyyMMdd HH:mm:ss.SSS").withZone(DateTimeZone.UTC);
      compactDateTimeOffsetFormat = org.joda.time.format.DateTimeFormat.forPattern("yyyyMMdd HH:mm:ssZ").withOffsetParsed();
      compactDateTimeMillisOffsetFormat = org.joda.time.format.DateTimeFormat.forPattern("yyyyMMdd HH:mm:ss.SSSZ").withOffsetParsed();
      dashDayFirstDateTimeFormat = org.joda.time.format.DateTimeFormat.forPattern("dd-MM-yyyy HH:mm:ss").withZone(DateTimeZone.UTC);
      dashDayFirstDateTimeMillisFormat = org.joda.time.format.DateTimeFormat.forPattern("dd-MM-yyyy HH:mm:ss.SSS").withZone(DateTimeZone.UTC);
      dashDayFirstDateTimeOffsetFormat = org.joda.time.format.DateTimeFormat.forPattern("dd-MM-yyyy HH:mm:ssZ").withOffsetParsed();
      dashDayFirstDateTimeMillisOffsetFormat = org.joda.time.format.DateTimeFormat.forPattern("dd-MM-yyyy HH:mm:ss.SSSZ").withOffsetParsed();
      slashDateTimeUtcFormat = org.joda.time.format.DateTimeFormat.forPattern("MM/dd/yyyy HH:mm:ss").withZone(DateTimeZone.UTC);
      slashDateTimeMillisUtcFormat = org.joda.time.format.DateTimeFormat.forPattern("MM/dd/yyyy HH:mm:ss.SSS").withZone(DateTimeZone.UTC);
      slashDateTimeOffsetFormat = org.joda.time.format.DateTimeFormat.forPattern("MM/dd/yyyy HH:mm:ssZ").withOffsetParsed();
      slashDateTimeMillisOffsetFormat = org.joda.time.format.DateTimeFormat.forPattern("MM/dd/yyyy HH:mm:ss.SSSZ").withOffsetParsed();
      dottedDateTimeUtcFormat = org.joda.time.format.DateTimeFormat.forPattern("dd.MM.yyyy'T'HH:mm:ss").withZone(DateTimeZone.UTC);
      dottedDateTimeOffsetFormat = org.joda.time.format.DateTimeFormat.forPattern("dd.MM.yyyy'T'HH:mm:ssZ").withOffsetParsed();
   }

   // Tries each known format in turn; null if none matches.
   public static DateTime parseDateTime(String dateTimeStr) {
      // Joda's parseDateTime rejects text that is not consumed in full, so each layout matches
      // only strings of exactly its shape and a partial match falls through to the next.
      DateTime result = tryParse(dateTimeStr, isoDateTimeMillisOffsetFormat);
      Object firstResult = result;
      if(result == null) {
         firstResult = tryParse(dateTimeStr, spacedDateTimeOffsetFormat);
      }

      // The chain alternates between result and candidate; each step runs only while the previous
      // one gave null, so the first layout that parses wins and the order decides ambiguous input.
      DateTime candidate = (DateTime)firstResult;
      if(firstResult == null) {
         candidate = tryParse(dateTimeStr, spacedDateTimeMillisOffsetFormat);
      }

      result = candidate;
      if(candidate == null) {
         result = tryParse(dateTimeStr, dateOffsetFormat);
      }

      candidate = result;
      if(result == null) {
         // Example: 2020-01-02 10:00:00 fails the four offset layouts above for lack of an offset
         // and is first accepted here as 10:00 UTC.
         candidate = tryParse(dateTimeStr, spacedDateTimeUtcFormat);
      }

      result = candidate;
      if(candidate == null) {
         result = tryParse(dateTimeStr, spacedDateTimeMillisUtcFormat);
      }

      candidate = result;
      if(result == null) {
         // A bare date gets here only after the date-with-offset layout fails, so 2020-01-02
         // becomes midnight UTC.
         candidate = tryParse(dateTimeStr, dateFormatUtc);
      }

      result = candidate;
      if(candidate == null) {
         // Tried before the 24-hour slash layouts: 01/02/2020 01:30:00 PM parses here as 13:30
         // UTC, while 01/02/2020 13:30:00 fails here and is left for slashDateTimeUtcFormat.
         result = tryParse(dateTimeStr, usTwelveHourFormat);
      }

      candidate = result;
      if(result == null) {
         candidate = tryParse(dateTimeStr, rfc1123Format);
      }

      result = candidate;
      if(candidate == null) {
         result = tryParse(dateTimeStr, isoDateTimeUtcFormat);
      }

      candidate = result;
      if(result == null) {
         candidate = tryParse(dateTimeStr, isoDateTimeMillisUtcFormat);
      }

      result = candidate;
      if(candidate == null) {
         // An ISO string with an offset, such as 2020-01-02T10:00:00+0100, is rejected by the two
         // UTC layouts just tried because its offset is left over, and it lands here.
         result = tryParse(dateTimeStr, isoDateTimeOffsetFormat);
      }

      candidate = result;
      if(result == null) {
         candidate = tryParse(dateTimeStr, isoDateTimeZuluFormat);
      }

      result = candidate;
      if(candidate == null) {
         result = tryParse(dateTimeStr, isoDateTimeMillisZuluFormat);
      }

      candidate = result;
      if(result == null) {
         // Compact layouts take a date with no separators, e.g. 20200102 10:00:00.
         candidate = tryParse(dateTimeStr, compactDateTimeUtcFormat);
      }

      result = candidate;
      if(candidate == null) {
         result = tryParse(dateTimeStr, compactDateTimeMillisUtcFormat);
      }

      candidate = result;
      if(result == null) {
         candidate = tryParse(dateTimeStr, compactDateTimeOffsetFormat);
      }

      result = candidate;
      if(candidate == null) {
         result = tryParse(dateTimeStr, compactDateTimeMillisOffsetFormat);
      }

      candidate = result;
      if(result == null) {
         // Day-first dash layouts come before month-first slash ones; the separator alone decides
         // which reading a string gets.
         candidate = tryParse(dateTimeStr, dashDayFirstDateTimeFormat);
      }

      result = candidate;
      if(candidate == null) {
         result = tryParse(dateTimeStr, dashDayFirstDateTimeMillisFormat);
      }

      candidate = result;
      if(result == null) {
         candidate = tryParse(dateTimeStr, dashDayFirstDateTimeOffsetFormat);
      }

      result = candidate;
      if(candidate == null) {
         result = tryParse(dateTimeStr, dashDayFirstDateTimeMillisOffsetFormat);
      }

      candidate = result;
      if(result == null) {
         candidate = tryParse(dateTimeStr, slashDateTimeUtcFormat);
      }

      result = candidate;
      if(candidate == null) {
         result = tryParse(dateTimeStr, slashDateTimeMillisUtcFormat);
      }

      candidate = result;
      if(result == null) {
         candidate = tryParse(dateTimeStr, slashDateTimeOffsetFormat);
      }

      result = candidate;
      if(candidate == null) {
         result = tryParse(dateTimeStr, slashDateTimeMillisOffsetFormat);
      }

      candidate = result;
      if(result == null) {
         candidate = tryParse(dateTimeStr, dottedDateTimeUtcFormat);
      }

      result = candidate;
      if(candidate == null) {
         result = tryParse(dateTimeStr, dottedDateTimeOffsetFormat);
      }

      return result;
   }

   /**
    * Only IllegalArgumentException is caught, which Joda throws for malformed text and
    * out-of-range fields; any other exception from the formatter reaches the caller of
    * parseDateTime.
    */
   private static DateTime tryParse(String dateTimeStr, org.joda.time.format.DateTimeFormatter formatter) {
      DateTime parsed;
      try {
         parsed = formatter.parseDateTime(dateTimeStr);
      } catch (IllegalArgumentException e) {
         parsed = null;
      }

      return parsed;
   }
}

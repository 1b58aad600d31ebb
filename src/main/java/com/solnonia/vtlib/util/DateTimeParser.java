package com.solnonia.vtlib.util;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

/**
 * Holds one formatter per accepted text layout. Patterns ending in Z are built without a zone
 * argument; all the others are built with DateTimeZone.UTC.
 */
public class DateTimeParser {
   public static final org.joda.time.e.b_2 dateFormatUtc;
   private static final org.joda.time.e.b_2 isoDateTimeZuluFormat;
   public static final org.joda.time.e.b_2 isoDateTimeMillisZuluFormat;
   private static final org.joda.time.e.b_2 spacedDateTimeOffsetFormat;
   private static final org.joda.time.e.b_2 spacedDateTimeMillisOffsetFormat;
   private static final org.joda.time.e.b_2 dateOffsetFormat;
   private static final org.joda.time.e.b_2 spacedDateTimeUtcFormat;
   private static final org.joda.time.e.b_2 spacedDateTimeMillisUtcFormat;
   private static final org.joda.time.e.b_2 usTwelveHourFormat;
   private static final org.joda.time.e.b_2 rfc1123Format;
   private static final org.joda.time.e.b_2 isoDateTimeUtcFormat;
   private static final org.joda.time.e.b_2 isoDateTimeMillisUtcFormat;
   private static final org.joda.time.e.b_2 isoDateTimeOffsetFormat;
   private static final org.joda.time.e.b_2 isoDateTimeMillisOffsetFormat;
   private static final org.joda.time.e.b_2 compactDateTimeUtcFormat;
   private static final org.joda.time.e.b_2 compactDateTimeMillisUtcFormat;
   private static final org.joda.time.e.b_2 compactDateTimeOffsetFormat;
   private static final org.joda.time.e.b_2 compactDateTimeMillisOffsetFormat;
   private static final org.joda.time.e.b_2 dashDayFirstDateTimeFormat;
   private static final org.joda.time.e.b_2 dashDayFirstDateTimeMillisFormat;
   private static final org.joda.time.e.b_2 dashDayFirstDateTimeOffsetFormat;
   private static final org.joda.time.e.b_2 dashDayFirstDateTimeMillisOffsetFormat;
   private static final org.joda.time.e.b_2 slashDateTimeUtcFormat;
   private static final org.joda.time.e.b_2 slashDateTimeMillisUtcFormat;
   private static final org.joda.time.e.b_2 slashDateTimeOffsetFormat;
   private static final org.joda.time.e.b_2 slashDateTimeMillisOffsetFormat;
   private static final org.joda.time.e.b_2 dottedDateTimeUtcFormat;
   private static final org.joda.time.e.b_2 dottedDateTimeOffsetFormat;

   static {
      // Only dateFormatUtc and isoDateTimeMillisZuluFormat are public; the rest are reachable only
      // through parseDateTime.
      dateFormatUtc = org.joda.time.e.a_2.a("yyyy-MM-dd").a(DateTimeZone.UTC);
      // The quoted 'Z' is matched as a literal letter, not as an offset, which is why these Zulu
      // patterns get DateTimeZone.UTC like the other offset-free ones.
      isoDateTimeZuluFormat = org.joda.time.e.a_2.a("yyyy-MM-dd'T'HH:mm:ss'Z'").a(DateTimeZone.UTC);
      isoDateTimeMillisZuluFormat = org.joda.time.e.a_2.a("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").a(DateTimeZone.UTC);
      spacedDateTimeOffsetFormat = org.joda.time.e.a_2.a("yyyy-MM-dd HH:mm:ssZ").e();
      spacedDateTimeMillisOffsetFormat = org.joda.time.e.a_2.a("yyyy-MM-dd HH:mm:ss.SSSZ").e();
      dateOffsetFormat = org.joda.time.e.a_2.a("yyyy-MM-ddZ").e();
      spacedDateTimeUtcFormat = org.joda.time.e.a_2.a("yyyy-MM-dd HH:mm:ss").a(DateTimeZone.UTC);
      spacedDateTimeMillisUtcFormat = org.joda.time.e.a_2.a("yyyy-MM-dd HH:mm:ss.SSS").a(DateTimeZone.UTC);
      // hh with aa reads a 12-hour clock with a half-day marker; without aa the hour would be
      // ambiguous.
      usTwelveHourFormat = org.joda.time.e.a_2.a("MM/dd/yyyy hh:mm:ss aa").a(DateTimeZone.UTC);
      // 'GMT' is literal text in the pattern, so no other zone name is accepted here.
      rfc1123Format = org.joda.time.e.a_2.a("EEE, dd MMM yyyy HH:mm:ss 'GMT'").a(DateTimeZone.UTC);
      isoDateTimeUtcFormat = org.joda.time.e.a_2.a("yyyy-MM-dd'T'HH:mm:ss").a(DateTimeZone.UTC);
      isoDateTimeMillisUtcFormat = org.joda.time.e.a_2.a("yyyy-MM-dd'T'HH:mm:ss.SSS").a(DateTimeZone.UTC);
      isoDateTimeOffsetFormat = org.joda.time.e.a_2.a("yyyy-MM-dd'T'HH:mm:ssZ").e();
      isoDateTimeMillisOffsetFormat = org.joda.time.e.a_2.a("yyyy-MM-dd'T'HH:mm:ss.SSSZ").e();
      compactDateTimeUtcFormat = org.joda.time.e.a_2.a("yyyyMMdd HH:mm:ss").a(DateTimeZone.UTC);
      compactDateTimeMillisUtcFormat = org.joda.time.e.a_2.a("yyyyMMdd HH:mm:ss.SSS").a(DateTimeZone.UTC);
      compactDateTimeOffsetFormat = org.joda.time.e.a_2.a("yyyyMMdd HH:mm:ssZ").e();
      compactDateTimeMillisOffsetFormat = org.joda.time.e.a_2.a("yyyyMMdd HH:mm:ss.SSSZ").e();
      dashDayFirstDateTimeFormat = org.joda.time.e.a_2.a("dd-MM-yyyy HH:mm:ss").a(DateTimeZone.UTC);
      dashDayFirstDateTimeMillisFormat = org.joda.time.e.a_2.a("dd-MM-yyyy HH:mm:ss.SSS").a(DateTimeZone.UTC);
      dashDayFirstDateTimeOffsetFormat = org.joda.time.e.a_2.a("dd-MM-yyyy HH:mm:ssZ").e();
      dashDayFirstDateTimeMillisOffsetFormat = org.joda.time.e.a_2.a("dd-MM-yyyy HH:mm:ss.SSSZ").e();
      // All slash patterns are month-first, so 03/04/2020 is always read as March 4; day-first
      // input is accepted only with dashes or dots.
      slashDateTimeUtcFormat = org.joda.time.e.a_2.a("MM/dd/yyyy HH:mm:ss").a(DateTimeZone.UTC);
      slashDateTimeMillisUtcFormat = org.joda.time.e.a_2.a("MM/dd/yyyy HH:mm:ss.SSS").a(DateTimeZone.UTC);
      slashDateTimeOffsetFormat = org.joda.time.e.a_2.a("MM/dd/yyyy HH:mm:ssZ").e();
      slashDateTimeMillisOffsetFormat = org.joda.time.e.a_2.a("MM/dd/yyyy HH:mm:ss.SSSZ").e();
      dottedDateTimeUtcFormat = org.joda.time.e.a_2.a("dd.MM.yyyy'T'HH:mm:ss").a(DateTimeZone.UTC);
      dottedDateTimeOffsetFormat = org.joda.time.e.a_2.a("dd.MM.yyyy'T'HH:mm:ssZ").e();
   }

   // Tries each known format in turn; null if none matches.
   public static DateTime parseDateTime(String dateTimeStr) {
      // The first format that parses wins, so the order is the priority. A new format must be
      // placed where it cannot steal strings meant for a later one.
      DateTime result = tryParse(dateTimeStr, isoDateTimeMillisOffsetFormat);
      Object firstResult = result;
      if(result == null) {
         firstResult = tryParse(dateTimeStr, spacedDateTimeOffsetFormat);
      }

      // result and candidate only alternate as the holder; each attempt runs only while every
      // earlier one gave null. A string that matches nothing goes through all 28 attempts.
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
         candidate = tryParse(dateTimeStr, spacedDateTimeUtcFormat);
      }

      result = candidate;
      if(candidate == null) {
         result = tryParse(dateTimeStr, spacedDateTimeMillisUtcFormat);
      }

      candidate = result;
      if(result == null) {
         candidate = tryParse(dateTimeStr, dateFormatUtc);
      }

      result = candidate;
      if(candidate == null) {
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

   private static DateTime tryParse(String dateTimeStr, org.joda.time.e.b_2 formatter) {
      DateTime parsed;
      try {
         // IllegalArgumentException becomes null so the chain moves on to the next format. Any
         // other exception type propagates out of parseDateTime.
         parsed = formatter.a(dateTimeStr);
      } catch (IllegalArgumentException e) {
         parsed = null;
      }

      return parsed;
   }
}

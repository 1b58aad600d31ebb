/*
 * Static helpers for Joda-Time values. They truncate instants to the second or minute, floor and
 * round durations to whole minutes, and pick the larger or smaller of two values. One checks
 * whether a history entry spans at least a given length. roundToMinute delegates to floorToMinute,
 * and minOfAll folds its arguments through the Duration minOf.
 */
package com.solnonia.vtlib.util.extensions;

import com.solnonia.hos.model.IDriverHistory;
import com.solnonia.vtlib.util.TimeFormatter;

import kotlin.collections.ArraysKt;
import kotlin.jvm.internal.Intrinsics;

import org.joda.time.DateTime;
import org.joda.time.Duration;

public final class DateTimeUtils {
   public static final DateTime truncateToMinute(DateTime time) {
      // Millis are cleared, then seconds, and the zone and other fields are kept, so 10:42:37.512
      // becomes 10:42:00.000.
      DateTime truncated = time.withMillisOfSecond(0).withSecondOfMinute(0);
      return truncated;
   }

   public static final DateTime truncateToSecond(DateTime time) {
      DateTime truncated = time.withMillisOfSecond(0);
      return truncated;
   }

   public static final Duration floorToMinute(Duration duration) {
      // Subtracts the remainder modulo 60000 ms. Java's % keeps the sign, so negative values move
      // toward zero: -90000 has remainder -30000 and floors to -60000.
      Duration floored = duration.minus(new Duration(duration.getMillis() % 60000L));
      return floored;
   }

   public static final Duration roundToMinute(Duration duration) {
      // Adding half a minute before flooring rounds half up: 89999 ms becomes 119999 and then
      // 60000, while 90000 becomes 120000 and stays 120000.
      Duration shifted = duration.plus(new Duration(30000L));
      return floorToMinute(shifted);
   }

   public static final DateTime maxOf(DateTime a, DateTime b) {
      DateTime result;
      // On a tie the second argument is returned; the other max and min helpers do the same.
      if (a.compareTo(b) > 0) {
         result = a;
      } else {
         result = b;
      }

      return result;
   }

   public static final Duration maxOf(Duration a, Duration b) {
      Duration result;
      if (a.compareTo(b) > 0) {
         result = a;
      } else {
         result = b;
      }

      return result;
   }

   public static final DateTime minOf(DateTime a, DateTime b) {
      DateTime result;
      if (a.compareTo(b) < 0) {
         result = a;
      } else {
         result = b;
      }

      return result;
   }

   public static final boolean hasMinimumDuration(IDriverHistory history, Duration dur) {
      boolean result;
      // Open-ended entries (ending in the far future) never qualify.
      if (history != null && !Intrinsics.areEqual(history.getEndTime(), TimeFormatter.instance.getFarFuture()) && (new Duration(history.getStartTime(), history.getEndTime())).compareTo(dur) >= 0) {
         result = true;
      } else {
         result = false;
      }

      return result;
   }

   public static final Duration minOf(Duration a, Duration b) {
      Duration result;
      if (a.compareTo(b) < 0) {
         result = a;
      } else {
         result = b;
      }

      return result;
   }

   public static final Duration minOfAll(Duration... durations) {
      // Throws instead of returning a default; a single element is returned unchanged because the
      // loop guard 1 <= lastIndex fails.
      if (durations.length == 0) {
         throw new UnsupportedOperationException("Empty array can't be reduced.");
      }

      Duration result = durations[0];
      int lastIndex = ArraysKt.getLastIndex(durations);
      if (1 <= lastIndex) {
         int i = 1;

         while (true) {
            result = minOf(result, durations[i]);
            if (i == lastIndex) {
               break;
            }

            ++i;
         }
      }

      return result;
   }
}

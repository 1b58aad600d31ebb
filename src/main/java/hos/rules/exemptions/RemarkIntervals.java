/*
 * Turns a driver's history into time intervals during which the agricultural exception was in
 * effect. Those intervals are judged from remark events whose text starts with "Added" or
 * "Removed" and names the Agricultural exception. One shared instance is used, and buildIntervals
 * scans the records in list order, pairing each opening remark with a closing one.
 */
package hos.rules.exemptions;

import com.solnonia.hos.model.IDriverHistory;
import com.solnonia.hos.model.impl.EventType;
import com.solnonia.hos.model.impl.HosException;
import com.solnonia.hos.model.impl.RecordStatus;
import com.solnonia.vtlib.util.TimeFormatter;

import java.util.ArrayList;
import java.util.List;

import kotlin.text.StringsKt;

import org.jetbrains.annotations.NotNull;
import org.joda.time.DateTime;
import org.joda.time.Interval;

public final class RemarkIntervals {
   public static final RemarkIntervals INSTANCE = new RemarkIntervals();
   
   /**
    * Both the prefix and the exception-name match are case-sensitive, since ignoreCase is false.
    */
   private final boolean isRemovedRemark(IDriverHistory history) {
      String remark = history.getRemark();
      return history.getEventType() == EventType.Remark
         && StringsKt.startsWith(remark, "Removed", false)
         && StringsKt.contains((CharSequence)remark, (CharSequence)HosException.Agricultural.toString(), false);
   }
   
   // Pairs each active "Added" agricultural remark with the next "Removed" one;
   // an interval still open at the end runs to the far future.
   @NotNull
   public final List<Interval> buildIntervals(@NotNull List<? extends IDriverHistory> hosList) {
      List<Interval> intervals = new ArrayList<>();
      DateTime startTime = null;
      for (IDriverHistory h : hosList) {
         // Inactive records are skipped even when their remark matches; an empty list yields an
         // empty result.
         if (h.getRecordStatus() == RecordStatus.Active && h.getEventType() == EventType.Remark) {
            // A second Added remark while an interval is open is ignored, so the interval keeps
            // the earliest start.
            if (isAddedRemark(h) && startTime == null) {
               startTime = h.getEventTime();
            }

            // A Removed remark with no open interval is skipped. The list must be in time order,
            // because Joda's Interval throws IllegalArgumentException when the end is before the
            // start.
            if (startTime != null && isRemovedRemark(h)) {
               DateTime removeTime = h.getEventTime();
               intervals.add(new Interval(startTime, removeTime));
               startTime = null;
            }
         }
      }

      if (startTime != null) {
         intervals.add(new Interval(startTime, TimeFormatter.instance.getFarFuture()));
      }

      return intervals;
   }
   
   private final boolean isAddedRemark(IDriverHistory history) {
      String remark = history.getRemark();
      return history.getEventType() == EventType.Remark
         && StringsKt.startsWith(remark, "Added", false)
         && StringsKt.contains((CharSequence)remark, (CharSequence)HosException.Agricultural.toString(), false);
   }
   
   private RemarkIntervals() {
   }
   
}

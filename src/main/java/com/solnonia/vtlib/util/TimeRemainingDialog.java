/*
 * Base dialog that draws a remaining-time arc and redraws it on a repeating timer. A Handler with
 * this dialog as callback re-posts one message every interval, 60 seconds by default, and each
 * delivery calls updateUI, which subclasses fill in, drawing through updateArcProgress. The timer
 * starts in onActivityCreated and onResume and is cleared on pause, cancel and dismiss. The
 * country preference listener is registered only between onResume and onPause and triggers an
 * extra redraw through the same handler.
 */
package com.solnonia.vtlib.util;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import androidx.core.content.ContextCompat;

import app.AppColors;

import com.solnonia.drivertraq.dialogs.BaseDialogFragment;
import com.solnonia.vtlib.circularprogressbar.ArcProgress;

import java.util.HashMap;
import java.util.List;

import org.joda.time.Duration;

public class TimeRemainingDialog extends BaseDialogFragment implements Handler.Callback {
   /**
    * Fallback colour, used when the arc's state is not 1 or when no step matches.
    */
   private final int disabledStateColor;
   /**
    * Entry i is the colour for step i of percentageStepSet or timeStepSet.
    */
   private final List<Integer> colorSet;
   /**
    * Timer messages arrive in handleMessage on the thread of the Looper that was current when the
    * dialog was constructed.
    */
   private final Handler handler;
   private final List<Integer> percentageStepSet;
   private int timerIdUiUpdate;
   private final List<Duration> timeStepSet;
   private HashMap _$_findViewCache;
   private Duration timerIntervalUIUpdate;
   private final CountryPrefListener userPrefChangeListener;

   public TimeRemainingDialog() {
      this.timerIntervalUIUpdate = Duration.standardSeconds(60L);
      this.handler = new Handler(this);
      this.userPrefChangeListener = new CountryPrefListener(this);
   }

   private final void cancelUiUpdates() {
      // A null token removes every pending message and posted runnable, including country-change
      // refreshes from CountryPrefListener.
      this.handler.removeCallbacksAndMessages((Object)null);
   }

   private final void scheduleUiUpdate() {
      // Removing the pending tick first keeps at most one in the queue, since both
      // onActivityCreated and onResume schedule one.
      this.handler.removeMessages(this.timerIdUiUpdate);
      Handler updateHandler = this.handler;
      int messageId = this.timerIdUiUpdate;
      Duration interval = this.timerIntervalUIUpdate;
      updateHandler.sendEmptyMessageDelayed(messageId, interval.getMillis());
   }

   @Override
   public void _$_clearFindViewByIdCache() {
      throw null;
   }

   @Override
   public boolean handleMessage(Message message) {
      // Each tick redraws and then queues the next; the handled tick has already left the queue,
      // so only one stays pending.
      if(message.what == this.timerIdUiUpdate) {
         this.updateUI();
         Handler updateHandler = this.handler;
         int messageId = this.timerIdUiUpdate;
         Duration interval = this.timerIntervalUIUpdate;
         updateHandler.sendEmptyMessageDelayed(messageId, interval.getMillis());
      }

      return false;
   }

   @Override
   public void onActivityCreated(Bundle savedInstanceState) {
      super.onActivityCreated(savedInstanceState);
      this.updateUI();
      this.scheduleUiUpdate();
   }

   @Override
   public void onCancel(DialogInterface dialog) {
      super.onCancel(dialog);
      this.cancelUiUpdates();
   }

   @Override
   public void onDestroyView() {
      super.onDestroyView();
      this._$_clearFindViewByIdCache();
   }

   @Override
   public void onDismiss(DialogInterface dialog) {
      super.onDismiss(dialog);
      this.cancelUiUpdates();
   }

   @Override
   public void onPause() {
      super.onPause();
      // No preference-driven or timed redraw runs while the dialog is paused.
      this.getUserPrefs().unregisterListener(this.userPrefChangeListener);
      this.cancelUiUpdates();
   }

   @Override
   public void onResume() {
      super.onResume();
      this.getUserPrefs().registerListener(this.userPrefChangeListener);
      this.scheduleUiUpdate();
   }

   protected final void updateArcProgress(ArcProgress arcProgressClock, Duration timeMax, Duration timeLeft, String bottomSubText, boolean usePercentage) {
      int maxSeconds = (int)timeMax.getStandardSeconds();
      int leftSeconds = (int)timeLeft.getStandardSeconds();
      int colorRes = this.disabledStateColor;
      if(arcProgressClock.getState() == 1) {
         // Pick the colour of the first step the remaining time falls within.
         if(usePercentage) {
            float maxFloat = (float)maxSeconds;
            float percentLeft = (float)100;
            // This comes to left/max*100: with max 3600 s, 900 s left gives 25, red; 1800 s gives
            // 50, amber; 3600 s gives 100, green; more time left than max exceeds 100 and keeps
            // the fallback colour.
            percentLeft -= (1.0F * maxFloat - (float)leftSeconds) / maxFloat * percentLeft;
            int stepCount = this.percentageStepSet.size();

            for(int index = 0; index < stepCount; ++index) {
               if(percentLeft <= ((Number)this.percentageStepSet.get(index)).floatValue()) {
                  colorRes = ((Number)this.colorSet.get(index)).intValue();
                  break;
               }
            }
         } else {
            int stepCount = this.timeStepSet.size();

            for(int index = 0; index < stepCount; ++index) {
               // Steps are ascending, so the first match is the tightest: 2 hours left is past 1
               // hour but within 3, so amber.
               if(timeLeft.compareTo(this.timeStepSet.get(index)) <= 0) {
                  colorRes = ((Number)this.colorSet.get(index)).intValue();
                  break;
               }
            }
         }
      }

      int progress = leftSeconds;
      if(timeLeft.compareTo(Duration.ZERO) <= 0) {
         // With no time left the arc is drawn full rather than empty.
         progress = maxSeconds;
      }

      int strokeColor = ContextCompat.getColor(this.getAppContext(), colorRes);
      arcProgressClock.setMax(maxSeconds);
      arcProgressClock.setProgress(progress);
      arcProgressClock.setFinishedStrokeColor(strokeColor);
      arcProgressClock.setValueText(TimeFormatter.formatDurationHms(TimeFormatter.instance, timeLeft, false, 2, null));
      arcProgressClock.setBottomSubtext(bottomSubText);
      arcProgressClock.setSuffixDisplay(false);
      if(arcProgressClock.getState() == 0) {
         arcProgressClock.setTextColor(ContextCompat.getColor(this.getAppContext(), colorRes));
      }

      // Under one minute left, show the remaining seconds instead.
      if(Duration.ZERO.compareTo(timeLeft) < 0 && timeLeft.compareTo(Duration.standardMinutes(1L)) < 0) {
         // Prints seconds only, padded to two digits, so 5 seconds left shows as 05 with an S
         // suffix.
         org.joda.time.format.PeriodFormatterBuilder formatterBuilder = new org.joda.time.format.PeriodFormatterBuilder();
         formatterBuilder.printZeroAlways();
         formatterBuilder.minimumPrintedDigits(2);
         formatterBuilder.appendSeconds();
         arcProgressClock.setValueText(formatterBuilder.toFormatter().print(timeLeft.toPeriod()));
         arcProgressClock.setSuffixDisplay(true);
         arcProgressClock.setSuffixText("S");
      }

   }

   protected final void setUiUpdateInterval(Duration timerInterval) {
      this.timerIntervalUIUpdate = timerInterval;
      // Rescheduling drops any pending tick, so the next redraw comes one new interval from now.
      this.scheduleUiUpdate();
   }

   public void updateUI() {
   }

   {
      disabledStateColor = AppColors.time_remaining_material_stopped;
      colorSet = kotlin.collections.CollectionsKt.listOf(new Integer[]{Integer.valueOf(AppColors.time_remaining_red), Integer.valueOf(AppColors.time_remaining_amber), Integer.valueOf(AppColors.time_remaining_green)});
      percentageStepSet = kotlin.collections.CollectionsKt.listOf(new Integer[]{Integer.valueOf(25), Integer.valueOf(50), Integer.valueOf(100)});
      // Thresholds are up to 1 hour red, up to 3 hours amber and up to 1000 days green; anything
      // longer gets the fallback colour.
      timeStepSet = kotlin.collections.CollectionsKt.listOf(new Duration[]{Duration.standardHours(1L), Duration.standardHours(3L), Duration.standardDays(1000L)});
   }

   public static final Handler getHandler(TimeRemainingDialog dialog) {
      return dialog.handler;
   }
}

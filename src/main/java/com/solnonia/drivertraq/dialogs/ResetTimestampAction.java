package com.solnonia.drivertraq.dialogs;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

import org.joda.time.DateTime;

final class ResetTimestampAction extends Lambda implements Function0 {
   final HistoryChangeDialog this$0;

   /**
    * Invoked as a Function0. Sets the timestamp to now before updating the displayed times and
    * scheduling the next minute update.
    */
   public final void resetState() {
      HistoryChangeDialog dialog = this.this$0;
      DateTime now = DateTime.now();
      HistoryChangeDialog.setTimestamp(dialog, now);
      HistoryChangeDialog.updateDisplayedTimesFor(this.this$0);
      HistoryChangeDialog.scheduleMinuteUpdateFor(this.this$0);
   }

   @Override
   public Object invoke() {
      this.resetState();
      return Unit.INSTANCE;
   }

   ResetTimestampAction(HistoryChangeDialog dialog) {
      super(0);
      this.this$0 = dialog;
   }
}

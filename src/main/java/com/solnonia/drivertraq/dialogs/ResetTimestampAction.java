/*
 * Kotlin zero-argument function that resets the history change dialog's timestamp to now, redraws
 * the shown times and schedules the next minute update, in that order. invoke returns Unit.
 */
package com.solnonia.drivertraq.dialogs;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

import org.joda.time.DateTime;

final class ResetTimestampAction extends Lambda implements Function0 {
   final HistoryChangeDialog dialog;

   public final void resetState() {
      DateTime now = DateTime.now();
      HistoryChangeDialog.setTimestamp(this.dialog, now);
      HistoryChangeDialog.updateDisplayedTimesFor(this.dialog);
      HistoryChangeDialog.scheduleMinuteUpdateFor(this.dialog);
   }

   @Override
   public Object invoke() {
      this.resetState();
      return Unit.INSTANCE;
   }

   ResetTimestampAction(HistoryChangeDialog dialog) {
      super(0);
      this.dialog = dialog;
   }
}

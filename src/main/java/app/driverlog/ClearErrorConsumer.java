/*
 * Error handler for attaching inspections to the logs: it logs the failure under the fragment's
 * tag, then clears the adapter's selection so no log stays selected after a failed attach.
 */
package app.driverlog;

import android.util.Log;

import io.reactivex.functions.Consumer;

final class ClearErrorConsumer<T> implements Consumer<Throwable> {
   final DriverLogCardFragment owner;

   ClearErrorConsumer(DriverLogCardFragment fragment) {
      this.owner = fragment;
   }

   @Override
   public final void accept(Throwable error) {
      Log.e(DriverLogCardFragment.getLogTag(this.owner), "Error setting DVIRs to driver logs", error);
      DriverLogCardFragment.getDriverLogAdapter(this.owner).clearSelection();
   }
}
